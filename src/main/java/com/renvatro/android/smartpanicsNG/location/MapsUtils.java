/*
 * Geofence helpers built on the maps utility PolyUtil. checkValidPosition gives a point's signed
 * distance to a polygon's border, positive inside and negative outside. isValidLocation applies it
 * to the application's geofence together with a fix's accuracy radius to grade a position "V" or
 * "I". codePositionSource maps Android provider names to short source codes.
 */
package com.renvatro.android.smartpanicsNG.location;

import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.util.ArrayList;

public class MapsUtils {
    public static float checkValidPosition(final LatLng point, final ArrayList<LatLng> geocerca) {
        //Report if point is inside a polygon.
        boolean insidePolygon = PolyUtil.containsLocation(point, geocerca, false);

        //Find distance to keep the nearest point to the border line.
        double distanceToLine = Double.MAX_VALUE;
        // Walks every edge, including the closing edge from the last vertex back to the first;
        // with 4 vertices the edges are 0-1, 1-2, 2-3 and 3-0, and the smallest distance is kept.
        // An empty list leaves the distance at Double.MAX_VALUE.
        for (int i = 0; i < geocerca.size(); i++) {
            double temp;
            if (i == geocerca.size() - 1) {
                temp = PolyUtil.distanceToLine(point,geocerca.get(i),geocerca.get(0));
            } else {
                temp = PolyUtil.distanceToLine(point,geocerca.get(i),geocerca.get(i+1));
            }
            if (i == 0 || temp < distanceToLine) {
                distanceToLine = temp;
            }
        }
        Log.d("MapsUtils","DistanceToLine is : "+(float)distanceToLine);
        // The sign encodes the side: e.g. 12 metres from the border is 12 inside and -12 outside.
        return insidePolygon ? (float)distanceToLine : (float)-distanceToLine;
    }

    public static String isValidLocation(final double latitud, final double longitud, final float accuracy) {
        float distance;

        distance = MapsUtils.checkValidPosition(new LatLng(latitud, longitud), RenvaTroApplication.getGeocercaDealer().getGeocercaCoords());

        Log.d("MapsUtils","Distance: " + distance + " - accuracy" + accuracy);
        // Ratio of border distance to accuracy radius; e.g. 40 m inside with accuracy 20 gives 2.0
        // ("V"), 10 m inside with accuracy 20 gives 0.5 ("I"), and any outside point is "I".
        final float inAccuracy = (distance / accuracy);
        Log.d("MapsUtils","Distance/accuracy: " + inAccuracy);
        if (distance > 0) {
            if(accuracy <= 0){ //Accuracy could be 0 if it's not reported.
                return "V";
            }
            if (inAccuracy > 0.80F) { //The distance to the nearest gate line has to be greater than 80% of the accuracy radius.
                return "V";
            }
        }
        return "I";
    }

    public static String codePositionSource(String provider) {
        // A null provider yields "OFF"; the passive provider maps to "FUSE", and any other name
        // also yields "OFF".
        if(provider == null) return "OFF";
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            return "GPS";
        } else
        if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
            return "NET";
        } else
        if (provider.equals(LocationManager.PASSIVE_PROVIDER)) {
            return "FUSE";
        }

        return "OFF";
    }
}
