// Stand-in for the Baidu map SDK: a change of the map status (new centre, zoom, or a box to fit), made by MapStatusUpdateFactory.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

    /** null keeps the centre. */
    private final LatLng target;
    /** NaN keeps the zoom. */
    private final float zoom;
    /** Non-null for a box to fit. */
    private final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    /** The status after this change, for a map view of the given size in pixels. */
    MapStatus applyTo(MapStatus current, int widthPx, int heightPx) {
        if (bounds != null) {
            if (bounds.southwest == null) {
                return current;
            }
            return new MapStatus(bounds.getCenter(), fitZoom(current.zoom, widthPx, heightPx));
        }
        return new MapStatus(target != null ? target : current.target,
                Float.isNaN(zoom) ? current.zoom : zoom);
    }

    /**
     * The largest zoom at which the box fits the view. At zoom z one pixel spans about
     * 2^(18 - z) metres. With no view size or a box of one point the zoom stays.
     */
    private float fitZoom(float currentZoom, int widthPx, int heightPx) {
        double midLat = Math.toRadians((bounds.southwest.latitude + bounds.northeast.latitude) / 2);
        double widthM = (bounds.northeast.longitude - bounds.southwest.longitude) * 111320.0 * Math.cos(midLat);
        double heightM = (bounds.northeast.latitude - bounds.southwest.latitude) * 110540.0;
        if (widthPx <= 0 || heightPx <= 0 || (widthM <= 0 && heightM <= 0)) {
            return currentZoom;
        }
        double metresPerPixel = Math.max(widthM / widthPx, heightM / heightPx);
        return (float) Math.floor(18 - Math.log(metresPerPixel) / Math.log(2));
    }
}
