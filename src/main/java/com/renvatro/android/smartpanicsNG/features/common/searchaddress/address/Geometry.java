package com.renvatro.android.smartpanicsNG.features.common.searchaddress.address;

import com.google.gson.annotations.SerializedName;

/**
 * The "geometry" of a Google place details result: its point and, for areas, the viewport box.
 */
public class Geometry {

    @SerializedName("location")
    private Location location;
    @SerializedName("viewport")
    private Viewport viewport;

    public Location getLocation() {
        return location;
    }

    /**
     * Null when the place is a single point.
     */
    public Viewport getViewport() {
        return viewport;
    }

    /**
     * Both coordinates are primitives, so a missing "lat" or "lng" reads as 0.0 instead of
     * failing.
     */
    public static class Location {
        @SerializedName("lat")
        private double latitude;
        @SerializedName("lng")
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    /**
     * The box of an area, given by its north-east and south-west corners; either corner may be
     * null if its key is absent.
     */
    public static class Viewport {
        @SerializedName("northeast")
        private Location northeast;
        @SerializedName("southwest")
        private Location southwest;

        public Location getNortheast() {
            return northeast;
        }

        public Location getSouthwest() {
            return southwest;
        }
    }
}
