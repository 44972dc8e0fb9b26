/*
 * Runs as a short-lived foreground service that re-registers the app's stored geofences and then
 * stops. On creation it shows a notification, logs the start, passes the application's geofence
 * list to GeofenceHelper and calls stopSelf. A second path builds a GoogleApiClient with Location
 * Services: a successful connection repeats the geofence registration and stops, and a failed one
 * logs and stops.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.helper.GeofenceHelper;
import com.renvatro.android.smartpanicsNG.helper.NotificationHelper;

public class RestartPlayServicesService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set only by buildGoogleApiClient; onConnected checks it for null before registering
     * geofences.
     */
    private GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate() {
        super.onCreate();
        int notificationId = 101;

        NotificationHelper notificationHelper = new NotificationHelper(this.getApplicationContext());
        String appName = this.getText(R.string.app_name).toString();
        // Startup order: the service goes to the foreground first, with id 101 (Android rejects 0)
        // and a background-channel notification, and only then does the geofence work.
        startForeground(notificationId, notificationHelper.getBackgroundNotificationChannel(appName, "").build());

        new ReadWriteLog().writeOnLog("RestartPlayServicesService onCreate");
        final GeofenceHelper mGeofenceHelper = new GeofenceHelper(this);
        mGeofenceHelper.crearGeocercas(RenvaTroApplication.getAppContext().getGeocercas());
        // Stops right after registration, so the service does not keep running.
        stopSelf();
    }

    protected synchronized void buildGoogleApiClient() {
        // Registers this service for both the connection callbacks and the failure callback, so
        // onConnected or onConnectionFailed below receives the result of connect().
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (mGoogleApiClient != null) {
            final GeofenceHelper mGeofenceHelper = new GeofenceHelper(this);
            mGeofenceHelper.crearGeocercas(RenvaTroApplication.getAppContext().getGeocercas());
        }
        // Stops whether or not registration ran.
        stopSelf();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        new ReadWriteLog().writeOnLog("Error restarting GoogleApiClient");
        // Stops after a failed connection as well.
        stopSelf();
    }

}
