/*
 * Looks up EventSnapshotView's six child views by id in source for ButterKnife, casts each to its
 * field's type and stores it on the target. unbind clears those references. No click listeners are
 * set, because this view only displays content.
 */
package com.elvetor.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elvetor.R;

public class EventSnapshotView$$ViewBinder<T extends EventSnapshotView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required, so the layout must contain all six ids with matching view types.
    view = finder.findRequiredView(source, R.id.priceTxt, "field 'priceText'");
    target.priceText = finder.castView(view, R.id.priceTxt, "field 'priceText'");
    view = finder.findRequiredView(source, R.id.nameTxt, "field 'nameText'");
    target.nameText = finder.castView(view, R.id.nameTxt, "field 'nameText'");
    view = finder.findRequiredView(source, R.id.categoryTxt, "field 'categoryText'");
    target.categoryText = finder.castView(view, R.id.categoryTxt, "field 'categoryText'");
    view = finder.findRequiredView(source, R.id.backgroundImg, "field 'backgroundImage'");
    target.backgroundImage = finder.castView(view, R.id.backgroundImg, "field 'backgroundImage'");
    view = finder.findRequiredView(source, R.id.placeTxt, "field 'placeText'");
    target.placeText = finder.castView(view, R.id.placeTxt, "field 'placeText'");
    view = finder.findRequiredView(source, R.id.timeTxt, "field 'timeText'");
    target.timeText = finder.castView(view, R.id.timeTxt, "field 'timeText'");
  }

  /**
   * Clears only the field references. The views keep whatever content they were given.
   */
  @Override public void unbind(T target) {
    target.priceText = null;
    target.nameText = null;
    target.categoryText = null;
    target.backgroundImage = null;
    target.placeText = null;
    target.timeText = null;
  }
}
