/*
 * Requests a shortened link for url; the raw Response body is left for the caller to read.
 */
package com.elvetor.network.api;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface TinyUrlApi {

    @GET("/api-create.php")
    void getTinyUrl(@Query("url") String url, Callback<Response> callback);

}
