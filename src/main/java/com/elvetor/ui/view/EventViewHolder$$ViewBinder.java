/*
 * Connects an EventViewHolder's fields and click handlers to the views under a source, using
 * ButterKnife's Finder. bind looks up each id as a required view, casts it when the field type is
 * narrower than View, and gives some views a DebouncingOnClickListener that calls the matching
 * handler method on the holder. unbind later drops the field references. The holder's constructor
 * runs this binding through ButterKnife.bind before it touches any field.
 */
package com.elvetor.ui.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elvetor.R;

public class EventViewHolder$$ViewBinder<T extends EventViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView raises an error when the id is missing from the source layout; the quoted
   * description names the field or method, so that error shows which binding failed.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.priceTxt, "field 'priceText'");
    target.priceText = finder.castView(view, R.id.priceTxt, "field 'priceText'");
    view = finder.findRequiredView(source, R.id.nameTxt, "field 'nameText'");
    target.nameText = finder.castView(view, R.id.nameTxt, "field 'nameText'");
    view = finder.findRequiredView(source, R.id.categoryTxt, "field 'categoryText'");
    target.categoryText = finder.castView(view, R.id.categoryTxt, "field 'categoryText'");
    view = finder.findRequiredView(source, R.id.pageTxt, "field 'pageText'");
    target.pageText = finder.castView(view, R.id.pageTxt, "field 'pageText'");
    // This one view backs both a field and a click handler, so the single lookup serves the cast
    // below and the listener.
    view = finder.findRequiredView(source, R.id.descriptionTxt, "field 'descriptionText' and method 'onVenueClicked'");
    target.descriptionText = finder.castView(view, R.id.descriptionTxt, "field 'descriptionText'");
    // DebouncingOnClickListener collapses rapid repeated clicks, so a double tap reaches the
    // handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onVenueClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.backgroundImg, "field 'backgroundImage'");
    target.backgroundImage = finder.castView(view, R.id.backgroundImg, "field 'backgroundImage'");
    view = finder.findRequiredView(source, R.id.placeMap, "field 'placeMap'");
    target.placeMap = finder.castView(view, R.id.placeMap, "field 'placeMap'");
    view = finder.findRequiredView(source, R.id.animationContainer, "field 'animationContainer'");
    target.animationContainer = finder.castView(view, R.id.animationContainer, "field 'animationContainer'");
    view = finder.findRequiredView(source, R.id.dataLayout, "field 'dataLayout'");
    // dataLayout is declared as a plain View, so the found view is assigned without a cast; the
    // same holds for mapTopBackground, mapContainer, messageText and eventContent.
    target.dataLayout = view;
    view = finder.findRequiredView(source, R.id.mapTopBackground, "field 'mapTopBackground'");
    target.mapTopBackground = view;
    view = finder.findRequiredView(source, R.id.mapContainer, "field 'mapContainer'");
    target.mapContainer = view;
    view = finder.findRequiredView(source, R.id.placeTxt, "field 'placeText' and method 'onPlaceClicked'");
    target.placeText = finder.castView(view, R.id.placeTxt, "field 'placeText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPlaceClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.timeTxt, "field 'timeText'");
    target.timeText = finder.castView(view, R.id.timeTxt, "field 'timeText'");
    view = finder.findRequiredView(source, R.id.messageTxt, "field 'messageText'");
    target.messageText = view;
    view = finder.findRequiredView(source, R.id.eventContent, "field 'eventContent'");
    target.eventContent = view;
    view = finder.findRequiredView(source, R.id.starImg, "field 'starImg' and method 'onStarClicked'");
    target.starImg = finder.castView(view, R.id.starImg, "field 'starImg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onStarClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.barAnimator, "field 'barAnimator'");
    target.barAnimator = finder.castView(view, R.id.barAnimator, "field 'barAnimator'");
    view = finder.findRequiredView(source, R.id.shareBar, "field 'shareBar'");
    target.shareBar = finder.castView(view, R.id.shareBar, "field 'shareBar'");
    // shareImg, closeBarBtn and blockImg are bound only to methods: the view is never stored and
    // only gets a listener.
    view = finder.findRequiredView(source, R.id.shareImg, "method 'onShareClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShareClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.closeBarBtn, "method 'onCloseBarClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCloseBarClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.blockImg, "method 'onBlockClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBlockClicked();
      }
    });
  }

  /**
   * Clears all eighteen field references so the holder no longer reaches the views. The listeners
   * set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.priceText = null;
    target.nameText = null;
    target.categoryText = null;
    target.pageText = null;
    target.descriptionText = null;
    target.backgroundImage = null;
    target.placeMap = null;
    target.animationContainer = null;
    target.dataLayout = null;
    target.mapTopBackground = null;
    target.mapContainer = null;
    target.placeText = null;
    target.timeText = null;
    target.messageText = null;
    target.eventContent = null;
    target.starImg = null;
    target.barAnimator = null;
    target.shareBar = null;
  }
}
