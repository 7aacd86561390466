// Stand-in for the Baidu location SDK: hands the device's WGS-84 position (or one a run sets) to its listeners on the main thread, in the asked coordinate type, every scan span until stop().
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordTransform;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    /** A WGS-84 position set by a run; when set it wins over the device's last known location. */
    private static volatile Location fixedLocation;

    /** Sets the WGS-84 position every client reports from now on. */
    public static void setFixedLocation(double latitude, double longitude, double altitude) {
        Location location = new Location("fixed");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setTime(System.currentTimeMillis());
        fixedLocation = location;
    }

    /** Goes back to the device's last known location. */
    public static void clearFixedLocation() {
        fixedLocation = null;
    }

    // The context is only kept here: a client may be built before its activity is attached.
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = currentLocation();
            if (location != null) {
                // A snapshot: listeners may unregister or stop the client from inside the call.
                for (BDAbstractLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
            if (started && option.scanSpan >= 1000) {
                mainHandler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Removing a listener that is not registered does nothing. */
    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    /** The first fix is posted to the main thread at once, the next ones every scan span. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        mainHandler.post(scan);
    }

    /** Stopping a stopped client does nothing. */
    public void stop() {
        started = false;
        mainHandler.removeCallbacks(scan);
    }

    private BDLocation currentLocation() {
        Location source = fixedLocation;
        if (source == null) {
            source = lastKnownLocation();
        }
        if (source == null) {
            return null;
        }
        LatLng point = new LatLng(source.getLatitude(), source.getLongitude());
        String type = option.coorType == null ? "gcj02" : option.coorType;
        if (type.equalsIgnoreCase("bd09ll")) {
            point = CoordTransform.gcj02ToBd09(CoordTransform.wgs84ToGcj02(point));
        } else if (!type.equalsIgnoreCase("wgs84")) {
            point = CoordTransform.wgs84ToGcj02(point);
        }
        BDLocation location = new BDLocation();
        location.setLatitude(point.latitude);
        location.setLongitude(point.longitude);
        location.setAltitude(source.getAltitude());
        return location;
    }

    /** The newest last known location of the device's providers; GPS only when the option opens it. */
    private Location lastKnownLocation() {
        if (context == null) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
                continue;
            }
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                location = null;
            }
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
