/*
 * Fills StreamActivity's view fields from its window's decor view, or from any given root, and
 * clears them on unbind. No click listeners are set, so unbind only nulls fields; it may run once,
 * and a second call throws.
 */
package com.galvora.livepollforfacebook.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvora.livepollforfacebook.R;
import com.galvora.livepollforfacebook.ui.ReactionIconWithCounter;

import net.soulwolf.widget.ratiolayout.widget.RatioFrameLayout;

/**
 * Binds the views of StreamActivity to its fields. Each lookup throws if an id is missing or has
 * another type.
 */
public class StreamActivity_ViewBinding implements Unbinder {
  private StreamActivity target;

  @UiThread
  public StreamActivity_ViewBinding(StreamActivity target) {
    // Searching the decor view covers the whole window, so this form works once setContentView has
    // run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StreamActivity_ViewBinding(StreamActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, when the id is absent or the view is of another class.
    target.image1 = Utils.findRequiredViewAsType(source, R.id.image1, "field 'image1'", ImageView.class);
    target.image2 = Utils.findRequiredViewAsType(source, R.id.image2, "field 'image2'", ImageView.class);
    target.reactionIcon1 = Utils.findRequiredViewAsType(source, R.id.reactionIcon1, "field 'reactionIcon1'", ReactionIconWithCounter.class);
    target.reactionIcon2 = Utils.findRequiredViewAsType(source, R.id.reactionIcon2, "field 'reactionIcon2'", ReactionIconWithCounter.class);
    // The layout id activity_main fills the field activityMain.
    target.activityMain = Utils.findRequiredViewAsType(source, R.id.activity_main, "field 'activityMain'", FrameLayout.class);
    target.pollView = Utils.findRequiredViewAsType(source, R.id.pollView, "field 'pollView'", RatioFrameLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StreamActivity target = this.target;
    // target is null after the first unbind, so a repeated call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be collected even if the activity object lives on.
    target.image1 = null;
    target.image2 = null;
    target.reactionIcon1 = null;
    target.reactionIcon2 = null;
    target.activityMain = null;
    target.pollView = null;
    target.title = null;
  }
}
