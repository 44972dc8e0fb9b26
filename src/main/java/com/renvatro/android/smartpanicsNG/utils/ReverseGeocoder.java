/*
 * Builds a geocoding request URL from the stored latitude and longitude plus the app's configured
 * key, sends it with HttpGetRequest, and reports the outcome to the listener when the request
 * finishes. The callback parses the JSON reply. A status of "OK" with at least one result yields
 * that result's formatted_address. An "OK" reply with no results, or any other status, yields
 * "N/A1". A transport failure or a parsing exception yields "N/A2".
 */
package com.renvatro.android.smartpanicsNG.utils;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;

import java.util.Formatter;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Looks up the address of a latitude/longitude pair through Google's geocoding API.
 */
public class ReverseGeocoder {
    private ReverseGeocoderListener listener;
    String latitude, longitude;
    HttpGetRequest request;

    public ReverseGeocoder(ReverseGeocoderListener listener, String latitude, String longitude) {
        this.listener = listener;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Does nothing before execute() has been called, because request is only assigned there.
     */
    public void cancel() {
        if (request != null) {
            request.cancel();
        }
    }

    public void execute() {

        StringBuilder urlString = new StringBuilder();

        // Google API key
        String key = RenvaTroApplication.getAppConfigData().getGoogleKey();

        Formatter formatter = new Formatter(urlString, Locale.US);
        formatter.format(
                "https://maps.googleapis.com/maps/api/geocode/json?sensor=false&key=" + key + "&latlng=" +
                        latitude.concat(",")
                                .concat(longitude));

        // The request is kept in the field so cancel() can reach it. Calling execute() again
        // replaces the reference, so cancel() can then only stop the newest request.
        request = new HttpGetRequest(urlString.toString(), null, new HttpRequestListener() {
            @Override
            public void onProgressUpdated(int progress) {
            }

            @Override
            public void onRequestFinished(boolean success, String result) {
                if (!success) {
                    // The listener is read when the callback fires, so setListener(null) before
                    // completion means no result is delivered.
                    if (listener != null) {
                        listener.onReverseGeocoderAsyncTaskFinished("N/A2");
                    }
                    return;
                }

                JSONObject jObject;

                String address = "N/A";

                try {
                    jObject = new JSONObject(result);

                    // The match is exact and case-sensitive, so any other status, such as
                    // "ZERO_RESULTS", goes to the "N/A1" branch.
                    if (jObject.getString("status").compareTo("OK") == 0) {
                        JSONArray jArray = jObject.getJSONArray("results");
                        if (jArray != null && jArray.length() > 0) {
                            // Only the first result is used. If it has no formatted_address, the
                            // default "N/A" is delivered instead of "N/A1".
                            JSONObject oneObject = jArray.getJSONObject(0);

                            // Pulling items from the array
                            address = oneObject.optString("formatted_address", address);
                        } else {
                            if (listener != null) {
                                listener.onReverseGeocoderAsyncTaskFinished("N/A1");
                            }
                            return;
                        }
                    } else {
                        if (listener != null) {
                            listener.onReverseGeocoderAsyncTaskFinished("N/A1");
                        }
                        return;
                    }

                    if (listener != null) {
                        listener.onReverseGeocoderAsyncTaskFinished(address);
                    }
                } catch (Exception e) {
                    // A missing "status" or "results" key makes getString or getJSONArray throw,
                    // so malformed replies also end here with "N/A2".
                    if (listener != null) {
                        listener.onReverseGeocoderAsyncTaskFinished("N/A2");
                    }
                    return;
                }
            }
        });

        request.execute();
    }

    public ReverseGeocoderListener getListener() {
        return listener;
    }

    public void setListener(ReverseGeocoderListener listener) {
        this.listener = listener;
    }
}
