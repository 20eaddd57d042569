/*
 * Connects BaseRegistrationActivity's view fields and click handlers to its inflated layout. bind
 * looks up each id in source, casts the view to the field's type and stores it, then attaches
 * click listeners that call onAddPhotoClick and onShowHidePassClick. unbind clears the same eight
 * fields so the activity drops its view references, while the listeners stay on the views.
 */
package com.elvetor.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alterplay.custompat.APEditText;
import com.elvetor.R;
import com.elvetor.camera.TakePhotoView;
import com.mapbox.mapboxsdk.views.MapView;

public class BaseRegistrationActivity$$ViewBinder<T extends BaseRegistrationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is absent, so every one of
    // these ids must exist in each subclass layout.
    view = finder.findRequiredView(source, R.id.mapView, "field 'mapView'");
    target.mapView = finder.castView(view, R.id.mapView, "field 'mapView'");
    view = finder.findRequiredView(source, R.id.photoIv, "field 'photoIv' and method 'onAddPhotoClick'");
    target.photoIv = finder.castView(view, R.id.photoIv, "field 'photoIv'");
    // The photo view is both stored and clickable; the debouncing listener drops rapid repeat
    // clicks so the handler is not run twice in a row.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onAddPhotoClick();
        }
      });
    view = finder.findRequiredView(source, R.id.addPhoto, "field 'addPhoto'");
    target.addPhoto = finder.castView(view, R.id.addPhoto, "field 'addPhoto'");
    view = finder.findRequiredView(source, R.id.userName, "field 'userNameView'");
    target.userNameView = finder.castView(view, R.id.userName, "field 'userNameView'");
    view = finder.findRequiredView(source, R.id.fullName, "field 'fullNameView'");
    target.fullNameView = finder.castView(view, R.id.fullName, "field 'fullNameView'");
    view = finder.findRequiredView(source, R.id.email, "field 'emailView'");
    target.emailView = finder.castView(view, R.id.email, "field 'emailView'");
    view = finder.findRequiredView(source, R.id.password, "field 'passwordView'");
    target.passwordView = finder.castView(view, R.id.password, "field 'passwordView'");
    view = finder.findRequiredView(source, R.id.takePhotoView, "field 'takePhotoView'");
    target.takePhotoView = finder.castView(view, R.id.takePhotoView, "field 'takePhotoView'");
    // showPassBtn is used only for its click, so no field is assigned.
    view = finder.findRequiredView(source, R.id.showPassBtn, "method 'onShowHidePassClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onShowHidePassClick();
        }
      });
  }

  @Override public void unbind(T target) {
    target.mapView = null;
    target.photoIv = null;
    target.addPhoto = null;
    target.userNameView = null;
    target.fullNameView = null;
    target.emailView = null;
    target.passwordView = null;
    target.takePhotoView = null;
  }
}
