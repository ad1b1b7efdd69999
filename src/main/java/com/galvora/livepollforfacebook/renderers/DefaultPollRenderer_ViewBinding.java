/*
 * Connects a DefaultPollRenderer to the views of its inflated layout: the constructor looks up
 * each id in the source view, checks its type and writes it into the renderer's fields, and unbind
 * clears those fields again. ButterKnife.bind in the renderer creates this object, and unbind can
 * succeed only once.
 */
package com.galvora.livepollforfacebook.renderers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lb.auto_fit_textview.AutoResizeTextView;
import com.galvora.livepollforfacebook.R;
import com.galvora.livepollforfacebook.ui.ReactionIconWithCounter;

import net.soulwolf.widget.ratiolayout.widget.RatioFrameLayout;

public class DefaultPollRenderer_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private DefaultPollRenderer target;

  @UiThread
  public DefaultPollRenderer_ViewBinding(DefaultPollRenderer target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the quoted field name
    // goes into that error message.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.watermark = Utils.findRequiredViewAsType(source, R.id.watermark, "field 'watermark'", AutoResizeTextView.class);
    target.pollView = Utils.findRequiredViewAsType(source, R.id.pollView, "field 'pollView'", RatioFrameLayout.class);
    target.overlaysWrapper = Utils.findRequiredViewAsType(source, R.id.overlaysWrapper, "field 'overlaysWrapper'", PercentRelativeLayout.class);
    // Array order follows the ids, so images[0] is image1; the renderer's slot indexes rely on
    // this.
    target.images = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.image1, "field 'images'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.image2, "field 'images'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.image3, "field 'images'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.image4, "field 'images'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.image5, "field 'images'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.image6, "field 'images'", ImageView.class));
    target.reactionIcons = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.reactionIcon1, "field 'reactionIcons'", ReactionIconWithCounter.class), 
        Utils.findRequiredViewAsType(source, R.id.reactionIcon2, "field 'reactionIcons'", ReactionIconWithCounter.class), 
        Utils.findRequiredViewAsType(source, R.id.reactionIcon3, "field 'reactionIcons'", ReactionIconWithCounter.class), 
        Utils.findRequiredViewAsType(source, R.id.reactionIcon4, "field 'reactionIcons'", ReactionIconWithCounter.class), 
        Utils.findRequiredViewAsType(source, R.id.reactionIcon5, "field 'reactionIcons'", ReactionIconWithCounter.class), 
        Utils.findRequiredViewAsType(source, R.id.reactionIcon6, "field 'reactionIcons'", ReactionIconWithCounter.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    DefaultPollRenderer target = this.target;
    // Clearing target before the fields makes any later call fail here instead of writing to the
    // renderer again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.watermark = null;
    target.pollView = null;
    target.overlaysWrapper = null;
    target.images = null;
    target.reactionIcons = null;
  }
}
