/*
 * Signs and sends login, registration and password reset requests, and keeps the session in
 * SharedPref. Login and register share one success path: saveUserData stores the session token and
 * user before the caller's callback runs, so isLoggedIn is already true when the caller hears of
 * success. Failures are forwarded unchanged and store nothing.
 */
package com.elvetor.controller;

import com.elvetor.data.PrefsName;
import com.elvetor.data.SharedPref;
import com.elvetor.network.ApiModule;
import com.elvetor.network.RequestSigner;
import com.elvetor.network.api.LoginApi;
import com.elvetor.network.response.RegisterResponse;
import com.elvetor.network.response.UserResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginController {
    /**
     * Each call generates a signature on this signer and then reads it back with its timestamp for
     * the request.
     */
    private RequestSigner requestSigner = new RequestSigner();
    private LoginApi loginApi;
    private SharedPref sharedPref;

    public LoginController() {
        loginApi = ApiModule.getInstance().getLoginApi();
        sharedPref = SharedPref.getUtils();
    }

    public void login(String email, String password, final Callback<UserResponse> callback) {
        requestSigner.generateSignature(RequestSigner.RequestType.POST, "events");
        loginApi.login(requestSigner.getSignature(), requestSigner.getDateTime(), email, password,
                new Callback<RegisterResponse>() {
                    @Override
                    public void success(RegisterResponse registerResponse, Response response) {
                        saveUserData(registerResponse);
                        callback.success(registerResponse, response);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.failure(error);
                    }
                });
    }

    public void register(String userName, String fullName, String email, String password,
                         final Callback<UserResponse> callback) {
        requestSigner.generateSignature(RequestSigner.RequestType.POST, "events");
        loginApi.register(requestSigner.getSignature(), requestSigner.getDateTime(), userName,
                fullName, email, password, new Callback<RegisterResponse>() {
                    @Override
                    public void success(RegisterResponse registerResponse, Response response) {
                        saveUserData(registerResponse);
                        callback.success(registerResponse, response);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.failure(error);
                    }
                });
    }

    public void resetPassword(String email, Callback<Object> callback) {
        requestSigner.generateSignature(RequestSigner.RequestType.POST, "events");
        loginApi.resetPassword(requestSigner.getSignature(), requestSigner.getDateTime(), email,
                callback);
    }

    /**
     * Writes the session under PrefsName.SESSION and saves the returned user; both login and
     * register go through here.
     */
    private void saveUserData(RegisterResponse registerResponse) {
        sharedPref.setString(PrefsName.SESSION, registerResponse.getSession());
        sharedPref.saveUser(registerResponse.getUser());
    }

    /**
     * Only the session key is removed, so the saved user stays in preferences while isLoggedIn
     * turns false.
     */
    public void logout() {
        sharedPref.removePref(PrefsName.SESSION);
    }

    /**
     * Any stored session value counts as logged in; its content is not checked.
     */
    public boolean isLoggedIn() {
        return sharedPref.getString(PrefsName.SESSION) != null;
    }
}
