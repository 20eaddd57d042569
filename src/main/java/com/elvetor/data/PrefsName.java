/*
 * Gathers the preference key names under which the app stores last location, search history,
 * near-me and first-start flags and the session; AuthInterceptor reads SESSION before each
 * request.
 */
package com.elvetor.data;

public class PrefsName {
  public static final String LOCATION_LAT = "last_location_lat";
  public static final String LOCATION_LONG = "last_location_long";
  public static final String SEARCH_HISTORY = "search_history";
  public static final String NEAR_ME = "near_me";
  public static final String FIRST_START = "app_first_start";

  public static final String SESSION = "session";

  /**
   * Keys for the signed-in user's profile fields.
   */
  public static class User {
    public static final String ID = "user_id";
    public static final String EMAIL = "user_email";
    public static final String USER_NAME = "user_user_name";
    public static final String FULL_NAME = "user_full_name";
    public static final String PHOTO_URL = "user_photo_url";
  }
}
