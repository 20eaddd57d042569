/*
 * Binds EventDetailsActivity's layout views to its fields and click handlers, and clears those
 * fields again. bind looks up each id in source through the Finder and casts it to the field's
 * type. For clickable ids it attaches a DebouncingOnClickListener that calls the matching method
 * on target. unbind nulls only the fields and leaves the listeners on the views. bind has to run
 * after the layout is on source, because every lookup is required.
 */
package com.elvetor.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elvetor.R;
import com.elvetor.ui.view.EventSnapshotView;
import com.elvetor.ui.view.ShareBar;
import com.mapbox.mapboxsdk.views.MapView;

public class EventDetailsActivity$$ViewBinder<T extends EventDetailsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so an id missing from the layout fails here. The quoted
   * string names the field or method and only labels that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // toolBar is declared as a plain View, so it is assigned without the castView step that every
    // other field goes through.
    view = finder.findRequiredView(source, R.id.toolBar, "field 'toolBar'");
    target.toolBar = view;
    view = finder.findRequiredView(source, R.id.animationContainer, "field 'animationContainer'");
    target.animationContainer = finder.castView(view, R.id.animationContainer, "field 'animationContainer'");
    view = finder.findRequiredView(source, R.id.switchBtn, "field 'switchBtn' and method 'onSwitchViewClick'");
    target.switchBtn = finder.castView(view, R.id.switchBtn, "field 'switchBtn'");
    // The listener goes on the found view, not on the cast field. It reaches target through the
    // final parameter. The debouncing base class filters rapid repeat clicks before doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSwitchViewClick();
      }
    });
    // addressLabel shares onSwitchViewClick with switchBtn, so tapping the address flips between
    // photo and map just as the switch button does.
    view = finder.findRequiredView(source, R.id.addressLabel, "field 'addressTv' and method 'onSwitchViewClick'");
    target.addressTv = finder.castView(view, R.id.addressLabel, "field 'addressTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSwitchViewClick();
      }
    });
    view = finder.findRequiredView(source, R.id.map, "field 'mapView'");
    target.mapView = finder.castView(view, R.id.map, "field 'mapView'");
    view = finder.findRequiredView(source, R.id.photo, "field 'photoIv'");
    target.photoIv = finder.castView(view, R.id.photo, "field 'photoIv'");
    view = finder.findRequiredView(source, R.id.venueTv, "field 'venueTv'");
    target.venueTv = finder.castView(view, R.id.venueTv, "field 'venueTv'");
    view = finder.findRequiredView(source, R.id.dateTv, "field 'dateTv'");
    target.dateTv = finder.castView(view, R.id.dateTv, "field 'dateTv'");
    view = finder.findRequiredView(source, R.id.starBtn, "field 'starBtn' and method 'onStarClick'");
    target.starBtn = finder.castView(view, R.id.starBtn, "field 'starBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onStarClick();
      }
    });
    view = finder.findRequiredView(source, R.id.titleTv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.titleTv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.contentTv, "field 'contentTv'");
    target.contentTv = finder.castView(view, R.id.contentTv, "field 'contentTv'");
    view = finder.findRequiredView(source, R.id.shareBar, "field 'shareBar'");
    target.shareBar = finder.castView(view, R.id.shareBar, "field 'shareBar'");
    view = finder.findRequiredView(source, R.id.eventsSnapshotView, "field 'snapshotView'");
    target.snapshotView = finder.castView(view, R.id.eventsSnapshotView, "field 'snapshotView'");
    // From here on the ids only get click handlers. These views have no field on the target, so
    // unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.closeBtn, "method 'onCloseClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCloseClick();
      }
    });
    view = finder.findRequiredView(source, R.id.venueTvContainer, "method 'onVenueClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onVenueClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.declineBtn, "method 'onDeclineClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDeclineClick();
      }
    });
    view = finder.findRequiredView(source, R.id.shareMoreInfo, "method 'onMoreInfoClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMoreInfoClick();
      }
    });
  }

  /**
   * Only the thirteen bound fields are reset. The click listeners stay attached to their views and
   * still hold target.
   */
  @Override public void unbind(T target) {
    target.toolBar = null;
    target.animationContainer = null;
    target.switchBtn = null;
    target.addressTv = null;
    target.mapView = null;
    target.photoIv = null;
    target.venueTv = null;
    target.dateTv = null;
    target.starBtn = null;
    target.titleTv = null;
    target.contentTv = null;
    target.shareBar = null;
    target.snapshotView = null;
  }
}
