/*
 * Base activity that sends queued SMS messages while it is in the foreground, connects a Google
 * API client for location services, and loads this device's geofences from the server. On resume
 * it sends the next queued SMS, then registers a receiver that sends another whenever one is
 * queued; pause unregisters it and sets `isPaused`, which the receiver also checks. Failed Google
 * API connections either start the library's resolution activity or show its error dialog, and
 * `mResolvingError` blocks a second attempt until `onActivityResult` or the dialog's dismissal
 * clears it. The geofence download parses the server rows, stores them in the app context, and
 * registers them through a `GeofenceHelper` that is kept for later removal.
 */
package com.renvatro.android.smartpanicsNG.features.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Geocerca;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.helper.GeofenceHelper;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SmsQueue;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses must supply `findAndInitViews`; the Google API client exists only after
 * `buildGoogleApiClient` has run.
 */
public abstract class RenvaTroActivity extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "@-" + RenvaTroActivity.class.getSimpleName();
    /**
     * Request code shared by `startResolutionForResult` and the error dialog, so that
     * `onActivityResult` can tell when a resolution attempt has ended.
     */
    private static final int REQUEST_RESOLVE_ERROR = 8888;
    protected GoogleApiClient mGoogleApiClient;
    /**
     * True while a resolution activity or error dialog is pending; `onConnectionFailed` ignores
     * further failures until it is cleared.
     */
    private boolean mResolvingError = false;
    /**
     * False between `onResume` and `onPause`; the SMS receiver reads it before sending.
     */
    protected boolean isPaused;


    /**
     * Stays null until `getGeofences` has registered geofences, so `unregisterGeofences` does
     * nothing before that.
     */
    private GeofenceHelper helper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sends any SMS that was queued while no activity was in the foreground, then listens for
        // messages added later.
        if (RenvaTroApplication.getAppContext().getSmsQueue().getQueueSize() > 0)
            RenvaTroApplication.getAppContext().getSmsQueue().sendNextSms(this);
        // Paired with the unregister call in `onPause`, so the receiver is only active while the
        // activity is visible.
        registerReceiver(smsAddedReceiver, new IntentFilter(SmsQueue.FILTER_ADD_SMS_TO_QUEUE));
        isPaused = false;
    }


    @Override
    protected void onPause() {
        super.onPause();

        isPaused = true;

        // `unregisterReceiver` throws when the receiver is not registered; catching it lets
        // `onPause` still clear the current view context.
        try {

            unregisterReceiver(smsAddedReceiver);

        }catch (Exception e){
            e.printStackTrace();
        }

        // Clears the context only if it still points at this activity, so a reference already set
        // by another activity is not overwritten.
        if (RenvaTroApplication.getAppContext().getCurrentViewContext() == this) {
            RenvaTroApplication.getAppContext().setCurrentViewContext(null);
        }
    }

    @Override
    protected void onDestroy() {
        // The client is null unless `buildGoogleApiClient` was called.
        if(mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
        super.onDestroy();
    }


    public boolean isPaused() {
        return isPaused;
    }

    @Override
    protected abstract void findAndInitViews();

    @Override
    protected synchronized void buildGoogleApiClient() {
        // `connect()` is asynchronous; its outcome arrives in `onConnected` or in
        // `onConnectionFailed`.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();

    }

    @Override
    public void onConnected(Bundle connectionHint) {


    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    protected void onStart() {
        super.onStart();


    }

    @Override
    protected void onStop() {

        super.onStop();
    }


    /**
     * Obtiene la geocercas del servidor
     */
    @Override
    protected void getGeofences() {

        int puerto = RenvaTroApplication.getAppServerData().getPort();
        String strPuerto = String.valueOf(puerto);
        // For example, port 8080 gives ip + ":8080/rest/smarttrackgeofense/?limit=1000&filter="
        // followed by the percent-encoded JSON array that filters on this device's IMEI.
        String url = RenvaTroApplication.getAppServerData().getIp() + ":" + strPuerto + "/rest/smarttrackgeofense/" +
                "?limit=1000&filter=" + Uri.encode("[{\"property\":\"Imei\",\"value\":\"" + ToolBox.getDeviceImei(this) + "\"}]");
        // Appends the timestamp parameter produced by `Util`.
        url += Util.getTimeStampParam(false);

        String token =  RenvaTroApplication.getAppConfigData().getAwccUserToken();

        // SERVICIO PARA IR A BUSCAR LAS GEOCERCAS DEL SERVIDOR
        HttpGetRequest request = new HttpGetRequest(url, token, new HttpRequestListener() {
            @Override
            public void onProgressUpdated(int data) {

            }

            @Override
            public void onRequestFinished(boolean result, String message) {

                // Starts empty on every response; a parse failure part-way leaves the stored
                // geofences untouched.
                final ArrayList<Geocerca> geofences = new ArrayList<>();

                if (result) {

                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        // A response without a "rows" array throws into the catch below, which
                        // returns and leaves the stored geofences unchanged.
                        JSONArray jsonArray = jsonObject.getJSONArray("rows");

                        ToolBox.getLogDateString();

                        for (int i = 0; i < jsonArray.length(); i++) {

                            Geocerca gf = new Geocerca();
                            // Rows for which `parseJson` returns false are skipped rather than
                            // stopping the loop.
                            boolean resultValid = gf.parseJson(jsonArray.getJSONObject(i));

                            if(resultValid){
                                geofences.add(gf);
                            }
                        }




                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    // Reached only when parsing completed; dropped entries may make the count
                    // lower than the rows the server sent.
                    writeLogAndDebug("Geofence: OK - Getting remote geofences:  " + geofences.size());

                    SharedPreferences sharedPreferences = getSharedPreferences("CONFIG", MODE_PRIVATE);
                    // SI SON IGUALES NO CONTINUAMOS LA EJECUCION
                    if (!GeofenceHelper.shouldReconfigureGeofences(RenvaTroApplication.getAppContext().getGeocercas(), geofences) && !sharedPreferences.getBoolean("CONFIGURE_GEOFENCE", false)) {
                        writeLogAndDebug("Geofence: Remote geofences are already storaged: " + RenvaTroApplication.getAppContext().getGeocercas().size());
                        return;
                    }


                    // SE GUARDA LA LISTA DE GEOCERCAS OBTENIDAS DEL SERVIDOR EN LA CLASE APPCONTEXT DE LA APLICACION PARA TENERLA DISPONIBLE EN CUALQUIER CLASE
                    RenvaTroApplication.getAppContext().setGeocercas(geofences);

                    // CREAR GEOCERCAS
                    helper = new GeofenceHelper(RenvaTroActivity.this);
                    helper.crearGeocercas(RenvaTroApplication.getAppContext().getGeocercas());

                } else {
                    // A failed request shows the `login_error` string and leaves the stored
                    // geofences as they were.
                    Toast.makeText(RenvaTroActivity.this, getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();

                    writeLogAndDebug("Geofence: Error - Getting remote geofences");
                }
            }
        });
        request.execute();


    }

    @Override
    public void unregisterGeofences() {
        // borrar geocercas si habian
        if (null != helper) {
            helper.borrarGeocercas();
        }
    }


    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Error while connecting. Try to resolve using the pending intent returned.
        if (mResolvingError) {
            // Already attempting to resolve an error.
            return;
        } else if (result.hasResolution()) {
            try {
                // The flag is set before launching, so failures that arrive while the resolution
                // screen is open are ignored; its result returns through `onActivityResult` with
                // `REQUEST_RESOLVE_ERROR`.
                mResolvingError = true;
                result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
            } catch (IntentSender.SendIntentException e) {
                // There was an error with the resolution intent. Try again.
                mGoogleApiClient.connect();
            }
        } else {

            // When there is no resolution, the library's error dialog is shown instead; dismissing
            // it clears the flag so a later failure can be handled again.
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, REQUEST_RESOLVE_ERROR);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mResolvingError = false;
                }
            });
            dialog.show();
            mResolvingError = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "RequestCode:" + requestCode);
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            // The flag is cleared whatever the result code, but reconnection happens only on
            // `RESULT_OK`, and only if the client is neither connected nor connecting.
            mResolvingError = false;
            if (resultCode == RESULT_OK) {
                // Make sure the app is not already connected or attempting to connect
                if (!mGoogleApiClient.isConnecting() &&
                        !mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                }
            }
        }
    }

    public void writeLogAndDebug(String message) {
        // Delegates to the two-argument overload with the tag "Geofence".
        writeLogAndDebug("Geofence", message);

        new ReadWriteLog().writeOnLog(message);
    }

    public void writeLogAndDebug(String tag, String message) {
        // Writes the message to the `ReadWriteLog` file and to Logcat at info level under the
        // given tag.
        new ReadWriteLog().writeOnLog(message);
        Log.i(tag, message);
    }

    /**
     * Receives the `SmsQueue.FILTER_ADD_SMS_TO_QUEUE` broadcast; it is registered only from
     * `onResume` until `onPause`.
     */
    private BroadcastReceiver smsAddedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "smsAdded");
            // Guards the window in which a broadcast is delivered after `isPaused` was set but
            // before unregistration.
            if (!isPaused) {
                if (RenvaTroApplication.getAppContext().getSmsQueue().getQueueSize() > 0)
                    RenvaTroApplication.getAppContext().getSmsQueue().sendNextSms(RenvaTroActivity.this);

            }
        }
    };


}
