/*
 * Connects the two view fields of ReactionIconWithCounter to children found by id, and clears them
 * again on unbind. The one-argument constructor searches the target view itself;
 * findRequiredViewAsType throws if a view is missing or of the wrong type, naming the field in its
 * message.
 */
package com.galvora.livepollforfacebook.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvora.livepollforfacebook.R;

public class ReactionIconWithCounter_ViewBinding implements Unbinder {
  private ReactionIconWithCounter target;

  @UiThread
  public ReactionIconWithCounter_ViewBinding(ReactionIconWithCounter target) {
    this(target, target);
  }

  @UiThread
  public ReactionIconWithCounter_ViewBinding(ReactionIconWithCounter target, View source) {
    this.target = target;

    target.reactionIcon = Utils.findRequiredViewAsType(source, R.id.reactionIcon, "field 'reactionIcon'", LimitedImageView.class);
    target.reactionCount = Utils.findRequiredViewAsType(source, R.id.reactionCount, "field 'reactionCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReactionIconWithCounter target = this.target;
    // The first unbind nulls target, so a second call throws here instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.reactionIcon = null;
    target.reactionCount = null;
  }
}
