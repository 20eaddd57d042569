/*
 * Looks up the icon, label and time views in a search row and stores them in the holder's fields,
 * failing with the quoted field name when a view is missing or has the wrong type.
 */
package com.elvetor.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elvetor.R;

public class SearchListAdapter$VHSearchItem$$ViewBinder<T extends SearchListAdapter.VHSearchItem> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon, "field 'iconView'");
    target.iconView = finder.castView(view, R.id.icon, "field 'iconView'");
    view = finder.findRequiredView(source, R.id.label, "field 'labelView'");
    target.labelView = finder.castView(view, R.id.label, "field 'labelView'");
    view = finder.findRequiredView(source, R.id.timeTxt, "field 'timeText'");
    target.timeText = finder.castView(view, R.id.timeTxt, "field 'timeText'");
  }

  /**
   * Drops the view references, so the holder no longer holds the row's views.
   */
  @Override public void unbind(T target) {
    target.iconView = null;
    target.labelView = null;
    target.timeText = null;
  }
}
