/*
 * Fetches a single device position and reports it through OnLocationListener. getLocation
 * subscribes mLocationCallback to both the gps and network providers and schedules
 * mExpiredRunnable on the main thread after 10000 ms. Whichever comes first ends the request: a
 * fix cancels the timeout and unsubscribes, while the timeout unsubscribes and reports 0.0 for
 * latitude, longitude and altitude.
 */
package com.eltevia.bluelink_c.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Location {
    private Context context;
    private Handler mHandler;
    private OnLocationListener mLocationListener;
    private LocationManager mLocationManager;

    /**
     * Fallback after the 10-second wait: the listener receives all-zero coordinates, which callers
     * must read as no fix having arrived.
     */
    private Runnable mExpiredRunnable = new Runnable() {
        @Override
        public void run() {
            removeUpdate();
            mLocationListener.onLocationUpdated(0.0, 0.0, 0.0);
        }
    };

    private LocationListener mLocationCallback = new LocationListener() {
        @Override
        public void onLocationChanged(android.location.Location location) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            double altitude = location.getAltitude();
            mLocationListener.onLocationUpdated(latitude, longitude, altitude);
            // Cancelling the pending timeout here keeps the listener from getting a second, zeroed
            // callback after a real fix.
            mHandler.removeCallbacks(mExpiredRunnable);
            removeUpdate();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public Location(Context context) {
        this.context = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Main-looper handler, so the timeout runs on the UI thread whatever thread built this
        // object.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The permission is not checked here; the caller must already hold location permission, or
     * requestLocationUpdates throws SecurityException.
     */
    @SuppressLint("MissingPermission")
    public void getLocation(OnLocationListener onLocationListener) {
        mLocationListener = onLocationListener;
        // Asks for updates every 100 ms or 1 m; with no Looper passed, callbacks arrive on the
        // calling thread's looper, so the calling thread must have one.
        mLocationManager.requestLocationUpdates("gps", 100, 1.0f, mLocationCallback);
        mLocationManager.requestLocationUpdates("network", 100, 1.0f, mLocationCallback);
        mHandler.postDelayed(mExpiredRunnable, 10000);
    }

    public void removeUpdate() {
        mLocationManager.removeUpdates(mLocationCallback);
    }

    public interface OnLocationListener {
        void onLocationUpdated(double latitude, double longitude, double altitude);
    }
}
