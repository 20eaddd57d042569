/*
 * Adds three click bindings to those of BaseRegistrationActivity's binder. bind runs the parent
 * first, then wires sign-up, sign-in-here and close to the target. No fields are added, so unbind
 * only delegates to the parent.
 */
package com.elvetor.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elvetor.R;

public class RegistrationActivity$$ViewBinder<T extends RegistrationActivity> extends BaseRegistrationActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    // Only listeners are set here; the views themselves are not stored on the target.
    view = finder.findRequiredView(source, R.id.signMeUp, "method 'onSignUpClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSignUpClick();
      }
    });
    view = finder.findRequiredView(source, R.id.signInHere, "method 'onSignInHereClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSignInHereClick();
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
  }

  @Override public void unbind(T target) {
    super.unbind(target);
  }
}
