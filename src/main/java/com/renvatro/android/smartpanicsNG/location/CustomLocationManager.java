/*
 * Singleton that answers one-shot location requests for a list of waiting delegates. A caller
 * registers through startRetrievingCurrentLocationWithDelegate, and retrieveCurrentLocation
 * answers at once from a fix read within the last 30 seconds; otherwise it subscribes to the
 * network and GPS providers and, for the first waiting delegate, arms a 20-second timeout.
 * onLocationChanged keeps the most accurate fix seen in lastLocation; a fix with accuracy of 50 or
 * less becomes lastReadLocation, is reported, and ends the subscription. notifyToDelegate cancels
 * the timeout, calls the delegates, then empties the list, so each registration gets at most one
 * answer. Without permission, without providers or without any fix before the timeout, delegates
 * receive the default (0,0) with source "OFF".
 */
package com.renvatro.android.smartpanicsNG.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CustomLocationManager implements LocationListener {

    private static final String TAG = "@-" + CustomLocationManager.class.getSimpleName();
    /**
     * Maximum age of lastReadLocation, measured from the fix's own timestamp, for it to be
     * returned without listening again.
     */
    private static final int LOCATION_EXPIRATION_TIME = 30000; //millis

    private static CustomLocationManager shareInstance;
    public static double DEFAULT_Y_COORD = 0;
    public static double DEFAULT_X_COORD = 0;

    /**
     * Most accurate fix seen during the current wait, even above the 50 cutoff; the timeout
     * reports it when no good fix arrived.
     */
    private Location lastLocation;
    /**
     * Last fix that passed the accuracy cutoff; reused while younger than
     * LOCATION_EXPIRATION_TIME.
     */
    private Location lastReadLocation;
    /**
     * Delegates waiting for the next result; emptied after every notification.
     */
    private List<LocationManagerDelegate> delegate = new ArrayList<>();
    /**
     * Opaque value from the latest start call, returned by getData; each call overwrites it.
     */
    private Object data;
    /**
     * Pending timeout for the current wait, or null when none is armed.
     */
    Timer timer;

    /**
     * Listening starts as soon as the singleton is created, so setup() already begins receiving
     * fixes.
     */
    public CustomLocationManager() {
        startLocationListeners();
    }

    /**
     * True when either the GPS or the network provider is enabled, not only GPS.
     */
    private boolean isGPSEnabled() {
        LocationManager locationManager = (LocationManager) RenvaTroApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private void startLocationListeners() {
        LocationManager locationManager = (LocationManager) RenvaTroApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);

        // Only when both fine and coarse permission are missing: nothing is registered and any
        // waiting delegates get the default position.
        if (ActivityCompat.checkSelfPermission(RenvaTroApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(RenvaTroApplication.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            notifyToDelegate(DEFAULT_Y_COORD, DEFAULT_X_COORD, 0, "OFF", 0, 0);
        }else {
            // Zero minimum time and distance, so every fix from each enabled provider reaches
            // onLocationChanged.
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            }

            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            }
        }
    }

    /**
     * Delegates receive longitude before latitude, matching the interface order. An exception from
     * one delegate ends the loop silently, and the list is still cleared afterwards.
     */
    private void notifyToDelegate(double latitude, double longitude, float accuracy, String source, float angle, float speed) {
        //cancelaremos timer cada vez que se decida notificar al delegado.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        try {
            for (LocationManagerDelegate delegado: delegate) {
                Log.d(TAG,"notifying location");
                delegado.locationManagerFinishedWithCoords(this, longitude, latitude, accuracy, source, angle, speed);
            }
        }catch(Exception e) {}

        delegate.clear();
    }

    public Object getData() {
        return data;
    }

    /**
     * Adds the delegate only if absent, stores data, then resolves at once or starts listening; a
     * result may arrive before this method returns.
     */
    public static void startRetrievingCurrentLocationWithDelegate(LocationManagerDelegate delegate, Object data) {
        CustomLocationManager currentLocationManager = CustomLocationManager.getLocationManager();
        currentLocationManager.addDelegate(delegate);
        currentLocationManager.data = data;
        currentLocationManager.retrieveCurrentLocation(true);
    }

    /**
     * Removes the delegate so it gets no result; an armed timeout keeps running.
     */
    public static void stopRetrievingCurrentLocationWithDelegate(LocationManagerDelegate delegate) {
        CustomLocationManager currentLocationManager = CustomLocationManager.getLocationManager();
        currentLocationManager.delDelegate(delegate);
    }

    private void retrieveCurrentLocation(boolean allowCached) {
        // Cached path: a fix taken at time T is reused for a request at T+25000 ms but not at
        // T+31000 ms.
        if (lastReadLocation != null && ((new Date()).getTime() - lastReadLocation.getTime()) <= LOCATION_EXPIRATION_TIME) {
            Log.i("RenvaTro", "SMLocationManager - retrieveCurrentLocation: we already have a valid coordinate.");
            notifyToDelegate(lastReadLocation.getLatitude(), lastReadLocation.getLongitude(),
                    lastReadLocation.getAccuracy(),
                    MapsUtils.codePositionSource(lastReadLocation.getProvider()),
                    lastReadLocation.getBearing(),
                    lastReadLocation.getSpeed());
            return;
        }

        if (isGPSEnabled()) {
            Log.i(TAG, "SMLocationManager - retrieveCurrentLocation: start listening to a new location.");
            // Listeners are registered again on each request because both a good fix and the
            // timeout remove them.
            startLocationListeners();
            //primera peticion inicia timer
            if(delegate.size() == 1) {
                // Clears the best-so-far fix so the timeout reports only fixes received during
                // this wait.
                lastLocation = null;
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the Timer's background thread, so the timeout work is
                        // posted to the main looper.
                        new Handler(RenvaTroApplication.getAppContext().getMainLooper()).post(new Runnable() {
                            public void run() {
                                final String date = ToolBox.getLogDateString();
                                (new ReadWriteLog()).writeOnLog("Geolocation timer expired", date.substring(0,8), date.substring(8,14), "", "", "");

                                LocationManager locationManager = (LocationManager) RenvaTroApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
                                if (ActivityCompat.checkSelfPermission(RenvaTroApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                                        ActivityCompat.checkSelfPermission(RenvaTroApplication.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                    // The permission check guards removeUpdates; the subscription
                                    // ends whether or not a fix arrived.
                                    locationManager.removeUpdates(CustomLocationManager.this);
                                }
                                if (lastLocation != null) {
                                    notifyToDelegate(lastLocation.getLatitude(), lastLocation.getLongitude(), lastLocation.getAccuracy(), lastLocation.getProvider(), lastLocation.getBearing(), lastLocation.getSpeed());
                                }
                                else{
                                    notifyToDelegate(DEFAULT_Y_COORD, DEFAULT_X_COORD, 0, "OFF", 0, 0);
                                }

                            }
                        });
                    }

                }, 20000);

            }
        } else {
            // With both providers off, the last good fix is returned regardless of age, labelled
            // "OFF".
            if (lastReadLocation != null) {
                Log.i(TAG, "SMLocationManager - retrieveCurrentLocation: return default location.");
                final Coordinate2D coords = getLastReadLocation(allowCached);
                notifyToDelegate(coords.latitude, coords.longitude, coords.accuracy, "OFF", coords.bearing, coords.speed);
            } else {
                // No providers and no fix ever read: log the failure and return the default
                // position.
                final String date = ToolBox.getLogDateString();
                (new ReadWriteLog()).writeOnLog("No se pudo obtener la ubicación", date.substring(0,8), date.substring(8,14), "", "", "");
                notifyToDelegate(DEFAULT_Y_COORD, DEFAULT_X_COORD, 0, "OFF", 0, 0);
            }
        }
    }

    /**
     * Duplicates are rejected by equals, so one delegate is notified once per result.
     */
    public void addDelegate(LocationManagerDelegate delegatePar) {
        if (!delegate.contains(delegatePar)) {
            delegate.add(delegatePar);
        }
    }

    public void delDelegate(LocationManagerDelegate delegatePar) {
        if (delegate.contains(delegatePar)) {
            delegate.remove(delegatePar);
        }
    }

    /**
     * Returns a new Coordinate2D copied from the last good fix, or the default (0,0) with zero
     * accuracy, bearing and speed.
     */
    public Coordinate2D getLastReadLocation(boolean allowCached) {
        if (lastReadLocation == null) {
            return new Coordinate2D(DEFAULT_Y_COORD, DEFAULT_X_COORD, 0, 0, 0);
        } else {
            return new Coordinate2D(lastReadLocation.getLatitude(), lastReadLocation.getLongitude(),
                    lastReadLocation.getAccuracy(),
                    lastReadLocation.getBearing(),
                    lastReadLocation.getSpeed());
        }
    }

    // Implementation of 'LocationListener' protocol

    @Override
    public void onProviderDisabled(String provider) {
        // Only logs; the same "GPS" text is written whichever provider changed.
        final String date = ToolBox.getLogDateString();
        (new ReadWriteLog()).writeOnLog("GPS disabled", date.substring(0,8), date.substring(8,14), "", "", "");
        Log.i(TAG, "SMLocationManager - GPS disabled");
    }

    @Override
    public void onProviderEnabled(String provider){
        final String date = ToolBox.getLogDateString();
        (new ReadWriteLog()).writeOnLog("GPS enabled", date.substring(0,8), date.substring(8,14), "", "", "");
        Log.i(TAG, "SMLocationManager - GPS enabled");
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.i(TAG,"SMLocationManager - onLocationChanged: provider: " + location.getProvider() +
                " - latitude: " + location.getLatitude() + " - longitude: " + location.getLongitude() +
                " - Acc: " + location.getAccuracy());

        // Keeps the fix with the smaller accuracy radius; e.g. stored 80 and new 60 replaces it,
        // new 90 does not. If either lacks accuracy, the stored one stays.
        if (lastLocation != null) {
            if (lastLocation.hasAccuracy() && location.hasAccuracy() && lastLocation.getAccuracy() > location.getAccuracy()) {
                lastLocation = location;
            }
        } else {
            lastLocation = location;
        }

        // Fixes with accuracy above 50 are kept only as best-so-far, and listening continues until
        // a better fix or the timeout. A fix without accuracy reports 0 and passes.
        if(location.getAccuracy() > 50){
            return;
        }

        lastReadLocation = location;
        // Notifying also cancels the timer; the unsubscribe that follows makes one good fix end
        // the wait.
        notifyToDelegate(lastReadLocation.getLatitude(), lastReadLocation.getLongitude(), lastReadLocation.getAccuracy(), MapsUtils.codePositionSource(lastReadLocation.getProvider()), lastReadLocation.getBearing(), lastReadLocation.getSpeed());

        LocationManager locationManager = (LocationManager) RenvaTroApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(RenvaTroApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(RenvaTroApplication.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras){

    }
    
    // Utilities

    public static Location createLocation(double lat, double longitud) {
        // Builds a bare Location tagged with the "gps" provider and only latitude and longitude
        // set.
        Location result = new Location("gps");
        result.setLatitude(lat);
        result.setLongitude(longitud);
        return result;
    }

    // Status
    public static void setup() {
        // Creating the singleton is enough to start the location listeners.
        CustomLocationManager.getLocationManager();
    };

    // Singleton

    public static CustomLocationManager getLocationManager() {
        // Created lazily on first use; later calls return the same instance and its shared
        // delegate list.
        if (shareInstance == null) {
            shareInstance = new CustomLocationManager();
        }

        return shareInstance;
    }

}
