/*
 * Named polygon of LatLng points with a dispersion value, mapped to Gson names. The three-argument
 * constructor fills the points from a JSON array of lat/lng objects. getGeocercaCoords creates the
 * list on first use, and clear empties it in place.
 */
package com.renvatro.android.smartpanicsNG.domain;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GeocercaDealer {

    @SerializedName("geocercaName")
    private String geocercaName = "";
    @SerializedName("geocercaDispersion")
    private int geocercaDispersion = 0;
    @SerializedName("geocercaCoords")
    private ArrayList<LatLng> geocercaCoords;

    public GeocercaDealer() {
    }

    /*
       parse info of geocerca with: geocercaName,  geocercaDispersion, geocercaCoords
       example of the coords to parse:
           [{
              "lat":25.064644472187292,
              "lng":25.064644472187292}
            ,{
              "lat":25.064644472187292,
              "lng":25.064644472187292} ...
           ]
     */

    public GeocercaDealer(String geocercaName, int geocercaDispersion, String arrayGeocerca) {
        // Invalid JSON text skips both setters below, leaving name "" and dispersion 0.
        try {
            // Null or empty text leaves the list null until getGeocercaCoords creates it.
            if (arrayGeocerca != null && !arrayGeocerca.isEmpty()) {
                this.geocercaCoords = new ArrayList<>();
                JSONArray coords = new JSONArray(arrayGeocerca);
                for (int i = 0; i < coords.length(); i++) {
                    // A missing lat or lng becomes 0. A non-object element makes optJSONObject
                    // return null, and the call then throws NullPointerException, which is not
                    // caught here.
                    this.geocercaCoords.add((new LatLng(coords.optJSONObject(i).optDouble("lat", 0), coords.optJSONObject(i).optDouble("lng", 0))));
                }
            }
            this.setGeocercaName(geocercaName);
            this.setGeocercaDispersion(geocercaDispersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getGeocercaName() {
        return geocercaName;
    }

    public void setGeocercaName(String geocercaName) {
        this.geocercaName = geocercaName;
    }

    public int getGeocercaDispersion() {
        return geocercaDispersion;
    }

    public void setGeocercaDispersion(int geocercaDispersion) {
        this.geocercaDispersion = geocercaDispersion;
    }

    /**
     * Stores the new list, so callers can add points to it in place.
     */
    public ArrayList<LatLng> getGeocercaCoords() {
        if (geocercaCoords == null) {
            geocercaCoords = new ArrayList<>();
        }
        return geocercaCoords;
    }

    public void setGeocercaCoords(ArrayList<LatLng> geocercaCoords) {
        this.geocercaCoords = geocercaCoords;
    }

    /**
     * Lists earlier returned by getGeocercaCoords are emptied too, since this clears the same
     * object.
     */
    public void clear() {
        if (this.geocercaCoords != null) {
            this.geocercaCoords.clear();
        }
        this.geocercaName = "";
        this.geocercaDispersion = 0;
    }
}
