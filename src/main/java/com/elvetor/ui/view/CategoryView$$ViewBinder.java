/*
 * Fills CategoryView's icon, name and bottomView fields by finding each required view by id in
 * source and casting it to the field's type. A missing id makes binding fail with the field's
 * name, and unbind sets all three fields back to null.
 */
package com.elvetor.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elvetor.R;

public class CategoryView$$ViewBinder<T extends CategoryView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.bottomView, "field 'bottomView'");
    target.bottomView = finder.castView(view, R.id.bottomView, "field 'bottomView'");
  }

  @Override public void unbind(T target) {
    target.icon = null;
    target.name = null;
    target.bottomView = null;
  }
}
