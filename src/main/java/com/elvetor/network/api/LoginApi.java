/*
 * Declares the three authentication calls as asynchronous Retrofit form posts, each carrying the
 * signature and date headers and returning its result through the trailing Callback.
 */
package com.elvetor.network.api;

import com.elvetor.network.response.RegisterResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Header;
import retrofit.http.POST;

public interface LoginApi {

    String LOGIN_PATH = "authentication/login";
    String RESET_PASSWORD_PATH = "authentication/reset";
    String REGISTER_PATH = "authentication/register";


    /**
     * Login and register both parse their body as RegisterResponse.
     */
    @FormUrlEncoded
    @POST("/" + LOGIN_PATH)
    void login(@Header("X-APP-Signature") String signature,
               @Header("X-APP-Date") String date,
               @Field("email") String email,
               @Field("password") String password,
               Callback<RegisterResponse> callback);

    /**
     * Only the email is sent, and the reply body is left untyped as Object.
     */
    @FormUrlEncoded
    @POST("/" + RESET_PASSWORD_PATH)
    void resetPassword(@Header("X-APP-Signature") String signature,
                       @Header("X-APP-Date") String date,
                       @Field("email") String email,
                       Callback<Object> callback);

    /**
     * Register sends the same four fields, under the same names, that UserApi.updateUser sends.
     */
    @FormUrlEncoded
    @POST("/" + REGISTER_PATH)
    void register(@Header("X-APP-Signature") String signature,
                  @Header("X-APP-Date") String date,
                  @Field("username") String username,
                  @Field("full_name") String fullName,
                  @Field("email") String email,
                  @Field("password") String password,
                  Callback<RegisterResponse> callback);

}
