/*
 * Looks up the title, divider and photo views in a title header and stores them in the holder,
 * failing with the quoted name when one is missing or has the wrong type. The divider view also
 * gets a click listener that calls the holder's onMyEventsClick, and DebouncingOnClickListener
 * ignores repeat clicks that come in quick succession.
 */
package com.elvetor.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elvetor.R;

public class TitledEventListAdapter$TitleHolder$$ViewBinder<T extends TitledEventListAdapter.TitleHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleTxt, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.titleTxt, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.dividerText, "field 'dividerText' and method 'onMyEventsClick'");
    target.dividerText = finder.castView(view, R.id.dividerText, "field 'dividerText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onMyEventsClick();
      }
    });
    view = finder.findRequiredView(source, R.id.photoIv, "field 'photoIv'");
    target.photoIv = finder.castView(view, R.id.photoIv, "field 'photoIv'");
  }

  /**
   * Only the fields are cleared; the divider's click listener stays set.
   */
  @Override public void unbind(T target) {
    target.titleText = null;
    target.dividerText = null;
    target.photoIv = null;
  }
}
