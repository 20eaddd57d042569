/*
 * Binds DatePickerDialog's four pickers and its Cancel and Apply buttons from the inflated layout,
 * and clears the picker fields on unbind.
 */
package com.elvetor.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.elvetor.R;

public class DatePickerDialog$$ViewBinder<T extends com.elvetor.ui.DatePickerDialog> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView throws if the id is missing, naming the field or method in its message;
   * castView checks the view's type against the field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dpFrom, "field 'dpFrom'");
    target.dpFrom = finder.castView(view, R.id.dpFrom, "field 'dpFrom'");
    view = finder.findRequiredView(source, R.id.tpFrom, "field 'tpFrom'");
    target.tpFrom = finder.castView(view, R.id.tpFrom, "field 'tpFrom'");
    view = finder.findRequiredView(source, R.id.dpTo, "field 'dpTo'");
    target.dpTo = finder.castView(view, R.id.dpTo, "field 'dpTo'");
    view = finder.findRequiredView(source, R.id.tpTo, "field 'tpTo'");
    target.tpTo = finder.castView(view, R.id.tpTo, "field 'tpTo'");
    // Buttons get a debouncing listener, so a quick repeat tap is dropped before it reaches the
    // target method.
    view = finder.findRequiredView(source, R.id.cancel, "method 'onCancelClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onCancelClick();
        }
      });
    view = finder.findRequiredView(source, R.id.apply, "method 'onApplyClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onApplyClick();
        }
      });
  }

  /**
   * Only the picker fields are cleared; the click listeners stay on the buttons.
   */
  @Override public void unbind(T target) {
    target.dpFrom = null;
    target.tpFrom = null;
    target.dpTo = null;
    target.tpTo = null;
  }
}
