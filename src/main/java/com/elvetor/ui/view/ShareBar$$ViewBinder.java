/*
 * Connects the four share buttons in a ShareBar's layout to its click methods. bind looks up each
 * view by id in the source and fails with the quoted member description if the view is missing. It
 * then sets a click listener that calls the matching method on the target. No references are kept,
 * so unbind has nothing to release.
 */
package com.elvetor.ui.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elvetor.R;

public class ShareBar$$ViewBinder<T extends ShareBar> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.shareText, "method 'onShareTextClicked'");
    // DebouncingOnClickListener ignores further clicks that arrive before the main thread has
    // finished handling this one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShareTextClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.shareEmail, "method 'onShareEmailClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShareEmailClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.shareFacebook, "method 'onShareFacebookClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShareFacebookClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.shareTwitter, "method 'onShareTwitterClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShareTwitterClicked();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
