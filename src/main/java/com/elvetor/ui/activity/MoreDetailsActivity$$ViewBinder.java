/*
 * Binds MoreDetailsActivity's five views and three click handlers. bind resolves each id in the
 * source, casts and stores the share bar, bar animator, web view, toolbar and snapshot view, then
 * routes the share, close-bar and close buttons to the target through debouncing listeners. unbind
 * nulls those five fields.
 */
package com.elvetor.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elvetor.R;

public class MoreDetailsActivity$$ViewBinder<T extends MoreDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.shareBar, "field 'shareBar'");
    target.shareBar = finder.castView(view, R.id.shareBar, "field 'shareBar'");
    view = finder.findRequiredView(source, R.id.barAnimator, "field 'barAnimator'");
    target.barAnimator = finder.castView(view, R.id.barAnimator, "field 'barAnimator'");
    view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
    target.webView = finder.castView(view, R.id.webView, "field 'webView'");
    view = finder.findRequiredView(source, R.id.toolBar, "field 'toolbar'");
    // The toolbar field is a plain View, so it is assigned without a cast.
    target.toolbar = view;
    view = finder.findRequiredView(source, R.id.eventsSnapshotView, "field 'snapshotView'");
    target.snapshotView = finder.castView(view, R.id.eventsSnapshotView, "field 'snapshotView'");
    // Button views are looked up only to attach listeners and are not kept on the target.
    view = finder.findRequiredView(source, R.id.shareBtn, "method 'onShareClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onShareClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.closeBarBtn, "method 'onCloseBarClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onCloseBarClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.closeBtn, "method 'onCloseClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onCloseClicked();
      }
    });
  }

  /**
   * The listeners set in bind remain on their views.
   */
  @Override public void unbind(T target) {
    target.shareBar = null;
    target.barAnimator = null;
    target.webView = null;
    target.toolbar = null;
    target.snapshotView = null;
  }
}
