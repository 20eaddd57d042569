/*
 * Connects a ToolBar's inflated views to its fields and click handlers. bind looks up each view by
 * id in source through the finder and casts it where the field's type is narrower than View. It
 * attaches click listeners that call the matching target method. unbind nulls the same seven
 * fields. bind needs the layout holding these ids to be in place already, because a required
 * lookup that finds no view fails instead of returning null.
 */
package com.elvetor.ui.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elvetor.R;

public class ToolBar$$ViewBinder<T extends com.elvetor.ui.view.ToolBar> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.categoryBar, "field 'categoryBar'");
    target.categoryBar = finder.castView(view, R.id.categoryBar, "field 'categoryBar'");
    // categoryBtn is both a field and a click target, so the one view is cast into the field and
    // also gets a listener.
    view = finder.findRequiredView(source, R.id.categoryBtn, "field 'categoryBtn' and method 'onCategoryBtnClick'");
    target.categoryBtn = finder.castView(view, R.id.categoryBtn, "field 'categoryBtn'");
    // The debouncing listener collapses rapid repeated taps into a single doClick, so the handler
    // does not run twice for a double tap.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onCategoryBtnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.searchPanel, "field 'searchPanel'");
    // searchPanel, searchResultContainer and emptyView are plain View fields, so they are stored
    // without a cast.
    target.searchPanel = view;
    view = finder.findRequiredView(source, R.id.searchField, "field 'searchField'");
    target.searchField = finder.castView(view, R.id.searchField, "field 'searchField'");
    view = finder.findRequiredView(source, R.id.searchResultContainer, "field 'searchResultContainer'");
    target.searchResultContainer = view;
    view = finder.findRequiredView(source, R.id.searchList, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.searchList, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    target.emptyView = view;
    // profileBtn, searchBtn, cancelBtn and clearText only carry listeners and have no field, which
    // is why unbind does not touch them.
    view = finder.findRequiredView(source, R.id.profileBtn, "method 'onProfileBtnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onProfileBtnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.searchBtn, "method 'onSearchBtnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onSearchBtnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.cancelBtn, "method 'onCancelSearchBtnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onCancelSearchBtnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.clearText, "method 'onClearSearchClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClearSearchClick();
        }
      });
  }

  /**
   * Only the fields are cleared; the click listeners stay set on the views and still hold target.
   */
  @Override public void unbind(T target) {
    target.categoryBar = null;
    target.categoryBtn = null;
    target.searchPanel = null;
    target.searchField = null;
    target.searchResultContainer = null;
    target.recyclerView = null;
    target.emptyView = null;
  }
}
