/*
 * Runs once per process, before any screen opens. It plants a debug Timber tree, then sets up the
 * preference store, the API module, the day/night manager, the Facebook SDK and Helpshift, in that
 * order.
 */
package com.elvetor;

import android.app.Application;

import com.elvetor.data.SharedPref;
import com.elvetor.network.ApiModule;
import com.elvetor.receiver.DayNightManager;
import com.facebook.FacebookSdk;
import com.helpshift.Helpshift;
import com.helpshift.exceptions.InstallException;

import timber.log.Timber;

/**
 * The app's start: sets up what every screen expects before the first one opens.
 */
public class ElvetorApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(new Timber.DebugTree());
        // Must run before any SharedPref.getUtils call, because getUtils returns null until init
        // has run.
        SharedPref.init(this);
        ApiModule.init(this);
        DayNightManager.init(this);
        FacebookSdk.sdkInitialize(this);
        try {
            // A failed Helpshift install is only logged, so the app still starts.
            Helpshift.install(this, getString(R.string.helpshift_api_key),
                    getString(R.string.helpshift_domain), getString(R.string.helpshift_app_id));
        } catch (InstallException e) {
            Timber.e(e, "Helpshift install failed");
        }
    }
}
