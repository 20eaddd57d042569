/*
 * Declares the event endpoints as a Retrofit interface. Each method returns nothing and delivers
 * the parsed body, or the error, to the Callback passed last, so every call is asynchronous. Every
 * method sends the same two headers, X-APP-Signature and X-APP-Date, and the caller must compute
 * and pass them on each request. The endpoints share a few base paths built from the constants and
 * differ by method, query parameters and form fields.
 */
package com.elvetor.network.api;

import com.elvetor.data.model.Event;
import com.elvetor.network.response.EventsResponse;
import com.elvetor.network.response.SearchResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface EventsApi {

    /**
     * Path segments joined to a leading slash in each annotation; changing one moves every
     * endpoint built from it.
     */
    String STORY_PATH = "stories";
    String EVENTS_PATH = "events";
    String USERS_PATH = "users";


    @GET("/" + EVENTS_PATH)
    void getEvents(@Header("X-APP-Signature") String signature,
                   @Header("X-APP-Date") String date,
                   @Query("latitude") double lat,
                   @Query("longitude") double lng,
                   @Query("radius") float radius,
                   @Query("page") int page,
                   @Query("from") long from,
                   @Query("to") long to,
                   @Query("category") String category,
                   @Query("keyword") String keyword,
                   Callback<EventsResponse> callback);


    @GET("/" + USERS_PATH + "/me/starred")
    void getStarred(@Header("X-APP-Signature") String signature,
                    @Header("X-APP-Date") String date,
                    @Query("page") int page,
                    Callback<EventsResponse> callback);

    /**
     * Same GET path as getEvents, but with no page and with the global_kw flag, and the body is
     * parsed as SearchResponse instead of EventsResponse.
     */
    @GET("/" + EVENTS_PATH)
    void searchEvents(@Header("X-APP-Signature") String signature,
                      @Header("X-APP-Date") String date,
                      @Query("latitude") double lat,
                      @Query("longitude") double lng,
                      @Query("radius") float radius,
                      @Query("from") long from,
                      @Query("to") long to,
                      @Query("category") String category,
                      @Query("keyword") String keyword,
                      @Query("global_kw") boolean global,
                      Callback<SearchResponse> callback);


    /**
     * Venue events sit under the users path, with venueId filled into the URL.
     */
    @GET("/" + USERS_PATH + "/{venueId}/events")
    void getVenueEvents(@Header("X-APP-Signature") String signature,
                        @Header("X-APP-Date") String date,
                        @Path("venueId") int venueId,
                        @Query("page") int page,
                        Callback<EventsResponse> callback);

    @GET("/" + STORY_PATH + "/{id}")
    void getEventDetails(@Header("X-APP-Signature") String signature,
                         @Header("X-APP-Date") String date,
                         @Path("id") int eventId,
                         Callback<Event> callback);

    /**
     * Starring and hiding both POST a form to the same story URL; only the field name, starred or
     * hidden, tells them apart.
     */
    @FormUrlEncoded
    @POST("/" + STORY_PATH + "/{id}")
    void starEvent(@Header("X-APP-Signature") String signature,
                   @Header("X-APP-Date") String date,
                   @Path("id") int eventId,
                   @Field("starred") int stared,
                   Callback<Object> callback);

    @FormUrlEncoded
    @POST("/" + STORY_PATH + "/{id}")
    void hideEvent(@Header("X-APP-Signature") String signature,
                   @Header("X-APP-Date") String date,
                   @Path("id") int eventId,
                   @Field("hidden") int hidden,
                   Callback<Void> callback);

}
