// Stand-in for the Baidu map SDK: where the map looks (centre in BD09LL) and its zoom level.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

    /** Zoom range of the map. */
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 21f;

    /** A new map looks at the centre of Beijing at zoom 12. */
    static final MapStatus DEFAULT = new MapStatus(new LatLng(39.915, 116.404), 12f);

    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
