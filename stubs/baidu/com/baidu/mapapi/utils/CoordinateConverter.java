// Stand-in for the Baidu map SDK: converts a point from GPS (WGS-84) or COMMON (GCJ-02) to BD09LL, or from BD09LL to GCJ-02.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {

    /** The system of the point given to coord(). */
    public enum CoordType {
        /** WGS-84, as a GPS receiver gives it; converted to BD09LL. */
        GPS,
        /** GCJ-02, the common system of Chinese maps; converted to BD09LL. */
        COMMON,
        /** BD09LL, the map's own system; converted to GCJ-02. */
        BD09LL
    }

    private CoordType from;
    private LatLng coord;

    public CoordinateConverter() {
    }

    public CoordinateConverter from(CoordType type) {
        from = type;
        return this;
    }

    public CoordinateConverter coord(LatLng point) {
        coord = point;
        return this;
    }

    /** The converted point; null when no point or source system was set. */
    public LatLng convert() {
        if (coord == null || from == null) {
            return null;
        }
        switch (from) {
            case GPS:
                return CoordTransform.gcj02ToBd09(CoordTransform.wgs84ToGcj02(coord));
            case COMMON:
                return CoordTransform.gcj02ToBd09(coord);
            case BD09LL:
                return CoordTransform.bd09ToGcj02(coord);
            default:
                return null;
        }
    }
}
