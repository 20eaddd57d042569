/*
 * Connects an EventPager's view fields and click handlers to the views in its inflated layout for
 * ButterKnife. bind looks up each required id in source through the finder, casts the view to the
 * field's type and stores it on the target. For the left arrow, star, share, block and right arrow
 * views it also installs a click listener that calls the matching handler on the target. unbind
 * clears the stored field references and leaves the installed listeners on their views.
 */
package com.elvetor.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elvetor.R;

public class EventPager$$ViewBinder<T extends EventPager> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup passes a string naming the field or method that the id serves, so a missing or
    // wrongly typed view is reported against that name.
    view = finder.findRequiredView(source, R.id.backgroundImg, "field 'backgroundImage'");
    target.backgroundImage = finder.castView(view, R.id.backgroundImg, "field 'backgroundImage'");
    view = finder.findRequiredView(source, R.id.nextBackgroundImg, "field 'nextBackground'");
    target.nextBackground = finder.castView(view, R.id.nextBackgroundImg, "field 'nextBackground'");
    view = finder.findRequiredView(source, R.id.previousBackgroundImg, "field 'previousBackground'");
    target.previousBackground = finder.castView(view, R.id.previousBackgroundImg, "field 'previousBackground'");
    view = finder.findRequiredView(source, R.id.backgroundContainer, "field 'backgroundContainer'");
    target.backgroundContainer = finder.castView(view, R.id.backgroundContainer, "field 'backgroundContainer'");
    view = finder.findRequiredView(source, R.id.nameTxt, "field 'nameText'");
    target.nameText = finder.castView(view, R.id.nameTxt, "field 'nameText'");
    view = finder.findRequiredView(source, R.id.pageTxt, "field 'pageText'");
    target.pageText = finder.castView(view, R.id.pageTxt, "field 'pageText'");
    view = finder.findRequiredView(source, R.id.placeTxt, "field 'placeText'");
    target.placeText = finder.castView(view, R.id.placeTxt, "field 'placeText'");
    view = finder.findRequiredView(source, R.id.timeTxt, "field 'timeText'");
    target.timeText = finder.castView(view, R.id.timeTxt, "field 'timeText'");
    view = finder.findRequiredView(source, R.id.priceTxt, "field 'priceText'");
    target.priceText = finder.castView(view, R.id.priceTxt, "field 'priceText'");
    view = finder.findRequiredView(source, R.id.leftImg, "field 'leftImage' and method 'onPreviousClicked'");
    // leftImage is declared as a plain View, so the found view is stored without a castView step.
    target.leftImage = view;
    // DebouncingOnClickListener passes clicks on to doClick and filters out rapid repeats before
    // onPreviousClicked runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onPreviousClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.messageTxt, "field 'messageText'");
    target.messageText = finder.castView(view, R.id.messageTxt, "field 'messageText'");
    view = finder.findRequiredView(source, R.id.messageBackground, "field 'messageBackground'");
    // messageBackground is also a plain View, and EventPager slides it in and out as the message
    // overlay.
    target.messageBackground = view;
    view = finder.findRequiredView(source, R.id.starImg, "field 'starImg' and method 'onStarClicked'");
    target.starImg = finder.castView(view, R.id.starImg, "field 'starImg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onStarClicked();
      }
    });
    // The share, block and right arrow views are not kept on the target. Only their click
    // listeners refer to it.
    view = finder.findRequiredView(source, R.id.shareImg, "method 'onShareClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onShareClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.blockImg, "method 'onBlockClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onBlockClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.rightImg, "method 'onNextClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onNextClicked();
      }
    });
  }

  /**
   * Only the field references are cleared here. The listeners set in bind still hold the target
   * through their closures.
   */
  @Override public void unbind(T target) {
    target.backgroundImage = null;
    target.nextBackground = null;
    target.previousBackground = null;
    target.backgroundContainer = null;
    target.nameText = null;
    target.pageText = null;
    target.placeText = null;
    target.timeText = null;
    target.priceText = null;
    target.leftImage = null;
    target.messageText = null;
    target.messageBackground = null;
    target.starImg = null;
  }
}
