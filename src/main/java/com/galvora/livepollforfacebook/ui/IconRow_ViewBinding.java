/*
 * Fills IconRow's three bound view fields by looking up required children of a source view by id
 * and type, and clears those fields again in unbind. The one-argument constructor uses the IconRow
 * itself as the source view.
 */
package com.galvora.livepollforfacebook.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvora.livepollforfacebook.R;

public class IconRow_ViewBinding implements Unbinder {
  private IconRow target;

  @UiThread
  public IconRow_ViewBinding(IconRow target) {
    this(target, target);
  }

  @UiThread
  public IconRow_ViewBinding(IconRow target, View source) {
    this.target = target;

    // The lookup throws if the id is missing or the view has another type, and the quoted string
    // names the field in that message.
    target.reactionIcon = Utils.findRequiredViewAsType(source, R.id.reactionIcon, "field 'reactionIcon'", ImageView.class);
    target.reactionTitle = Utils.findRequiredViewAsType(source, R.id.reactionTitle, "field 'reactionTitle'", TextView.class);
    target.wrapper = Utils.findRequiredViewAsType(source, R.id.wrapper, "field 'wrapper'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IconRow target = this.target;
    // Unbinding works only once: target is cleared first, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.reactionIcon = null;
    target.reactionTitle = null;
    target.wrapper = null;
  }
}
