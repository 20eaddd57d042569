/*
 * One process-wide wrapper over the default SharedPreferences: init builds the single instance
 * from the application context, and getUtils hands it out. It stores plain strings, the user's
 * last location as two floats, and the signed-in user's fields under PrefsName keys. Every write
 * uses apply, so a read sees the new value at once while the disk write happens later.
 */
package com.elvetor.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elvetor.data.model.User;
import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * The app's one store of preferences. init must run at start, before getUtils.
 */
public class SharedPref {
  /**
   * Los Angeles, LocationController's fallback, used until a location has been saved.
   */
  private static final float DEFAULT_LAT = 34.05f;
  private static final float DEFAULT_LONG = -118.25f;

  private static SharedPref utils;

  private final SharedPreferences prefs;

  private SharedPref(Context context) {
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
  }

  public static void init(Context context) {
    // Only the application context is kept, so the static instance holds no activity; a second
    // init call replaces the instance.
    utils = new SharedPref(context.getApplicationContext());
  }

  public static SharedPref getUtils() {
    return utils;
  }

  /**
   * Returns null when nothing is stored under the key.
   */
  public String getString(String key) {
    return prefs.getString(key, null);
  }

  public void setString(String key, String value) {
    prefs.edit().putString(key, value).apply();
  }

  public void removePref(String key) {
    prefs.edit().remove(key).apply();
  }

  public boolean getBoolean(String key, boolean defValue) {
    return prefs.getBoolean(key, defValue);
  }

  /**
   * The last saved location, or the default one; never null.
   */
  public LatLng getUserLocation() {
    // Each coordinate falls back on its own. Values come back as floats, so a saved 34.052235
    // returns as the nearest float, not the exact double.
    return new LatLng(prefs.getFloat(PrefsName.LOCATION_LAT, DEFAULT_LAT),
        prefs.getFloat(PrefsName.LOCATION_LONG, DEFAULT_LONG));
  }

  public void setUserLocation(LatLng latLng) {
    prefs.edit()
        .putFloat(PrefsName.LOCATION_LAT, (float) latLng.getLatitude())
        .putFloat(PrefsName.LOCATION_LONG, (float) latLng.getLongitude())
        .apply();
  }

  public void saveUser(User user) {
    // A null string field removes its key, and getString then reads it back as null.
    prefs.edit()
        .putInt(PrefsName.User.ID, user.getId())
        .putString(PrefsName.User.EMAIL, user.getEmail())
        .putString(PrefsName.User.USER_NAME, user.getUserName())
        .putString(PrefsName.User.FULL_NAME, user.getFullName())
        .putString(PrefsName.User.PHOTO_URL, user.getPhotoUrl())
        .apply();
  }

  public User loadUser() {
    // With nothing saved this still returns a User, with id 0 and null strings, never null.
    return new User(prefs.getInt(PrefsName.User.ID, 0), getString(PrefsName.User.EMAIL),
        getString(PrefsName.User.USER_NAME), getString(PrefsName.User.FULL_NAME),
        getString(PrefsName.User.PHOTO_URL));
  }
}
