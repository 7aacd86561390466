// Stand-in for the Baidu map SDK: a marker on the map (icon, position, extra bundle).
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    private final BitmapDescriptor icon;
    private final LatLng position;
    private final Bundle extraInfo;

    Marker(BitmapDescriptor icon, LatLng position, Bundle extraInfo) {
        this.icon = icon;
        this.position = position;
        this.extraInfo = extraInfo;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
