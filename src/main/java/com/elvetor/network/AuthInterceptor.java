/*
 * Adds the device id, the platform and, when one is stored, the session to the headers of every
 * main-API request.
 */
package com.elvetor.network;

import android.content.Context;
import android.provider.Settings;

import com.elvetor.data.PrefsName;
import com.elvetor.data.SharedPref;

import retrofit.RequestInterceptor;

class AuthInterceptor implements RequestInterceptor {

  private final String deviceId;

  public AuthInterceptor(Context context) {
    deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  @Override
  public void intercept(RequestFacade request) {
    // The session is read on each request, so a newly stored or cleared session applies from the
    // next call.
    String session = SharedPref.getUtils().getString(PrefsName.SESSION);
    request.addHeader("X-app-deviceid", deviceId);
    request.addHeader("X-app-platform", "android");
    if (session != null) {
      request.addHeader("X-app-Session", session);
    }
  }
}
