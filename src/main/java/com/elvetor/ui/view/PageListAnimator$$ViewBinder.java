/*
 * Binds the animator's five views from the inflated layout into its fields and sends toggler
 * clicks to onViewTogglerClicked. Each lookup uses findRequiredView, so a missing id makes binding
 * fail with a message that names the field. unbind clears the same five fields.
 */
package com.elvetor.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elvetor.R;

public class PageListAnimator$$ViewBinder<T extends com.elvetor.ui.view.PageListAnimator> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewToggler, "field 'viewToggler' and method 'onViewTogglerClicked'");
    target.viewToggler = finder.castView(view, R.id.viewToggler, "field 'viewToggler'");
    // The debouncing listener keeps rapid repeated taps on the toggler from starting overlapping
    // toggles.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewTogglerClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.eventsPager, "field 'eventsPager'");
    target.eventsPager = finder.castView(view, R.id.eventsPager, "field 'eventsPager'");
    view = finder.findRequiredView(source, R.id.eventsList, "field 'eventsList'");
    target.eventsList = finder.castView(view, R.id.eventsList, "field 'eventsList'");
    // emptyText and listContainer are declared as plain View, so they are assigned without a cast.
    view = finder.findRequiredView(source, R.id.emptyTxt, "field 'emptyText'");
    target.emptyText = view;
    view = finder.findRequiredView(source, R.id.listContainer, "field 'listContainer'");
    target.listContainer = view;
  }

  @Override public void unbind(T target) {
    target.viewToggler = null;
    target.eventsPager = null;
    target.eventsList = null;
    target.emptyText = null;
    target.listContainer = null;
  }
}
