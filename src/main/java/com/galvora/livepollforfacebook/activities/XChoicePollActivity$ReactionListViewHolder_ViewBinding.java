/*
 * Wires the six reaction rows of the XChoice picker holder. For each id the constructor finds the
 * view in source, stores it cast to IconRow on the target, keeps the plain view and sets a click
 * listener that calls target.onClick with that view. unbind must run at most once; it nulls the
 * target's fields, then detaches each listener and drops the kept views so nothing still points at
 * the holder.
 */
package com.galvora.livepollforfacebook.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvora.livepollforfacebook.R;
import com.galvora.livepollforfacebook.ui.IconRow;

/**
 * Binds the six rows of the reaction picker to XChoicePollActivity.ReactionListViewHolder and sends a click on
 * any of them to its onClick(View), which tells them apart by the clicked view.
 */
public class XChoicePollActivity$ReactionListViewHolder_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which is how a repeated unbind is caught.
   */
  private XChoicePollActivity.ReactionListViewHolder target;

  /**
   * Plain row views kept so unbind can still reach them once the target's fields are null.
   */
  private View likeView;
  private View heartView;
  private View hahaView;
  private View wowView;
  private View sadView;
  private View angryView;

  @UiThread
  public XChoicePollActivity$ReactionListViewHolder_ViewBinding(final XChoicePollActivity.ReactionListViewHolder target, View source) {
    this.target = target;

    View view;
    // Throws when source has no view with this id, with the field and method named in the message.
    view = Utils.findRequiredView(source, R.id.like, "field 'like' and method 'onClick'");
    // Throws when the view is not an IconRow.
    target.like = Utils.castView(view, R.id.like, "field 'like'", IconRow.class);
    likeView = view;
    // Debouncing means clicks are ignored until the main thread has run again, so a fast double
    // tap calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The holder's onClick works out which row was hit from p0.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.heart, "field 'heart' and method 'onClick'");
    target.heart = Utils.castView(view, R.id.heart, "field 'heart'", IconRow.class);
    heartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.haha, "field 'haha' and method 'onClick'");
    target.haha = Utils.castView(view, R.id.haha, "field 'haha'", IconRow.class);
    hahaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.wow, "field 'wow' and method 'onClick'");
    target.wow = Utils.castView(view, R.id.wow, "field 'wow'", IconRow.class);
    wowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sad, "field 'sad' and method 'onClick'");
    target.sad = Utils.castView(view, R.id.sad, "field 'sad'", IconRow.class);
    sadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.angry, "field 'angry' and method 'onClick'");
    target.angry = Utils.castView(view, R.id.angry, "field 'angry'", IconRow.class);
    angryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    XChoicePollActivity.ReactionListViewHolder target = this.target;
    // Fails on a repeated call rather than clearing views a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // With these cleared the rows can be collected even if the holder is still referenced.
    target.like = null;
    target.heart = null;
    target.haha = null;
    target.wow = null;
    target.sad = null;
    target.angry = null;

    // Without this the listener would still hold target, keeping the holder reachable through the
    // view.
    likeView.setOnClickListener(null);
    likeView = null;
    heartView.setOnClickListener(null);
    heartView = null;
    hahaView.setOnClickListener(null);
    hahaView = null;
    wowView.setOnClickListener(null);
    wowView = null;
    sadView.setOnClickListener(null);
    sadView = null;
    angryView.setOnClickListener(null);
    angryView = null;
  }
}
