/*
 * Fills CategoryBar's five category fields. Each view is looked up by its resource id inside
 * source, cast to the field's type and assigned to target, and unbind clears all five to null.
 * findRequiredView fails when an id is absent, so the inflated layout must contain every one of
 * them.
 */
package com.elvetor.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import com.elvetor.R;

public class CategoryBar$$ViewBinder<T extends CategoryBar> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.arts, "field 'arts'");
    target.arts = finder.castView(view, R.id.arts, "field 'arts'");
    view = finder.findRequiredView(source, R.id.sports, "field 'sports'");
    target.sports = finder.castView(view, R.id.sports, "field 'sports'");
    view = finder.findRequiredView(source, R.id.music, "field 'music'");
    target.music = finder.castView(view, R.id.music, "field 'music'");
    view = finder.findRequiredView(source, R.id.entertainment, "field 'entertainment'");
    target.entertainment = finder.castView(view, R.id.entertainment, "field 'entertainment'");
    view = finder.findRequiredView(source, R.id.foods, "field 'foods'");
    target.foods = finder.castView(view, R.id.foods, "field 'foods'");
  }

  /**
   * Only the fields are cleared; the views and any listeners set on them stay as they are.
   */
  @Override public void unbind(T target) {
    target.arts = null;
    target.sports = null;
    target.music = null;
    target.entertainment = null;
    target.foods = null;
  }
}
