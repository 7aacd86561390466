// Stand-in for the Baidu map SDK: the smallest latitude/longitude box around the points given to its Builder.
package com.baidu.mapapi.model;

public class LatLngBounds {

    /** South-west and north-east corners; both null for a builder that was given no point. */
    public final LatLng southwest;
    public final LatLng northeast;

    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /** Centre of the box, or null for an empty box. */
    public LatLng getCenter() {
        if (southwest == null) {
            return null;
        }
        return new LatLng((southwest.latitude + northeast.latitude) / 2,
                (southwest.longitude + northeast.longitude) / 2);
    }

    public static final class Builder {

        private double south;
        private double north;
        private double west;
        private double east;
        private boolean empty = true;

        public Builder() {
        }

        public Builder include(LatLng point) {
            if (point == null) {
                return this;
            }
            if (empty) {
                south = north = point.latitude;
                west = east = point.longitude;
                empty = false;
            } else {
                south = Math.min(south, point.latitude);
                north = Math.max(north, point.latitude);
                west = Math.min(west, point.longitude);
                east = Math.max(east, point.longitude);
            }
            return this;
        }

        public LatLngBounds build() {
            if (empty) {
                return new LatLngBounds(null, null);
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
