/*
 * Connects the views of an EventsMapActivity to its fields and two click handlers. bind looks up
 * each required view by id in the source, casts it to the field's type and stores it in the
 * target. It then puts debouncing click listeners on the location and close-bar buttons, which
 * call the activity's handler methods. unbind sets the nine view fields back to null.
 */
package com.elvetor.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elvetor.R;

public class EventsMapActivity$$ViewBinder<T extends com.elvetor.ui.activity.EventsMapActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field if the id is not in the layout,
    // so a missing view is caught at bind time instead of surfacing later as a null.
    view = finder.findRequiredView(source, R.id.mapView, "field 'mapView'");
    // castView checks the view against the field's declared type and reports the quoted field name
    // if the types do not match.
    target.mapView = finder.castView(view, R.id.mapView, "field 'mapView'");
    view = finder.findRequiredView(source, R.id.dateFilter, "field 'dateFilter'");
    target.dateFilter = finder.castView(view, R.id.dateFilter, "field 'dateFilter'");
    view = finder.findRequiredView(source, R.id.eventsPager, "field 'eventsPager'");
    target.eventsPager = finder.castView(view, R.id.eventsPager, "field 'eventsPager'");
    view = finder.findRequiredView(source, R.id.eventsList, "field 'eventsList'");
    target.eventsList = finder.castView(view, R.id.eventsList, "field 'eventsList'");
    view = finder.findRequiredView(source, R.id.toolBar, "field 'toolBar'");
    target.toolBar = finder.castView(view, R.id.toolBar, "field 'toolBar'");
    view = finder.findRequiredView(source, R.id.pageListAnimator, "field 'pageListAnimator'");
    target.pageListAnimator = finder.castView(view, R.id.pageListAnimator, "field 'pageListAnimator'");
    view = finder.findRequiredView(source, R.id.shareBar, "field 'shareBar'");
    target.shareBar = finder.castView(view, R.id.shareBar, "field 'shareBar'");
    view = finder.findRequiredView(source, R.id.barAnimator, "field 'barAnimator'");
    target.barAnimator = finder.castView(view, R.id.barAnimator, "field 'barAnimator'");
    view = finder.findRequiredView(source, R.id.eventsSnapshotView, "field 'eventSnapshotView'");
    target.eventSnapshotView = finder.castView(view, R.id.eventsSnapshotView, "field 'eventSnapshotView'");
    // The debouncing listener drops rapid repeated taps, so a double tap does not start two
    // location requests.
    view = finder.findRequiredView(source, R.id.myLocationBtn, "method 'onMyLocationBtnClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onMyLocationBtnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.closeBarBtn, "method 'onCloseBarClicked'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onCloseBarClicked();
        }
      });
  }

  /**
   * Only the view fields are cleared; the click listeners set in bind stay on the views
   * themselves.
   */
  @Override public void unbind(T target) {
    target.mapView = null;
    target.dateFilter = null;
    target.eventsPager = null;
    target.eventsList = null;
    target.toolBar = null;
    target.pageListAnimator = null;
    target.shareBar = null;
    target.barAnimator = null;
    target.eventSnapshotView = null;
  }
}
