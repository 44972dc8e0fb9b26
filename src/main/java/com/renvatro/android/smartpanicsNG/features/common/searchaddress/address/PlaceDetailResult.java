package com.renvatro.android.smartpanicsNG.features.common.searchaddress.address;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the Google place details call (place/details/json); only the geometry is read.
 */
public class PlaceDetailResult {

    @SerializedName("result")
    private Result result;

    /**
     * Null when the answer carries no "result" key, so check it before reading the geometry.
     */
    public Result getResult() {
        return result;
    }

    public static class Result {
        @SerializedName("geometry")
        private Geometry geometry;

        public Geometry getGeometry() {
            return geometry;
        }
    }
}
