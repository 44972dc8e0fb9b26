/*
 * Static helpers for a connectivity check, a JSON filter string for data requests, and the server
 * address built from app server data.
 */
package com.renvatro.android.smartpanicsNG.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtilities {


    /**
     * Verifica la conexion a internet
     */
    public static boolean checkInternetConnection(Context context) {

        // Any exception, such as a null context or a missing network-state permission, is treated
        // as connected.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Genera el string para obtener los datos con el filtro indicado
     */
    public static String generateFilterString(HashMap<String, String> hashMap) {

        String localFilterString = "";

        // E.g. {status=open} gives [{"property":"status","value":"open"}]; an empty map gives an
        // empty string, and entries follow HashMap order, which is unspecified.
        if (hashMap.size() > 0) {
            JSONArray jArray = new JSONArray();
            for (String key : hashMap.keySet()) {
                try {
                    JSONObject jObject = new JSONObject();
                    jObject.put("property", key);
                    jObject.put("value", hashMap.get(key));
                    jArray.put(jObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON error on any entry discards the whole filter and returns an empty
                    // string.
                    return "";
                }
            }

            localFilterString = jArray.toString();
        }

        return localFilterString;

    }

    public static String getBaseUrl() {
        String IP = RenvaTroApplication.getAppServerData().getIp();

        // Joins IP and port with a colon and nothing else, e.g. IP X and port 8080 give X:8080.
        return IP + ":" + String.valueOf(RenvaTroApplication.getAppServerData().getPort());
    }
}
