/*
 * Fetches the device's geofences from the server, rebuilds them from the JSON rows and registers
 * them when they differ from those already stored. getGeofences builds a GET URL filtered by the
 * device IMEI. Its asynchronous callback parses the reply, compares it with the application's
 * current list through GeofenceHelper, and reports through NetworkResponseListener with request
 * code 3 or onError. The request object is kept in a field so that cancel can stop it.
 */
package com.renvatro.android.smartpanicsNG.features.common.usecase;

import android.net.Uri;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Geocerca;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.helper.GeofenceHelper;
import com.renvatro.android.smartpanicsNG.networking.TokenType;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGeofencesUseCase {
    private HttpGetRequest mHttpGetRequest;
    /**
     * Callbacks read this field rather than the parameter, so a later getGeofences call routes the
     * results of a request still in flight to the newer listener.
     */
    private NetworkResponseListener mListener;

    public void getGeofences(final NetworkResponseListener mListener) {
        this.mListener = mListener;
        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String host = RenvaTroApplication.getAppServerData().getIp();
        String imei = ToolBox.getDeviceImei(RenvaTroApplication.getAppContext());
        String timeStampParam = Util.getTimeStampParam(false);
        RenvaTroApplication.getAppConfigData().getAwccUserToken();
        final ReadWriteLog logger = new ReadWriteLog();

        // The filter is a JSON array with one Imei property; for IMEI 12345 it is
        // [{"property":"Imei","value":"12345"}] before Uri.encode percent-encodes it. The limit
        // parameter asks for up to 1000 rows.
        String url = host + ":" + port + "/rest/smarttrackgeofense/"
                + "?limit=1000"
                + "&filter=" + Uri.encode("[{\"property\":\"Imei\",\"value\":\"" + imei + "\"}]")
                + timeStampParam;

        this.mHttpGetRequest = new HttpGetRequest(url, new HttpRequestListener() {
            @Override
            public void onProgressUpdated(int status) {
            }

            @Override
            public void onRequestFinished(boolean success, String responseBody) {
                ArrayList<Geocerca> geocercasList = new ArrayList<>();

                // A parse failure reports an error and leaves the stored geofences untouched.
                if (success) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        JSONArray jsonArray = jsonObject.getJSONArray("rows");
                        ToolBox.getLogDateString();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            Geocerca geocerca = new Geocerca();
                            // Rows whose parseJson returns false are dropped silently. Three rows
                            // with one rejected give a list of two, and the log line below shows
                            // 2.
                            if (geocerca.parseJson(jsonArray.getJSONObject(i))) {
                                geocercasList.add(geocerca);
                            }
                        }
                    } catch (Exception ex) {
                        logger.writeLogAndDebug("Geofence: Error - Getting remote geofences: " + ex.getMessage());
                        ex.printStackTrace();
                        if (GetGeofencesUseCase.this.mListener != null) GetGeofencesUseCase.this.mListener.onError();
                        return;
                    }
                    logger.writeLogAndDebug("Geofence: OK - Getting remote geofences: " + " " + geocercasList.size());

                    // The stored list is replaced and re-registered when the helper finds a
                    // difference or the first-configuration flag is set. Otherwise the existing
                    // geofences stay as they are.
                    if (GeofenceHelper.shouldReconfigureGeofences(RenvaTroApplication.getAppContext().getGeocercas(), geocercasList)
                            || FirstConfigSharedPreferenceRepository.isFirstConfigGeofence()) {
                        RenvaTroApplication.getAppContext().setGeocercas(geocercasList);
                        new GeofenceHelper(RenvaTroApplication.getAppContext())
                                .crearGeocercas(RenvaTroApplication.getAppContext().getGeocercas());
                    } else {
                        logger.writeLogAndDebug("Geofence: Remote geofences are already storaged: " + RenvaTroApplication.getAppContext().getGeocercas().size());
                    }

                    // Success is reported whether or not the geofences were reconfigured,
                    // including when the server returned zero rows.
                    if (GetGeofencesUseCase.this.mListener != null) GetGeofencesUseCase.this.mListener.onSuccess(3);
                } else {
                    if (GetGeofencesUseCase.this.mListener != null) GetGeofencesUseCase.this.mListener.onError();
                    logger.writeLogAndDebug("Geofence: Error - Getting remote geofences");
                }

            }
        }, TokenType.HYBRID);

        this.mHttpGetRequest.execute();
    }

    /**
     * Does nothing before getGeofences has run. Each call overwrites mHttpGetRequest, so only the
     * most recent request can be cancelled.
     */
    public void cancel() {
        if (this.mHttpGetRequest != null) {
            this.mHttpGetRequest.cancel();
        }
    }
}
