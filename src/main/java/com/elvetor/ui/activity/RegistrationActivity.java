/*
 * Registration screen built on BaseRegistrationActivity, which supplies passwordView,
 * loginController, onProceedClick and the base success handling. This class provides the layout,
 * sends the form to LoginController.register and records an analytics event on success. It also
 * opens the login screen, and finishes itself when login succeeds or is closed there.
 */
package com.elvetor.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.OnClick;

import com.elvetor.R;
import com.elvetor.controller.AnalyticsController;
import com.elvetor.network.response.UserResponse;
import com.elvetor.ui.RequestCodes;

import retrofit.client.Response;

public class RegistrationActivity extends BaseRegistrationActivity {

    public static void startActivity(Activity activity) {
        // Passing null skips the extras step below, so both overloads build the same intent.
        startActivity(activity, null);
    }

    public static void startActivity(Activity activity, Bundle extras) {
        Intent intent = new Intent(activity, RegistrationActivity.class);
        // Caller extras travel on the intent, and getIntent hands them back with RESULT_OK after a
        // successful login.
        if (extras != null)
            intent.putExtras(extras);
        // Callers read this screen's result by request code REGISTRATION.
        activity.startActivityForResult(intent, RequestCodes.REGISTRATION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send key on the password field acts like the sign-up button.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    onSignUpClick();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int getContentView() {
        return R.layout.activity_registration;
    }

    @Override
    public void callApi(String userName, String fullName, String email, String password) {
        loginController.register(userName, fullName, email, password, this);
    }

    @OnClick(R.id.signMeUp)
    void onSignUpClick() {
        onProceedClick();
    }

    @OnClick(R.id.signInHere)
    void onSignInHereClick() {
        LoginActivity.startActivity(this);
    }

    @OnClick(R.id.closeBtn)
    void onCloseClick() {
        finish();
    }

    @Override
    public void success(UserResponse registerResponse, Response response) {
        // The analytics event is sent before the base class handles the successful registration.
        AnalyticsController.INSTANCE.sendEvent(R.string.amp_event_create_profile);
        super.success(registerResponse, response);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // LOG_IN is LoginActivity's request code. A login success passes OK on with the
            // original intent, a close from login closes this too, and a plain back leaves
            // registration open.
            case RequestCodes.LOG_IN:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, getIntent());
                    finish();
                } else if (resultCode == LoginActivity.RESULT_CLOSE) {
                    finish();
                }
                break;
            default:
                break;
        }

    }
}
