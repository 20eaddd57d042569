/*
 * Login screen shown over a map that ignores touch. It checks the email and password locally, then
 * hands them to LoginController with itself as the retrofit callback, and reports the outcome to
 * the launching activity through its result code. onCreate must bind views and create the
 * controller before any handler runs. A password reset follows the same path with an anonymous
 * callback. Success returns RESULT_OK and the close button returns RESULT_CLOSE. Back finishes
 * without setting a result.
 */
package com.elvetor.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alterplay.custompat.APEditText;
import com.elvetor.R;
import com.elvetor.controller.LoginController;
import com.elvetor.data.SharedPref;
import com.elvetor.network.response.UserResponse;
import com.elvetor.ui.RequestCodes;
import com.elvetor.utils.NetworkUtils;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.views.MapView;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends BaseActivity implements retrofit.Callback<UserResponse> {
    /**
     * Result code that tells the launching screen to close as well, as opposed to a plain back.
     */
    public static final int RESULT_CLOSE = 404;

    @Bind(R.id.email)
    EditText emailView;

    @Bind(R.id.password)
    APEditText passwordView;

    @Bind(R.id.mapView)
    MapView mapView;

    /**
     * Created in onCreate. signIn and the reset request both call it, so neither may run before
     * onCreate.
     */
    private LoginController loginController;

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // RegistrationActivity.onActivityResult matches request code LOG_IN to read this screen's
        // result.
        activity.startActivityForResult(intent, RequestCodes.LOG_IN);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity's two-argument onCreate is called in place of the plain one, which is why
        // the missing-super lint check is suppressed.
        super.onCreate(savedInstanceState, false);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        loginController = new LoginController();
        // The keyboard's send action on the password field runs the same checks as the sign-in
        // button. Returning true marks that action as handled, and other actions fall through to
        // default handling.
        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    signIn();
                    return true;
                }
                return false;
            }
        });
        // The map is centred on the location stored in SharedPref at a fixed zoom of 17.
        LatLng loc = SharedPref.getUtils().getUserLocation();
        mapView.setCenter(loc);
        mapView.setZoom(17f);
        // The map is only a background; swallow all touches
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @OnClick(R.id.signIn)
    void onSignInClick() {
        signIn();
    }

    private void signIn() {
        // Login checks only for empty fields, so an email of "a" still goes to the server. The
        // address format is checked only in the reset flow.
        String email = emailView.getText().toString();
        String password = passwordView.getText().toString();
        if (email.length() == 0) {
            showDialog(getResources().getString(R.string.invalid_email_fill));
        } else if (password.length() == 0) {
            showDialog(getResources().getString(R.string.invalid_pass_fill));
        } else {
            // The network check comes after the field checks, so an empty field is reported even
            // when offline.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showDialog(getResources().getString(R.string.error_verify_internet));
                return;
            }
            // The loading dialog shown here is hidden by success or failure below, whichever the
            // controller calls back.
            showLoadingDialog(getString(R.string.please_wait));
            loginController.login(email, password, this);
        }
    }

    @OnClick(R.id.forgotPassword)
    void onForgotPasswordClick() {
        String email = emailView.getText().toString();
        if (email.length() == 0) {
            showDialog(getResources().getString(R.string.invalid_email_fill));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showDialog(getResources().getString(R.string.invalid_email));
        } else {
            showLoadingDialog(getString(R.string.please_wait));
            loginController.resetPassword(email, new retrofit.Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    hideLoadingDialog();
                    showDialog(getString(R.string.email_was_sent));
                }

                @Override
                public void failure(RetrofitError error) {
                    hideLoadingDialog();
                    processError(error);
                }
            });
        }
    }

    @OnClick(R.id.showPassBtn)
    void onShowHidePassClick() {
        // Any input type other than the bare visible-password variation counts as hidden. The else
        // branch sets class text plus the password variation, which differs from that value, so
        // the next click shows the password again.
        if (passwordView.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            passwordView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Changing the input type can change the field's typeface, so the custom font is reapplied
        // after each switch.
        passwordView.restoreFont();
    }

    @OnClick(R.id.closeBtn)
    void onCloseClick() {
        setResult(RESULT_CLOSE);
        finish();
    }

    @OnClick(R.id.backBtn)
    void onBackClick() {
        finish();
    }

    @Override
    public void success(UserResponse loginResponse, Response response) {
        hideLoadingDialog();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void failure(RetrofitError error) {
        hideLoadingDialog();
        processError(error);
    }
}
