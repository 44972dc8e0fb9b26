/*
 * Asks the Google Directions web service for a route between two stored coordinates and passes the
 * first leg's distance and duration to a DirectionsListener. execute builds the URL from the
 * coordinates and the configured key, then starts an HttpGetRequest whose callback parses the JSON
 * reply. Each reply ends in a listener call with RESULT_OK, NETWORK_ERROR or NO_DIRECTIONS_FOUND;
 * failures carry zero values and empty texts. cancel only acts after execute has created the
 * request.
 */
package com.renvatro.android.smartpanicsNG.utils;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;

import java.util.Formatter;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Directions {

    /**
     * Result codes passed as operationResult to DirectionsListener.
     */
    public static final int RESULT_OK = 0;
    public static final int NETWORK_ERROR = 1;
    public static final int NO_DIRECTIONS_FOUND = 2;

    double latitudeStart;
    double longitudeStart;

    double latitudeEnd;
    double longitudeEnd;

    HttpGetRequest request;

    private DirectionsListener listener;

    public Directions(DirectionsListener listener, double latitudeStart, double longitudeStart, double latitudeEnd, double longitudeEnd) {

        this.listener = listener;

        this.latitudeStart = latitudeStart;
        this.longitudeStart = longitudeStart;

        this.latitudeEnd = latitudeEnd;
        this.longitudeEnd = longitudeEnd;
    }

    public void cancel() {
        if (request != null) {
            request.cancel();
        }
    }

    public void execute() {

        StringBuilder urlString = new StringBuilder();
        Formatter formatter = new Formatter(urlString, Locale.US);
        // String.valueOf gives locale-independent decimals, e.g. a start of (-34.6, -58.4) becomes
        // origin=-34.6,-58.4; the key comes from the app configuration.
        String urlGoogle = "https://maps.googleapis.com/maps/api/directions/json?&key=" + RenvaTroApplication.getAppConfigData().getGoogleKey() + "&origin=".concat(String.valueOf(latitudeStart))
                .concat(",").concat(String.valueOf(longitudeStart)).concat("&destination=").concat(String.valueOf(latitudeEnd))
                .concat(",").concat(String.valueOf(longitudeEnd));
        // The formatter writes the assembled URL into urlString with Locale.US, and that buffer is
        // what the request receives.
        formatter.format(urlGoogle);

        request = new HttpGetRequest(urlString.toString(), null, new HttpRequestListener() {
            @Override
            public void onProgressUpdated(int progress) {

            }

            @Override
            public void onRequestFinished(boolean operationSuccess, String response) {
                // A transport failure reports NETWORK_ERROR with zeroed distance and duration and
                // skips parsing.
                if (!operationSuccess) {
                    // Hubo un error
                    if (listener != null) {
                        listener.onDirectionsAsyncTaskFinished(NETWORK_ERROR, 0, "", 0, "");
                    }
                    return;
                }

                try {
                    JSONObject jRoot = new JSONObject(response);
                    // Only a status of exactly OK with at least one route counts as success; any
                    // other status falls through to NO_DIRECTIONS_FOUND.
                    if (jRoot.getString("status").compareTo("OK") == 0) {
                        JSONArray jRoutes = jRoot.getJSONArray("routes");
                        if (jRoutes != null && jRoutes.length() > 0) {
                            // Only the first leg of the first route is read, so a multi-leg route
                            // reports just that leg; value is numeric and text is the display
                            // string from the reply.
                            JSONObject jDistance = jRoutes.getJSONObject(0).getJSONArray("legs").getJSONObject(0).getJSONObject("distance");
                            JSONObject jDuration = jRoutes.getJSONObject(0).getJSONArray("legs").getJSONObject(0).getJSONObject("duration");

                            // Enviar resultados
                            if (listener != null) {
                                // The listener field is read when the reply arrives, so
                                // setListener before then redirects the result or, with null,
                                // silences it.
                                listener.onDirectionsAsyncTaskFinished(RESULT_OK, jDistance.getLong("value"), jDistance.getString("text"), jDuration.getLong("value"), jDuration.getString("text"));
                            }
                            return;
                        }
                    }
                    // Hubo un error
                    if (listener != null) {
                        listener.onDirectionsAsyncTaskFinished(NO_DIRECTIONS_FOUND, 0, "", 0, "");
                    }
                } catch (Exception e) {
                    // Hubo un error
                    if (listener != null) {
                        // Malformed JSON or missing keys end here and are reported like an empty
                        // result.
                        listener.onDirectionsAsyncTaskFinished(NO_DIRECTIONS_FOUND, 0, "", 0, "");
                    }
                }
            }
        });

        request.execute();
    }

    public DirectionsListener getListener() {
        return listener;
    }

    public void setListener(DirectionsListener listener) {
        this.listener = listener;
    }
}
