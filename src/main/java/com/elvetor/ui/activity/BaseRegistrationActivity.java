/*
 * Shared sign-up screen: onCreate binds the layout a subclass names, sets up photo capture, and
 * shows a fixed, non-interactive map centred on the saved user location. onProceedClick validates
 * the form fields in order and, if they all pass, shows the loading dialog and hands the values to
 * the subclass's callApi. As the retrofit callback for UserResponse, success uploads any chosen
 * photo and finishes with RESULT_OK, while failure shows the server error. onActivityResult stores
 * a photo returned for GET_PHOTO and shows it cropped to a circle.
 */
package com.elvetor.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alterplay.custompat.APEditText;
import com.elvetor.R;
import com.elvetor.camera.CircleTransform;
import com.elvetor.camera.TakePhotoView;
import com.elvetor.controller.LoginController;
import com.elvetor.controller.UserController;
import com.elvetor.data.PrefsName;
import com.elvetor.data.SharedPref;
import com.elvetor.network.response.UserPhotoResponse;
import com.elvetor.network.response.UserResponse;
import com.elvetor.ui.RequestCodes;
import com.elvetor.utils.NetworkUtils;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.views.MapView;
import com.squareup.picasso.Picasso;

import java.io.File;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class BaseRegistrationActivity extends BaseActivity implements retrofit.Callback<UserResponse> {
    @Bind(R.id.mapView)
    MapView mapView;
    @Bind(R.id.photoIv)
    ImageView photoIv;
    @Bind(R.id.addPhoto)
    TextView addPhoto;
    @Bind(R.id.userName)
    EditText userNameView;
    @Bind(R.id.fullName)
    EditText fullNameView;
    @Bind(R.id.email)
    EditText emailView;
    @Bind(R.id.password)
    APEditText passwordView;
    @Bind(R.id.takePhotoView)
    TakePhotoView takePhotoView;

    protected LoginController loginController;
    protected UserController userController;
    /**
     * Null until a GET_PHOTO result arrives; success uploads only when it is set.
     */
    private File userPhoto;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calls the two-argument BaseActivity onCreate with init false, so updateTheme is not run
        // here.
        super.onCreate(savedInstanceState, false);
        // Order matters: the layout must be set before ButterKnife.bind, and bind must run before
        // takePhotoView and mapView are used, or those fields are still null.
        setContentView(getContentView());
        ButterKnife.bind(this);
        loginController = new LoginController();
        userController = new UserController(this);
        takePhotoView.init(this);
        LatLng point = SharedPref.getUtils().getUserLocation();
        mapView.setCenter(point);
        mapView.setZoom(17);
        // Returning true consumes every touch, so the user cannot pan or zoom and the map only
        // shows the stored point at zoom 17.
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * The loading dialog is already showing when this is called.
     */
    public abstract void callApi(String userName, String fullName, String email, String pass);

    public abstract int getContentView();

    @OnClick(R.id.photoIv)
    void onAddPhotoClick() {
        takePhotoView.setVisibility(View.VISIBLE);
    }

    /**
     * Checks run in a fixed order and only the first failure is reported: a blank username
     * together with a malformed email shows just invalid_username. The email pattern is tested
     * after all the emptiness checks, and the network check comes last before the request.
     */
    public void onProceedClick() {
        String userName = userNameView.getText().toString();
        String fullName = fullNameView.getText().toString();
        String email = emailView.getText().toString();
        String pass = passwordView.getText().toString();
        if (userName.length() == 0) {
            showDialog(getResources().getString(R.string.invalid_username));
        } else if (fullName.length() == 0) {
            showDialog(getResources().getString(R.string.invalid_fullname));
        } else if (email.length() == 0) {
            showDialog(getResources().getString(R.string.invalid_email_fill));
        } else if (checkPassword() && pass.length() == 0) {
            showDialog(getResources().getString(R.string.invalid_pass_fill));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showDialog(getResources().getString(R.string.invalid_email));
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            showDialog(getResources().getString(R.string.error_verify_internet));
        } else {
            showLoadingDialog(getString(R.string.please_wait));
            callApi(userName, fullName, email, pass);
        }
    }

    /**
     * Subclasses can return false to drop the empty-password check; the password text is still
     * passed to callApi.
     */
    protected boolean checkPassword() {
        return true;
    }

    @OnClick(R.id.showPassBtn)
    void onShowHidePassClick() {
        // Any type other than the visible-password type, including the starting one, switches to
        // visible, and visible switches back to hidden.
        if (passwordView.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Changing the input type can reset the typeface, so the field's font is restored after
        // either branch.
        passwordView.restoreFont();
    }

    @Override
    public void success(UserResponse registerResponse, Response response) {
        hideLoadingDialog();
        // The photo upload starts only after registration succeeds; a successful upload just
        // stores PHOTO_URL in preferences, and a failed upload is ignored.
        if (userPhoto != null) {
            userController.uploadPhoto(userPhoto, new retrofit.Callback<UserPhotoResponse>() {
                @Override
                public void success(UserPhotoResponse userPhotoResponse, Response response) {
                    SharedPref.getUtils().setString(PrefsName.User.PHOTO_URL, userPhotoResponse.getPhotoUrl());
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
        // Finishes right away without waiting for the upload, returning the launch intent as the
        // result data.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void failure(RetrofitError error) {
        // The loading dialog is hidden before the error dialog so the two do not overlap.
        hideLoadingDialog();
        processError(error);
    }

    /**
     * Empty hook run after a new photo is displayed, for subclasses to override.
     */
    public void onUserPhotoChanged() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only GET_PHOTO is handled; other request codes fall through.
        switch (requestCode) {
            case RequestCodes.GET_PHOTO:
                if (resultCode == RESULT_OK) {
                    // The path is read only for RESULT_OK, from the photo_path extra.
                    String result = data.getStringExtra("photo_path");
                    userPhoto = new File(result);
                    // The cached entry for this file is invalidated first because a new photo may
                    // reuse the same path, and Picasso would otherwise show the old image.
                    Picasso.with(BaseRegistrationActivity.this)
                            .invalidate(userPhoto);
                    Picasso.with(BaseRegistrationActivity.this)
                            .load(userPhoto)
                            .transform(new CircleTransform())
                            .into(photoIv);
                    // INVISIBLE rather than GONE keeps the label's space in the layout once a
                    // photo is shown.
                    addPhoto.setVisibility(View.INVISIBLE);
                    onUserPhotoChanged();
                }
                break;
        }
    }
}
