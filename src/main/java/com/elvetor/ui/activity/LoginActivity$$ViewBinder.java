/*
 * Connects LoginActivity's layout to its fields and click handlers. bind looks up each required
 * view in the source and stores the map, email and password views on the target. It routes five
 * buttons to the target's methods through debouncing listeners. unbind clears the three field
 * references afterwards and leaves the click listeners on the views.
 */
package com.elvetor.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elvetor.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call throws when its id is missing from the source, and the description
   * string names the field or method in that error. The layout must therefore hold all eight ids
   * before bind runs.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mapView, "field 'mapView'");
    // castView casts to the field's declared type, so a layout view of another class fails here
    // rather than at first use.
    target.mapView = finder.castView(view, R.id.mapView, "field 'mapView'");
    view = finder.findRequiredView(source, R.id.email, "field 'emailView'");
    target.emailView = finder.castView(view, R.id.email, "field 'emailView'");
    view = finder.findRequiredView(source, R.id.password, "field 'passwordView'");
    target.passwordView = finder.castView(view, R.id.password, "field 'passwordView'");
    view = finder.findRequiredView(source, R.id.signIn, "method 'onSignInClick'");
    // The debouncing base class drops a click that arrives before the previous one has been
    // handled on the main thread, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSignInClick();
      }
    });
    view = finder.findRequiredView(source, R.id.forgotPassword, "method 'onForgotPasswordClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onForgotPasswordClick();
      }
    });
    view = finder.findRequiredView(source, R.id.showPassBtn, "method 'onShowHidePassClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onShowHidePassClick();
      }
    });
    view = finder.findRequiredView(source, R.id.closeBtn, "method 'onCloseClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onCloseClick();
      }
    });
    view = finder.findRequiredView(source, R.id.backBtn, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onBackClick();
      }
    });
  }

  /**
   * Only the three view fields are cleared.
   */
  @Override public void unbind(T target) {
    target.mapView = null;
    target.emailView = null;
    target.passwordView = null;
  }
}
