/*
 * Fills DateFilterView's four view fields by id from source and wires two clicks: the clear-filter
 * image calls onClearClick and the calendar button calls onCalendarClick. Each lookup is required,
 * so a missing id stops binding with an error naming the field and method. unbind nulls the fields
 * but leaves the click listeners on the views.
 */
package com.elvetor.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elvetor.R;

public class DateFilterView$$ViewBinder<T extends DateFilterView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.datePicker, "field 'datePicker'");
    target.datePicker = finder.castView(view, R.id.datePicker, "field 'datePicker'");
    view = finder.findRequiredView(source, R.id.label, "field 'label'");
    target.label = finder.castView(view, R.id.label, "field 'label'");
    view = finder.findRequiredView(source, R.id.clearFilter, "field 'clearFilterBtn' and method 'onClearClick'");
    target.clearFilterBtn = finder.castView(view, R.id.clearFilter, "field 'clearFilterBtn'");
    // DebouncingOnClickListener drops a click that comes right after another, so a quick double
    // tap acts once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClearClick();
      }
    });
    view = finder.findRequiredView(source, R.id.calendarBtn, "field 'calendarText' and method 'onCalendarClick'");
    // The calendar button is held as a TextView so updateTheme can swap its compound drawable.
    target.calendarText = finder.castView(view, R.id.calendarBtn, "field 'calendarText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCalendarClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.datePicker = null;
    target.label = null;
    target.clearFilterBtn = null;
    target.calendarText = null;
  }
}
