package com.elvetor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elvetor.network.ApiModule;
import com.squareup.okhttp.Interceptor;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the backend stand-in runs on loopback for the whole run, and the app
 * (created by Robolectric from the manifest, so through ElvetorApp) is pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            backend = BackendStandIn.start(0);
        }
        System.setProperty("elvetor.api.endpoint", backend.url());
        System.setProperty("elvetor.tinyurl.endpoint", backend.tinyUrl());
    }

    @Before
    public void setUpDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    private static final Interceptor OFFLINE = chain -> { throw new IOException("offline"); };

    /** From now on the app's requests fail as with no network, or go through again. */
    protected static void offline(boolean on) {
        if (on) {
            ApiModule.getInstance().getOkHttpClient().interceptors().add(OFFLINE);
        } else {
            ApiModule.getInstance().getOkHttpClient().interceptors().remove(OFFLINE);
        }
    }

    /** Runs the main looper until the condition holds, while the app's requests are answered. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /** A tap, then the looper runs on (ButterKnife takes one click a frame). */
    protected static void click(View view) {
        assertTrue(view.performClick());
        idle();
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The screen the app started last, created and shown. */
    protected static <T extends Activity> ActivityController<T> open(Class<T> type) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup();
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Hands the finished screen's result to the one that started it. */
    protected static void returnResult(Activity to, Activity finished) {
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
