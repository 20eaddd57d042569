/*
 * Sends analytics events to Amplitude through a single enum instance. init must run before
 * sendEvent, because sendEvent uses the stored Application to turn a string resource ID into the
 * event name.
 */
package com.elvetor.controller;

import android.app.Application;
import android.content.Context;

import com.amplitude.api.Amplitude;

public enum AnalyticsController {
    INSTANCE;

    private Application application;

    public static void init(Context context) {
        INSTANCE.application = (Application) context.getApplicationContext();
        Amplitude.getInstance().initialize(context, "YOUR_AMPLITUDE_API_KEY")
                .enableForegroundTracking(INSTANCE.application);
    }

    public void sendEvent(int eventResId) {
        Amplitude.getInstance().logEvent(application.getString(eventResId));
    }
}
