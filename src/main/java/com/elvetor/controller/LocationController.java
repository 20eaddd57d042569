/*
 * Gives a listener a location in two stages. First it reports an immediate value, which is the
 * last known location or fixed fallback coordinates. When that value is older than a minute, it
 * also makes one coarse, low-power update request bounded by a ten-second timer. When the timer
 * fires, it stops the request and reports the last known location on the main thread, flagged as
 * not accurate. The volatile updating flag is shared by callers and the timer thread and keeps
 * only one request outstanding.
 */
package com.elvetor.controller;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.Timer;
import java.util.TimerTask;

public class LocationController implements android.location.LocationListener {
    /**
     * One minute in milliseconds; a last known location newer than the current time minus this
     * value is reported without a new request.
     */
    private static final long MAX_LOCATION_TIME_DIFF = 1000 * 60;
    /**
     * Ten seconds in milliseconds before StopUpdateTimerTask ends the request.
     */
    private static final long TIME_TO_GET_LOCATION = 10000;

    private Context context;
    private LocationListener locationListener;
    private LocationManager locationManager;
    private Criteria criteria;
    private Timer timer;
    private TimerTask stopUpdateTask;
    private volatile boolean updating;

    public LocationController(Context context, LocationListener locationListener) {
        this.context = context;
        this.locationListener = locationListener;
        timer = new Timer();
        criteria = new Criteria();

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
    }

    public void requestLocationUpdate(boolean updateIfNeeded) {
        // Passing false skips the providers and reports the fallback coordinates as accurate, with
        // no request.
        if (!updateIfNeeded) {
            locationListener.onLocationUpdate(getLosAngelesLocation(), true);
        } else {
            Location location = getLastKnowLocation();
            if (location != null) {
                locationListener.onLocationUpdate(location, true);
                long currentTime = System.currentTimeMillis();
                long locationTime = location.getTime();
                // Example: at a current time of 1,000,000 ms, a fix taken at 950,000 is newer than
                // 940,000, so the method returns. The fallback location never has its time set, so
                // its time reads 0 and it always counts as stale.
                if (locationTime > currentTime - MAX_LOCATION_TIME_DIFF) {
                    return;
                }
            } else {
                locationListener.onLocationUpdate(getLosAngelesLocation(), true);
            }

            // A second call while a request is pending only reports the immediate value and does
            // not restart the timer.
            if (!updating) {
                updating = true;
                locationManager.requestSingleUpdate(criteria, this, null);
                stopUpdateTask = new StopUpdateTimerTask();
                timer.schedule(stopUpdateTask, TIME_TO_GET_LOCATION);
            }
        }
    }

    public void stopUpdates() {
        if (updating) {
            LocationManager manager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            manager.removeUpdates(this);
            // Cancelling here means that an outside stop before the timeout also suppresses the
            // inaccurate report.
            stopUpdateTask.cancel();
            updating = false;
        }
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    public interface LocationListener {
        void onLocationUpdate(Location location, boolean isAccurate);
    }

    private class StopUpdateTimerTask extends TimerTask {
        private final Handler handler;

        public StopUpdateTimerTask() {
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void run() {
            // Runs on the Timer's background thread, which is why the listener call is posted to
            // the main looper.
            stopUpdates();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    locationListener.onLocationUpdate(getLastKnowLocation(), false);
                }
            });
        }
    }

    private Location getLastKnowLocation() {
        // Tries the network provider, then GPS, then the fixed coordinates, so this method never
        // returns null.
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (location == null) {
            location = getLosAngelesLocation();
        }
        return location;
    }

    @NonNull
    private Location getLosAngelesLocation() {
        Location location = new Location("");
        location.setLatitude(34.0500);
        location.setLongitude(-118.2500);
        return location;
    }
}
