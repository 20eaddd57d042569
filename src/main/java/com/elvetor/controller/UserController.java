/*
 * Signs and sends user profile requests: fetching the current user, updating profile fields and
 * uploading a photo. Each call first generates a signature on the controller's own RequestSigner
 * and passes it with its timestamp to UserApi. updateUser also stores the returned user in
 * SharedPref before the caller's success callback runs, so the saved profile matches the response
 * when the caller continues.
 */
package com.elvetor.controller;

import android.content.Context;

import com.elvetor.data.SharedPref;
import com.elvetor.network.ApiModule;
import com.elvetor.network.RequestSigner;
import com.elvetor.network.api.UserApi;
import com.elvetor.network.response.UserPhotoResponse;
import com.elvetor.network.response.UserResponse;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class UserController {
    private RequestSigner requestSigner = new RequestSigner();
    private UserApi userApi;
    private SharedPref sharedPref = SharedPref.getUtils();
    private final Context context;

    public UserController(Context context) {
        this.context = context;
        userApi = ApiModule.getInstance().getUserApi();
    }

    public void getUser(Callback<UserResponse> callback) {
        requestSigner.generateSignature(RequestSigner.RequestType.GET, "events");
        userApi.getUser(requestSigner.getSignature(), requestSigner.getDateTime(), callback);
    }

    public void updateUser(String userName, String fullName, String email, String password, final Callback<UserResponse> callback) {
        requestSigner.generateSignature(RequestSigner.RequestType.POST, "events");
        userApi.updateUser(requestSigner.getSignature(), requestSigner.getDateTime(),
                userName, fullName, email, password, new Callback<UserResponse>() {
                    @Override
                    public void success(UserResponse userResponse, Response response) {
                        // The saved copy is replaced only on success; a failure leaves the stored
                        // user as it was.
                        sharedPref.saveUser(userResponse.getUser());
                        callback.success(userResponse, response);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.failure(error);
                    }
                });
    }

    public void uploadPhoto(File photoFile, Callback<UserPhotoResponse> callback) {
        // The file is always sent with the MIME type image/png, whatever its actual format.
        TypedFile typedFile = new TypedFile("image/png", photoFile);
        requestSigner.generateSignature(RequestSigner.RequestType.POST, "events");
        userApi.uploadPhoto(requestSigner.getSignature(), requestSigner.getDateTime(),
                typedFile, callback);
    }
}
