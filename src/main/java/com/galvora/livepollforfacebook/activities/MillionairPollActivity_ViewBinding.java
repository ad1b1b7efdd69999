/*
 * Wires the views of a MillionairPollActivity layout into the activity's fields and routes their
 * clicks and text edits to the activity's handler methods, under ButterKnife's Unbinder contract.
 * The constructor finds each view by id under a root view and casts it to the field's type. It
 * attaches listeners that call back into the target and keeps its own reference to every view that
 * got a listener, plus the three text watchers. unbind() later uses those references to detach the
 * listeners and clear the target's fields, and it can run only once.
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

public class MillionairPollActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. The constructor sets it and unbind() nulls it, and unbind() uses
   * that null to detect a second call.
   */
  private MillionairPollActivity target;

  /**
   * Each View field below holds a view that received a listener. It is kept only so unbind() can
   * remove that listener; the activity's own fields are cleared separately.
   */
  private View titleView;
  /**
   * Each TextWatcher is kept beside its view because removeTextChangedListener needs the same
   * instance that was added.
   */
  private TextWatcher videoTitleTextWatcher;
  private View videoTitleView;
  private TextWatcher postDescriptionTextWatcher;
  private View postDescriptionView;
  private TextWatcher postTitleTextWatcher;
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
   * Binds against the window's decor view, so every id is searched across the whole activity
   * window. The activity's content view must already be set, or the required lookups below throw.
   */
  @UiThread
  public MillionairPollActivity_ViewBinding(MillionairPollActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Binds target's fields to views found under source. Every lookup is required: a missing id
   * makes findRequiredView throw, with the quoted description naming the field or method. A view
   * of the wrong class makes castView throw, so the layout must contain every id used here with
   * the expected type.
   */
  @UiThread
  public MillionairPollActivity_ViewBinding(final MillionairPollActivity target, View source) {
    this.target = target;

    View view;
    // title is both a field and a click source, so the same view is stored in the activity and in
    // titleView.
    view = Utils.findRequiredView(source, R.id.title, "field 'title' and method 'onClick'");
    target.title = Utils.castView(view, R.id.title, "field 'title'", TextView.class);
    titleView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap reaches onClick once.
    // The clicked view is passed on so onClick can tell which of its many sources fired.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.videoTitle, "field 'videoTitle' and method 'onTitleTextChanged'");
    target.videoTitle = Utils.castView(view, R.id.videoTitle, "field 'videoTitle'", EditText.class);
    videoTitleView = view;
    // Only onTextChanged forwards; beforeTextChanged and afterTextChanged are empty. The handler
    // therefore sees each edit once, after the text has changed, and the start and count arguments
    // are dropped.
    videoTitleTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // castParam casts the CharSequence argument to Editable, the type onTitleTextChanged
        // takes. An EditText's text is an Editable, so the cast holds for this view.
        target.onTitleTextChanged(Utils.<Editable>castParam(p0, "onTextChanged", 0, "onTitleTextChanged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(videoTitleTextWatcher);
    // Same pattern as videoTitle: a field plus a watcher whose onTextChanged forwards to
    // onPostDescriptionChanged.
    view = Utils.findRequiredView(source, R.id.post_description, "field 'postDescription' and method 'onPostDescriptionChanged'");
    target.postDescription = Utils.castView(view, R.id.post_description, "field 'postDescription'", EditText.class);
    postDescriptionView = view;
    postDescriptionTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onPostDescriptionChanged(Utils.<Editable>castParam(p0, "onTextChanged", 0, "onPostDescriptionChanged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(postDescriptionTextWatcher);
    // Same pattern again, forwarding edits of the post title to onPostTitleChanged.
    view = Utils.findRequiredView(source, R.id.post_title, "field 'postTitle' and method 'onPostTitleChanged'");
    target.postTitle = Utils.castView(view, R.id.post_title, "field 'postTitle'", EditText.class);
    postTitleView = view;
    postTitleTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onPostTitleChanged(Utils.<Editable>castParam(p0, "onTextChanged", 0, "onPostTitleChanged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(postTitleTextWatcher);
    // Views bound only as fields get no listener, so no View field is kept for them, and unbind()
    // just clears the activity's reference.
    target.privacySpinner = Utils.findRequiredViewAsType(source, R.id.privacySpinner, "field 'privacySpinner'", MaterialSpinner.class);
    target.profilePicture = Utils.findRequiredViewAsType(source, R.id.profilePicture, "field 'profilePicture'", ImageView.class);
    target.accountSpinner = Utils.findRequiredViewAsType(source, R.id.accountSpinner, "field 'accountSpinner'", MaterialSpinner.class);
    target.counterSpinner = Utils.findRequiredViewAsType(source, R.id.counterSpinner, "field 'counterSpinner'", MaterialSpinner.class);
    // A publish click calls publishStillImage() with no view argument, unlike the shared onClick
    // handler.
    view = Utils.findRequiredView(source, R.id.publish, "field 'publish' and method 'publishStillImage'");
    target.publish = Utils.castView(view, R.id.publish, "field 'publish'", Button.class);
    publishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.publishStillImage();
      }
    });
    target.streamingOverlay = Utils.findRequiredViewAsType(source, R.id.streamingOverlay, "field 'streamingOverlay'", LinearLayout.class);
    // A stopStreaming click calls onViewClicked() with no arguments.
    view = Utils.findRequiredView(source, R.id.stopStreaming, "field 'stopStreaming' and method 'onViewClicked'");
    target.stopStreaming = Utils.castView(view, R.id.stopStreaming, "field 'stopStreaming'", Button.class);
    stopStreamingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
    target.watermark = Utils.findRequiredViewAsType(source, R.id.watermark, "field 'watermark'", AutoResizeTextView.class);
    // From here the change views get listeners but no field of their own. Each one routes to the
    // shared onClick(View), which must tell them apart by the view passed in.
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
    // Array order follows the id numbering: changeImages[0] is changeImage1 and changeImages[3] is
    // changeImage4. The array has four entries, while changeImage5 and changeImage6 are reached
    // only through their click listeners above.
    target.changeImages = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.changeImage1, "field 'changeImages'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.changeImage2, "field 'changeImages'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.changeImage3, "field 'changeImages'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.changeImage4, "field 'changeImages'", LinearLayout.class));
    // configIcons is bound only here, with no listener: configIcons[0] is configIcon1 through
    // configIcons[3] for configIcon4.
    target.configIcons = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.configIcon1, "field 'configIcons'", ReactionIconImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.configIcon2, "field 'configIcons'", ReactionIconImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.configIcon3, "field 'configIcons'", ReactionIconImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.configIcon4, "field 'configIcons'", ReactionIconImageView.class));
    // Same four-entry layout for the change-icon containers. They already got click listeners
    // above, and looking them up again returns those same views.
    target.changeIcons = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.changeIcon1, "field 'changeIcons'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.changeIcon2, "field 'changeIcons'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.changeIcon3, "field 'changeIcons'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.changeIcon4, "field 'changeIcons'", LinearLayout.class));
  }

  /**
   * Releases the bindings. It clears every view reference the activity holds, then removes each
   * listener and drops this object's own references. The anonymous listeners capture target, so
   * after this no view calls back into the activity.
   */
  @Override
  @CallSuper
  public void unbind() {
    MillionairPollActivity target = this.target;
    // A second call finds target null and throws, so unbind() may be called at most once per
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the clean-up means any later call throws, even if this one stops
    // partway.
    this.target = null;

    // Array fields are cleared as whole references; the views inside them are not touched.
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
    target.changeImages = null;
    target.configIcons = null;
    target.changeIcons = null;

    // Each listener is detached before its reference is dropped. Without this the view would keep
    // a listener that still holds the activity.
    titleView.setOnClickListener(null);
    titleView = null;
    ((TextView) videoTitleView).removeTextChangedListener(videoTitleTextWatcher);
    videoTitleTextWatcher = null;
    videoTitleView = null;
    ((TextView) postDescriptionView).removeTextChangedListener(postDescriptionTextWatcher);
    postDescriptionTextWatcher = null;
    postDescriptionView = null;
    ((TextView) postTitleView).removeTextChangedListener(postTitleTextWatcher);
    postTitleTextWatcher = null;
    postTitleView = null;
    publishView.setOnClickListener(null);
    publishView = null;
    stopStreamingView.setOnClickListener(null);
    stopStreamingView = null;
    // The change views' array copies in the activity were cleared above, so only their click
    // listeners remain to remove here.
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
