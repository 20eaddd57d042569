/*
 * Extends the TitledEventsListActivity binder. bind first lets the parent bind its views, then
 * adds the settings button, divider text and photo view, and routes clicks on the first two to
 * handlers. unbind calls the parent, then clears these three fields.
 */
package com.elvetor.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elvetor.R;

public class ProfileActivity$$ViewBinder<T extends ProfileActivity> extends TitledEventsListActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    // One lookup serves both the field and the click handler, hence the combined description in
    // any missing-view error.
    view = finder.findRequiredView(source, R.id.settingsBtn, "field 'settingsBtn' and method 'onSettingsClick'");
    target.settingsBtn = finder.castView(view, R.id.settingsBtn, "field 'settingsBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSettingsClick();
      }
    });
    view = finder.findRequiredView(source, R.id.dividerText, "field 'dividerText' and method 'onMyEventsClick'");
    target.dividerText = finder.castView(view, R.id.dividerText, "field 'dividerText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onMyEventsClick();
      }
    });
    view = finder.findRequiredView(source, R.id.photoIv, "field 'photoIv'");
    target.photoIv = finder.castView(view, R.id.photoIv, "field 'photoIv'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.settingsBtn = null;
    target.dividerText = null;
    target.photoIv = null;
  }
}
