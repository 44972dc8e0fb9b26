/*
 * Manages records of the p_SpRemoteBtn REST resource on a server chosen by the caller's address
 * and port: two lookups by filter, a create, an update and a delete. Each record carries the
 * fields Name, srb_action, srb_button_uuid and srb_spimei. Each public method first copies its
 * arguments into instance fields, then builds a URL from address, port, resource path and Util's
 * timestamp parameter. It then sends the request with the current user token from the application
 * config, and reports through the caller's ServiceFinishedListener. The fields are shared, so each
 * call overwrites what the previous one stored.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.service;

import android.net.Uri;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.networking.http.HttpDeleteRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpPostStringRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpPutStringRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.service.ServiceFinishedListener;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.util.Formatter;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ButtonActionImpl implements ButtonActionService {

    /**
     * Shared by both lookup methods, so a later lookup replaces the reference held for an earlier
     * one.
     */
    private HttpGetRequest mHttpGetRequest;
    private HttpDeleteRequest mHttpDeleteRequest;
    /**
     * Listener of the most recent update call, replaced on every call to
     * updateActionConfiguration.
     */
    private HttpRequestListener putRequest;
    /**
     * Listener of the most recent create call, replaced on every call to
     * setActionFirstTimeConfiguration.
     */
    private HttpRequestListener postRequest;
    private String ip;
    private int port;
    private String protocol;
    private String id;
    private String name;
    private String action;
    private String uuid;
    private String imei;

    @Override
    public void getActionByImei(final ServiceFinishedListener listener, String dirIP, int port, String actionImei, String protocol) {
        this.ip = dirIP;
        this.imei = actionImei;
        this.protocol = protocol;
        this.port = port;
        StringBuilder url = new StringBuilder();
        // The Formatter writes into the same StringBuilder, so the later appends extend the text
        // it produced.
        Formatter fmt = new Formatter(url, Locale.US);
        JSONObject filter = null;
        try {
            filter = new JSONObject();
            filter.put("property", "srb_spimei");
            filter.put("value", actionImei);
            // Spaces are stripped from the address and it is lower-cased here, whereas the create,
            // update and delete methods use dirIP as given.
            fmt.format(ip.replace(" ", "").toLowerCase(Locale.US) + ":" + this.port + "/rest/p_SpRemoteBtn/?filter=");
            // The filter is sent as URI-encoded JSON; for IMEI "123" the text
            // {"property":"srb_spimei","value":"123"} is encoded and placed after "?filter=".
            url.append(Uri.encode(filter.toString()));
            url.append(Util.getTimeStampParam(false));

        } catch (Exception e) {
            // Any failure while building the URL ends the call here with error(), before a request
            // is created.
            listener.error();
            return;
        }

        Log.i("PANIC_BUTTON_ACTION_SET", url.toString());

        // The token is read at call time, so each request carries whatever token the config holds
        // at that moment.
        String CurrentToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        mHttpGetRequest = new HttpGetRequest(url.toString(),
                CurrentToken,
                new HttpRequestListener() {
                    @Override
                    public void onProgressUpdated(int percent) {
                    }

                    @Override
                    public void onRequestFinished(boolean success, String result) {
                        if (success) {
                            Log.d("RenvaTro", result);
                            try {
                                JSONObject resp = new JSONObject(result);
                                boolean is_success = resp.getBoolean("success");
                                // When the server answers with success=false, or the HTTP call
                                // itself fails, the caller gets error().
                                if (is_success) {
                                    if (listener != null) {
                                        listener.finished(result);
                                    }
                                } else if (listener != null) {
                                    listener.error();
                                }
                            } catch (JSONException e) {
                                // A body that is not JSON, or has no boolean "success", also
                                // reaches error().
                                Log.d("Error parsing btaction", e.getMessage() == null ? "" : e.getMessage());
                                if(listener!=null){
                                    listener.error();
                                }
                                e.printStackTrace();
                            }

                        } else if (listener != null) {
                            listener.error();
                        }
                    }
                });

        mHttpGetRequest.execute();
    }

    @Override
    public void forgetAction(final ServiceFinishedListener listener, String dirIP, int port, String protocol, String actionId) {

        this.ip = dirIP;
        this.port = port;
        this.protocol = protocol;
        this.id = actionId;

        String url = "/rest/p_SpRemoteBtn/" + id;
        // With port 8080 and id "42" this yields "<dirIP>:8080/rest/p_SpRemoteBtn/42", and the
        // timestamp parameter is appended next.
        url = ip + ":" + port + url;
        url = url + Util.getTimeStampParam(true);

        String CurrentToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        mHttpDeleteRequest = new HttpDeleteRequest(
                url,
                CurrentToken,
                new HttpRequestListener() {
                    @Override
                    public void onProgressUpdated(int percent) {

                    }

                    @Override
                    public void onRequestFinished(boolean success, String result) {
                        // The outcome is passed on whether or not the request succeeded, so the
                        // caller decides from the boolean.
                        listener.finished(success);
                    }
                }
        );
        mHttpDeleteRequest.execute();
    }

    @Override
    public void updateActionConfiguration(final ServiceFinishedListener listener, String dirIP, int port, String actionId, String name, String action, String uuid, String imei, String protocol) {
        this.id = actionId;
        this.ip = dirIP;
        this.port = port;
        this.name = name;
        this.action = action;
        this.uuid = uuid;
        this.imei = imei;
        this.protocol = protocol;

        String url = "/rest/p_SpRemoteBtn/" + id;
        url = ip + ":" + port + url;
        url = url + Util.getTimeStampParam(true);

        String CurrentToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        // JSONObject.quote escapes and wraps each value in quotes. String.valueOf turns a null
        // argument into the text "null", so a missing value is sent as the string "null" rather
        // than as JSON null.
        String postjson = "{" + "\"Name\":" + JSONObject.quote(String.valueOf(name)) + ", " + "\"srb_action\":" + JSONObject.quote(String.valueOf(action)) + ", " + "\"srb_button_uuid\":" + JSONObject.quote(String.valueOf(uuid)) + ", " + "\"srb_spimei\":" + JSONObject.quote(String.valueOf(imei)) + "}";
        putRequest = new HttpRequestListener() {
            @Override
            public void onProgressUpdated(int percent) {

            }

            @Override
            public void onRequestFinished(boolean success, String result) {
                if (success) {
                    try {
                        JSONObject resp = new JSONObject(result);
                        // The parsed Id is not used further; the parse only decides whether the
                        // catch branch runs, which happens when the body is not JSON or has no
                        // "Id".
                        String id = resp.getString("Id");
                        if(listener!=null){
                            listener.finished(result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(listener!=null){
                            listener.finished(result);
                        }
                    }
                } else {
                    if(listener!=null){
                        listener.finished(result);
                    }
                }

            }
        };
        HttpPutStringRequest request = new HttpPutStringRequest(url, "application/json;charset=UTF-8", postjson, CurrentToken, putRequest);
        request.execute();
    }

    @Override
    public void setActionFirstTimeConfiguration(final ServiceFinishedListener listener, String dirIP, int port, String name, String action, String uuid, String imei, String protocol) {

        this.ip = dirIP;
        this.port = port;
        this.name = name;
        this.action = action;
        this.uuid = uuid;
        this.imei = imei;
        this.protocol = protocol;

        String url = "/rest/p_SpRemoteBtn/";
        url = ip + ":" + port + url;
        url = url + Util.getTimeStampParam(true);

        String CurrentToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        // Built the same way as the update body, with the same handling of null values.
        String postjson = "{" + "\"Name\":" + JSONObject.quote(String.valueOf(name)) + ", " + "\"srb_action\":" + JSONObject.quote(String.valueOf(action)) + ", " + "\"srb_button_uuid\":" + JSONObject.quote(String.valueOf(uuid)) + ", " + "\"srb_spimei\":" + JSONObject.quote(String.valueOf(imei)) + "}";
        postRequest = new HttpRequestListener() {
            @Override
            public void onProgressUpdated(int percent) {

            }

            @Override
            public void onRequestFinished(boolean success, String result) {
                if (success) {
                    try {
                        // The parse result is not used, and both the success path and the catch
                        // path hand the same body to finished(result).
                        JSONObject resp = new JSONObject(result);
                        if(listener!=null){
                            listener.finished(result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(listener!=null){
                            listener.finished(result);
                        }
                    }
                } else {
                    if(listener!=null){
                        listener.finished(result);
                    }
                }
            }
        };
        HttpPostStringRequest request = new HttpPostStringRequest(url, "application/json;charset=UTF-8", postjson, CurrentToken, postRequest);
        request.execute();
    }

    @Override
    public void getButtonAssociation(final ServiceFinishedListener listener, String dirIP, int port, String uuidBtn, String protocol) {
        this.ip = dirIP;
        this.uuid = uuidBtn;
        this.protocol = protocol;
        this.port = port;
        StringBuilder url = new StringBuilder();
        Formatter fmt = new Formatter(url, Locale.US);
        JSONObject filter = null;
        try {
            filter = new JSONObject();
            filter.put("property", "srb_button_uuid");
            // Reads the uuid field, which the line above just set from uuidBtn.
            filter.put("value", uuid);
            fmt.format(ip.replace(" ", "").toLowerCase(Locale.US) + ":" + this.port + "/rest/p_SpRemoteBtn/?filter=");
            url.append(Uri.encode(filter.toString()));
            // Appended after the encoded filter, so the timestamp parameter follows the filter
            // value in the query string.
            url.append(Util.getTimeStampParam(false));

        } catch (Exception e) {
            listener.error();
            return;
        }

        Log.i("PANIC_BTN_CHECK_ASSOC", url.toString());

        String CurrentToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        mHttpGetRequest = new HttpGetRequest(url.toString(),
                CurrentToken,
                new HttpRequestListener() {
                    @Override
                    public void onProgressUpdated(int percent) {
                    }

                    @Override
                    public void onRequestFinished(boolean success, String result) {
                        if (success) {
                            Log.d("RenvaTro", result);
                            try {
                                // Only the top-level "success" flag is checked, so the matched
                                // records themselves are left in the body for the caller to read.
                                JSONObject resp = new JSONObject(result);
                                boolean is_success = resp.getBoolean("success");
                                // As with the IMEI lookup, success=false or a failed request
                                // ends in error().
                                if (is_success) {
                                    if (listener != null) {
                                        listener.finished(result);
                                    }
                                } else if (listener != null) {
                                    listener.error();
                                }
                            } catch (JSONException e) {
                                Log.d("Error parsing btaction", e.getMessage() == null ? "" : e.getMessage());
                                if(listener!=null){
                                    listener.error();
                                }
                                e.printStackTrace();
                            }

                        } else if (listener != null) {
                            listener.error();
                        }
                    }
                });

        // The new request replaces mHttpGetRequest, including one that an earlier getActionByImei
        // call may have set.
        mHttpGetRequest.execute();

    }

    @Override
    public void cancel() {
    }
}
