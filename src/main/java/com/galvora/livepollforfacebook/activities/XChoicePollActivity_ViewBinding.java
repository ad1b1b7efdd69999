/*
 * Wires the views of XChoicePollActivity's window into that activity's fields and routes their
 * clicks and text edits to its handler methods, using ButterKnife's Unbinder contract. The
 * constructor looks up every view by id under a root view, stores it on the target, and attaches
 * debouncing click listeners or text watchers. Views that carry a listener are also kept in
 * private fields here, so unbind can detach the listeners after the target's own fields are
 * cleared. The constructor must run after the activity's layout is in place, and unbind may run
 * only once per instance.
 */
package com.galvora.livepollforfacebook.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.galvora.livepollforfacebook.R;
import com.galvora.livepollforfacebook.ui.ReactionIconImageView;
import com.galvora.livepollforfacebook.ui.ReactionIconWithCounter;

public class XChoicePollActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a null here means the bindings are already cleared and a second
   * unbind call fails.
   */
  private XChoicePollActivity target;

  /**
   * Each of these saved views carries a listener added by the constructor. unbind reads them, not
   * the activity's fields, because it nulls those fields before removing the listeners.
   */
  private View titleView;
  /**
   * The watcher instances are kept because removeTextChangedListener needs the very object that
   * was added.
   */
  private TextWatcher videoTitleWatcher;
  private View videoTitleView;
  private TextWatcher postDescriptionWatcher;
  private View postDescriptionView;
  private TextWatcher postTitleWatcher;
  private View postTitleView;
  private View publishView;
  private View stopStreamingView;
  private View changeImage1View;
  private View changeImage2View;
  private View changeImage3View;
  private View changeImage4View;
  private View changeImage5View;
  private View changeImage6View;
  private View changeIcon1View;
  private View changeIcon2View;
  private View changeIcon3View;
  private View changeIcon4View;
  private View changeIcon5View;
  private View changeIcon6View;

  /**
   * Uses the window's decor view as the search root, so every id is looked up across the whole
   * window. setContentView must already have run, or the first required lookup throws.
   */
  @UiThread
  public XChoicePollActivity_ViewBinding(XChoicePollActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Binds in a fixed order: title, the three edit fields, spinners and picture, publish, overlay
   * and stop button, ad and watermark, the twelve change buttons, then the five view arrays. A
   * missing id or a view of the wrong class stops binding with an exception at that point. The
   * quoted strings only name the field or method in that exception's message.
   */
  @UiThread
  public XChoicePollActivity_ViewBinding(final XChoicePollActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.title, "field 'title' and method 'onClick'");
    target.title = Utils.castView(view, R.id.title, "field 'title'", TextView.class);
    titleView = view;
    // The title shares onClick with all twelve changeImage and changeIcon buttons, thirteen views
    // in total. It gets the clicked view as p0, so onClick must tell them apart by that view.
    // Rapid repeat clicks are dropped by the debouncing listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The watcher forwards only onTextChanged, so onTitleTextChanged runs on every edit, before
    // afterTextChanged. castParam turns the CharSequence into an Editable, which holds because an
    // EditText's text is an Editable.
    view = Utils.findRequiredView(source, R.id.videoTitle, "field 'videoTitle' and method 'onTitleTextChanged'");
    target.videoTitle = Utils.castView(view, R.id.videoTitle, "field 'videoTitle'", EditText.class);
    videoTitleView = view;
    videoTitleWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTitleTextChanged(Utils.castParam(p0, "onTextChanged", 0, "onTitleTextChanged", 0, Editable.class));
      }

      // Left empty because no handler method is bound to this callback. The same holds for
      // afterTextChanged and for the other two watchers.
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(videoTitleWatcher);
    // Same pattern as videoTitle: every change to the description text calls
    // onPostDescriptionChanged with the text cast to Editable.
    view = Utils.findRequiredView(source, R.id.post_description, "field 'postDescription' and method 'onPostDescriptionChanged'");
    target.postDescription = Utils.castView(view, R.id.post_description, "field 'postDescription'", EditText.class);
    postDescriptionView = view;
    postDescriptionWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onPostDescriptionChanged(Utils.castParam(p0, "onTextChanged", 0, "onPostDescriptionChanged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(postDescriptionWatcher);
    // Same pattern again: every change to the post title calls onPostTitleChanged.
    view = Utils.findRequiredView(source, R.id.post_title, "field 'postTitle' and method 'onPostTitleChanged'");
    target.postTitle = Utils.castView(view, R.id.post_title, "field 'postTitle'", EditText.class);
    postTitleView = view;
    postTitleWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onPostTitleChanged(Utils.castParam(p0, "onTextChanged", 0, "onPostTitleChanged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(postTitleWatcher);
    // These views get no listener here, so no extra reference is kept and unbind only nulls the
    // activity's fields.
    target.privacySpinner = Utils.findRequiredViewAsType(source, R.id.privacySpinner, "field 'privacySpinner'", MaterialSpinner.class);
    target.profilePicture = Utils.findRequiredViewAsType(source, R.id.profilePicture, "field 'profilePicture'", ImageView.class);
    target.accountSpinner = Utils.findRequiredViewAsType(source, R.id.accountSpinner, "field 'accountSpinner'", MaterialSpinner.class);
    target.counterSpinner = Utils.findRequiredViewAsType(source, R.id.counterSpinner, "field 'counterSpinner'", MaterialSpinner.class);
    // The publish button's handler takes no argument, so the clicked view is not passed on.
    view = Utils.findRequiredView(source, R.id.publish, "field 'publish' and method 'publishStillImage'");
    target.publish = Utils.castView(view, R.id.publish, "field 'publish'", Button.class);
    publishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.publishStillImage();
      }
    });
    // The overlay is only bound; the stop button inside the bindings below is what gets a
    // listener.
    target.streamingOverlay = Utils.findRequiredViewAsType(source, R.id.streamingOverlay, "field 'streamingOverlay'", LinearLayout.class);
    // The stop button calls the argument-free onViewClicked, unlike onClick, which receives the
    // view.
    view = Utils.findRequiredView(source, R.id.stopStreaming, "field 'stopStreaming' and method 'onViewClicked'");
    target.stopStreaming = Utils.castView(view, R.id.stopStreaming, "field 'stopStreaming'", Button.class);
    stopStreamingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    // The ad view and watermark are only bound, with no listener.
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
    target.watermark = Utils.findRequiredViewAsType(source, R.id.watermark, "field 'watermark'", AutoResizeTextView.class);
    // changeImage1 through changeImage6 are looked up without a type check here, then again
    // further down as LinearLayout for the changeImages array. So each of these ids must be a
    // LinearLayout, or that later cast throws.
    view = Utils.findRequiredView(source, R.id.changeImage1, "method 'onClick'");
    changeImage1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.changeImage2, "method 'onClick'");
    changeImage2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.changeImage3, "method 'onClick'");
    changeImage3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.changeImage4, "method 'onClick'");
    changeImage4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.changeImage5, "method 'onClick'");
    changeImage5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.changeImage6, "method 'onClick'");
    changeImage6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // changeIcon1 through changeIcon6 follow the same two-step pattern: bound here for clicks into
    // the shared onClick, later typed as LinearLayout for the changeIcons array.
    view = Utils.findRequiredView(source, R.id.changeIcon1, "method 'onClick'");
    changeIcon1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.changeIcon2, "method 'onClick'");
    changeIcon2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.changeIcon3, "method 'onClick'");
    changeIcon3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.changeIcon4, "method 'onClick'");
    changeIcon4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.changeIcon5, "method 'onClick'");
    changeIcon5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.changeIcon6, "method 'onClick'");
    changeIcon6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Each array has six entries in id order, so index i holds the view whose id ends in i+1. For
    // example, images[2] is image3 and reactionIcons[2] is reactionIcon3.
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
    // These are the same six views that received click listeners above, now stored as typed array
    // entries on the activity.
    target.changeImages = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.changeImage1, "field 'changeImages'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.changeImage2, "field 'changeImages'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.changeImage3, "field 'changeImages'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.changeImage4, "field 'changeImages'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.changeImage5, "field 'changeImages'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.changeImage6, "field 'changeImages'", LinearLayout.class));
    target.configIcons = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.configIcon1, "field 'configIcons'", ReactionIconImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.configIcon2, "field 'configIcons'", ReactionIconImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.configIcon3, "field 'configIcons'", ReactionIconImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.configIcon4, "field 'configIcons'", ReactionIconImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.configIcon5, "field 'configIcons'", ReactionIconImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.configIcon6, "field 'configIcons'", ReactionIconImageView.class));
    // The changeIcon views are fetched a second time and typed as LinearLayout, mirroring
    // changeImages.
    target.changeIcons = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.changeIcon1, "field 'changeIcons'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.changeIcon2, "field 'changeIcons'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.changeIcon3, "field 'changeIcons'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.changeIcon4, "field 'changeIcons'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.changeIcon5, "field 'changeIcons'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.changeIcon6, "field 'changeIcons'", LinearLayout.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    XChoicePollActivity target = this.target;
    // A second call finds target already null and throws IllegalStateException instead of
    // detaching listeners twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before any other step, so the guard above rejects later calls even if a
    // later step throws.
    this.target = null;

    // Nulling the fields keeps the activity from holding on to its views after unbinding. The
    // calls below therefore work only from the views saved in this class.
    target.title = null;
    target.videoTitle = null;
    target.postDescription = null;
    target.postTitle = null;
    target.privacySpinner = null;
    target.profilePicture = null;
    target.accountSpinner = null;
    target.counterSpinner = null;
    target.publish = null;
    target.streamingOverlay = null;
    target.stopStreaming = null;
    target.adView = null;
    target.watermark = null;
    target.images = null;
    target.reactionIcons = null;
    target.changeImages = null;
    target.configIcons = null;
    target.changeIcons = null;

    // Removing each listener drops the anonymous listener's reference to the activity, since every
    // listener captured target. Each saved view is then nulled.
    titleView.setOnClickListener(null);
    titleView = null;
    ((TextView) videoTitleView).removeTextChangedListener(videoTitleWatcher);
    // The EditText view is cast to TextView, which declares removeTextChangedListener. The removal
    // uses the same watcher instance the constructor added.
    videoTitleWatcher = null;
    videoTitleView = null;
    ((TextView) postDescriptionView).removeTextChangedListener(postDescriptionWatcher);
    postDescriptionWatcher = null;
    postDescriptionView = null;
    ((TextView) postTitleView).removeTextChangedListener(postTitleWatcher);
    postTitleWatcher = null;
    postTitleView = null;
    // publish and stopStreaming are detached the same way as title.
    publishView.setOnClickListener(null);
    publishView = null;
    stopStreamingView.setOnClickListener(null);
    stopStreamingView = null;
    // The twelve change buttons are detached one by one. Their copies in changeImages and
    // changeIcons were already cleared above with the arrays.
    changeImage1View.setOnClickListener(null);
    changeImage1View = null;
    changeImage2View.setOnClickListener(null);
    changeImage2View = null;
    changeImage3View.setOnClickListener(null);
    changeImage3View = null;
    changeImage4View.setOnClickListener(null);
    changeImage4View = null;
    changeImage5View.setOnClickListener(null);
    changeImage5View = null;
    changeImage6View.setOnClickListener(null);
    changeImage6View = null;
    changeIcon1View.setOnClickListener(null);
    changeIcon1View = null;
    changeIcon2View.setOnClickListener(null);
    changeIcon2View = null;
    changeIcon3View.setOnClickListener(null);
    changeIcon3View = null;
    changeIcon4View.setOnClickListener(null);
    changeIcon4View = null;
    changeIcon5View.setOnClickListener(null);
    changeIcon5View = null;
    changeIcon6View.setOnClickListener(null);
    changeIcon6View = null;
  }
}
