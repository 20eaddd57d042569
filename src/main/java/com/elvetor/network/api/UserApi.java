/*
 * Declares the user profile calls as asynchronous Retrofit requests: a form post to update
 * details, a fetch of the current user and a multipart photo upload, each sent with the signature
 * and date headers.
 */
package com.elvetor.network.api;

import com.elvetor.network.response.UserPhotoResponse;
import com.elvetor.network.response.UserResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

public interface UserApi {

    String URL_PATH = "users";
    String UPLOAD_PHOTO_PATH = "users/photo";


    @POST("/" + URL_PATH)
    @FormUrlEncoded
    void updateUser(@Header("X-APP-Signature") String signature,
                    @Header("X-APP-Date") String date,
                    @Field("username") String username,
                    @Field("full_name") String fullName,
                    @Field("email") String email,
                    @Field("password") String password,
                    Callback<UserResponse> callback);

    /**
     * This path is written out in full rather than built from URL_PATH.
     */
    @GET("/users/me")
    void getUser(@Header("X-APP-Signature") String signature,
                 @Header("X-APP-Date") String date,
                 Callback<UserResponse> callback);

    /**
     * Sends the file as a multipart part named photo; its MIME type comes from the TypedFile.
     */
    @Multipart
    @POST("/" + UPLOAD_PHOTO_PATH)
    void uploadPhoto(@Header("X-APP-Signature") String signature,
                     @Header("X-APP-Date") String date,
                     @Part("photo") TypedFile photo,
                     Callback<UserPhotoResponse> callback);

}
