/*
 * Settings screen built on the registration form. A visitor who is not logged in is sent to
 * registration instead. Otherwise the form is filled from the stored user, any edit or photo
 * change enables Done, and Done submits the changes through callApi. Logging out ends the screen
 * with RESULT_LOG_OUT, which reaches the caller because startActivity opens it for a result.
 */
package com.elvetor.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import com.elvetor.R;
import com.elvetor.camera.CircleTransform;
import com.elvetor.controller.LoginController;
import com.elvetor.data.SharedPref;
import com.elvetor.data.model.User;
import com.elvetor.ui.RequestCodes;
import com.helpshift.Helpshift;
import com.squareup.picasso.Picasso;

public class SettingsActivity extends BaseRegistrationActivity implements TextWatcher {
    /**
     * An activity result code passed to setResult, not a network status.
     */
    public static final int RESULT_LOG_OUT = 404;
    /**
     * Done is enabled by the text watchers and by onUserPhotoChanged. No code here disables it
     * again.
     */
    @Bind(R.id.doneBtn) View doneBtn;

    public static void startActivity(Activity context) {
        final Intent intent = new Intent(context, SettingsActivity.class);
        // Started for a result under request code SETTINGS, so RESULT_LOG_OUT reaches the caller's
        // onActivityResult.
        context.startActivityForResult(intent, RequestCodes.SETTINGS);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller field comes from the parent class and must be set before isLoggedIn is
        // called.
        loginController = new LoginController();
        if (!loginController.isLoggedIn()) {
            RegistrationActivity.startActivity(this);
            // Finishing keeps this screen from staying on the stack under registration.
            finish();
        } else {
            final User user = SharedPref.getUtils().loadUser();
            // The photo is only loaded when the user has a non-empty URL. Otherwise the add-photo
            // control stays visible.
            if (!TextUtils.isEmpty(user.getPhotoUrl())) {
                Picasso.with(this).load(user.getPhotoUrl()).transform(new CircleTransform()).into(photoIv);
                addPhoto.setVisibility(View.INVISIBLE);
            }
            userNameView.setText(user.getUserName());
            fullNameView.setText(user.getFullName());
            emailView.setText(user.getEmail());
            passwordView.setHint(R.string.new_password);
            // The watchers are attached after the fields are filled, so filling them in does not
            // enable Done.
            userNameView.addTextChangedListener(this);
            fullNameView.addTextChangedListener(this);
            emailView.addTextChangedListener(this);
            // The password field has its own watcher: only non-empty text enables Done. Clearing
            // the field does not enable it.
            passwordView.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() > 0) {
                        doneBtn.setEnabled(true);
                    }
                }

                @Override public void afterTextChanged(Editable s) {}
            });
        }
    }

    @Override protected boolean checkPassword() {
        return false;
    }

    @Override public int getContentView() {
        return R.layout.activity_settings;
    }

    @Override public void callApi(String userName, String name, String email, String password) {
        // An empty password is passed as null. For example, "" becomes null, while "abc" is sent
        // as typed.
        if (password.length() == 0) {
            password = null;
        }
        userController.updateUser(userName, name, email, password, this);
    }

    @OnClick(R.id.doneBtn) void onDoneClick() {
        onProceedClick();
    }

    @OnClick(R.id.cancelBtn) void onCancelClick() {
        finish();
    }

    @OnClick(R.id.logout) void onLogoutClick() {
        loginController.logout();
        // The result is set before finish, so the caller receives RESULT_LOG_OUT rather than a
        // cancel.
        setResult(RESULT_LOG_OUT);
        finish();
    }

    @Override public void onUserPhotoChanged() {
        doneBtn.setEnabled(true);
    }

    @OnClick(R.id.sendThoughts) void onSendThoughtsClick() {
        Helpshift.showConversation(this);
    }

    @OnClick(R.id.FAQ) void onFAQClick() {
        Helpshift.showFAQs(this);
    }

    @OnClick(R.id.termsOfService) void onTermsOfServiceClick() {
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Any edit enables Done, even one that puts the original text back.
     */
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        doneBtn.setEnabled(true);
    }

    @Override public void afterTextChanged(Editable s) {

    }
}
