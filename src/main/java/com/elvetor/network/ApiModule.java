/*
 * Builds and holds the app's Retrofit service proxies as a process-wide singleton. init must run
 * before getInstance, which otherwise returns null. The constructor builds one main adapter with
 * auth headers, an error handler and Gson, plus a separate TinyURL adapter. Both adapters wrap the
 * one OkHttpClient held in okHttpClient.
 */
package com.elvetor.network;

import android.app.Application;

import com.elvetor.network.api.EventsApi;
import com.elvetor.network.api.LoginApi;
import com.elvetor.network.api.TinyUrlApi;
import com.elvetor.network.api.UserApi;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class ApiModule {

  public static final String SIGNATURE_HEADER = "X-APP-Signature";
  public static final String DATE_HEADER = "X-APP-Date";

  private static ApiModule INSTANCE;

  private RestAdapter restAdapter;

  private UserApi userApi;
  private LoginApi loginApi;
  private EventsApi eventsApi;
  private TinyUrlApi tinyUrlApi;

  /**
   * Initialized before the constructor body runs, so createOkClient can already wrap it; both
   * adapters share this client.
   */
  private OkHttpClient okHttpClient = new OkHttpClient();

  public static void init(Application context) {
    INSTANCE = new ApiModule(context);
  }

  public static ApiModule getInstance() {
    return INSTANCE;
  }

  private ApiModule(Application context) {
    restAdapter = createRestAdapter(context);

    userApi = restAdapter.create(UserApi.class);
    loginApi = restAdapter.create(LoginApi.class);
    eventsApi = restAdapter.create(EventsApi.class);
    // The TinyURL adapter gets no auth interceptor and no error handler, so the app's device and
    // session headers are not sent to that host.
    tinyUrlApi = createTinyRestAdapter().create(TinyUrlApi.class);
  }

  public EventsApi getEventsApi() {
    return eventsApi;
  }

  public UserApi getUserApi() {
    return userApi;
  }

  public LoginApi getLoginApi() {
    return loginApi;
  }

  public TinyUrlApi getTinyUrlApi() {
    return tinyUrlApi;
  }

  private RestAdapter createRestAdapter(Application context) {
    return createBaseRestBuilder()
        .setRequestInterceptor(new AuthInterceptor(context))
        .setLogLevel(RestAdapter.LogLevel.NONE)
        .setErrorHandler(new AppErrorHandler(context))
        .setEndpoint(getEndPoint())
        .build();
  }

  private RestAdapter createTinyRestAdapter() {
    return createBaseRestBuilder()
        .setEndpoint(System.getProperty("elvetor.tinyurl.endpoint", "http://tinyurl.com"))
        .build();
  }

  private RestAdapter.Builder createBaseRestBuilder() {
    return new RestAdapter.Builder()
        .setClient(createOkClient())
        .setConverter(new GsonConverter(getGson()));
  }

  private String getEndPoint() {
      // Same override pattern as the TinyURL endpoint.
      return System.getProperty("elvetor.api.endpoint", "https://events.backend.example/api/");
  }

  /**
   * Returns a new client separate from the shared okHttpClient, so settings made on it do not
   * affect the adapters.
   */
  public static OkHttpClient newOkHttpClient() {
    // Keeps the default certificate and hostname verification
    return new OkHttpClient();
  }

  private Client createOkClient() {
    return new OkClient(okHttpClient);
  }

  public OkHttpClient getOkHttpClient() {
    return okHttpClient;
  }

  private Gson getGson() {
    // Only @Expose fields are mapped, and dates use this pattern both when parsing and when
    // writing.
    return new GsonBuilder()
        .excludeFieldsWithoutExposeAnnotation()
        .setDateFormat("yyyy-MM-dd HH:mm:ss")
        .create();
  }
}
