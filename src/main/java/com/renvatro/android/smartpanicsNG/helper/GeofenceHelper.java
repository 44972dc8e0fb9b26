/*
 * Keeps the device's registered geofences in line with a list of Geocerca records through the Play
 * services geofencing client. shouldReconfigureGeofences compares an old and a new list to decide
 * whether registration must be redone. crearGeocercas first removes every geofence tied to the
 * GeofenceService PendingIntent and, once that completes, registers the enabled records;
 * borrarGeocercas only removes them. Completion callbacks record the outcome in the
 * CONFIGURE_GEOFENCE flag of the CONFIG shared preferences, false on success and true on failure.
 * Each step is written both to the app log and to logcat.
 */
package com.renvatro.android.smartpanicsNG.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.renvatro.android.smartpanicsNG.domain.Geocerca;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.service.impl.GeofenceService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;

import java.util.ArrayList;

public class GeofenceHelper {
    private static final String TAG = "@_GeofenceHelper";

    Context mContext;
    GeofencingClient mGeofencingClient;

    public GeofenceHelper(Context base) {
        mContext = base;
        mGeofencingClient = LocationServices.getGeofencingClient(base);
    }

    /**
     * Returns false only when both lists have the same size and every new entry has an old entry
     * with the same id whose enabled flag, type, coordinates, name and radius match. Matching runs
     * only from new to old, so with duplicate ids a new list [A, A] against [A, B] returns false.
     */
    public static boolean shouldReconfigureGeofences(ArrayList<Geocerca> listaAnterior, ArrayList<Geocerca> listaNueva) {
        int listaNuevaSize = listaNueva.size();
        int listaAnteriorSize = listaAnterior.size();
        boolean reconfigurar = true;

        // Lists of different sizes skip the comparison and keep the default of true.
        if (listaNuevaSize == listaAnteriorSize) {
            reconfigurar = false;

            for (Geocerca geocercaNueva : listaNueva) {
                boolean seEncontroGeocercaCoincidente = false;

                for (Geocerca geocercaAnterior : listaAnterior) {
                    // An id match with any field different ends the check at once with true.
                    if (geocercaNueva.getId().equals(geocercaAnterior.getId())) {
                        if (geocercaNueva.getEnabled() == geocercaAnterior.getEnabled()
                                && geocercaNueva.getGeoType().equals(geocercaAnterior.getGeoType())
                                && geocercaNueva.getLatitud() == geocercaAnterior.getLatitud()
                                && geocercaNueva.getLongitud() == geocercaAnterior.getLongitud()
                                && geocercaNueva.getNombre().equals(geocercaAnterior.getNombre())
                                && geocercaNueva.getRadio() == geocercaAnterior.getRadio()) {
                            seEncontroGeocercaCoincidente = true;
                        } else {
                            reconfigurar = true;
                            return reconfigurar;
                        }
                    }
                }

                // A new entry whose id is absent from the old list forces reconfiguration, though
                // the loop still checks the remaining entries.
                if (!seEncontroGeocercaCoincidente) {
                    reconfigurar = true;
                }
            }
        }
        return reconfigurar;
    }

    /**
     * Removal runs first so fences from the previous list do not stay registered; adding happens
     * only inside the removal's completion callback.
     */
    public void crearGeocercas(final ArrayList<Geocerca> lista) {
        writeLogAndDebug("Geofence crear: Borrar geocercas");
        mGeofencingClient.removeGeofences(getGeofencePendingIntent()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @SuppressLint("MissingPermission")
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    writeLogAndDebug("Geofence: Local geofences removed");
                    // The first-config geofence flag is set to true whether removal succeeds or
                    // fails.
                    FirstConfigSharedPreferenceRepository.setFirstConfigGeofence(true);

                    // Add the new geofence request with the new list of geofences
                    writeLogAndDebug("Geofence: Creating " + lista.size() + " local geofences");

                    ArrayList<Geofence> geofenceArrayList = new ArrayList<Geofence>();
                    for (Geocerca geocerca : lista) {
                        // Records whose enabled value is not 1 are skipped, so the count logged
                        // above can exceed what is registered.
                        if (geocerca.getEnabled() == 1) {
                            geofenceArrayList.add(new Geofence.Builder()
                                    .setRequestId(geocerca.getId())
                                    .setCircularRegion(geocerca.getLatitud(), geocerca.getLongitud(), geocerca.getRadio())
                                    .setExpirationDuration((long) -1.0)
                                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL)
                                    .setLoiteringDelay(10000)
                                    .build());
                        }
                    }

                    // With no enabled records nothing is added and CONFIGURE_GEOFENCE keeps its
                    // previous value.
                    if (geofenceArrayList.size() > 0) {
                        try {
                            // Without the fine location permission this returns silently, leaving
                            // CONFIGURE_GEOFENCE unchanged.
                            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            mGeofencingClient.addGeofences(getGeofencingRequest(geofenceArrayList), getGeofencePendingIntent()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // CONFIGURE_GEOFENCE becomes false after a successful add and
                                    // true after a failed one; commit writes it synchronously.
                                    SharedPreferences mSharedPreferences = mContext.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);

                                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                                    if (task.isSuccessful()) {
                                        // Geofences added
                                        writeLogAndDebug("Geofence: Geofences created");

                                        editor.putBoolean("CONFIGURE_GEOFENCE", false);
                                    } else {
                                        // Failed to add geofences
                                        writeLogAndDebug("Geofence: Error creating geofences");

                                        editor.putBoolean("CONFIGURE_GEOFENCE", true);
                                    }
                                    editor.commit();
                                }
                            });
                        } catch (Exception e) {
                            writeLogAndDebug("Geofence: Exception error creating geofences");
                            e.printStackTrace();
                        }
                    }
                } else {
                    writeLogAndDebug("Geofence: Error removing local geofences");

                    FirstConfigSharedPreferenceRepository.setFirstConfigGeofence(true);
                }
            }
        });
    }

    /**
     * Removes every geofence registered with this helper's PendingIntent and records the outcome
     * in CONFIGURE_GEOFENCE: false when removal succeeded, true when it failed.
     */
    public void borrarGeocercas() {
        try {
            writeLogAndDebug("Geofence borrar: Borrar geocercas");

            mGeofencingClient.removeGeofences(getGeofencePendingIntent()).addOnCompleteListener(new OnCompleteListener<Void>() {
                @SuppressLint("MissingPermission")
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    SharedPreferences mSharedPreferences = mContext.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);

                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    if (task.isSuccessful()) {
                        // Geofences removed
                        writeLogAndDebug("Geofence: Local geofences removed");


                        editor.putBoolean("CONFIGURE_GEOFENCE", false);
                    } else {
                        // Failed to remove geofences
                        writeLogAndDebug("Geofence: Error removing local geofences");

                        editor.putBoolean("CONFIGURE_GEOFENCE", true);
                    }
                    editor.commit();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * removeGeofences finds fences by this PendingIntent, so each call must yield a matching one;
     * the same GeofenceService intent and request code 0 ensure that, and FLAG_UPDATE_CURRENT
     * refreshes its extras.
     */
    private PendingIntent getGeofencePendingIntent() {
        Intent intent = new Intent(mContext, GeofenceService.class);
        return PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private GeofencingRequest getGeofencingRequest(ArrayList<Geofence> geofenceArrayList) {
        GeofencingRequest.Builder geofencingRequestBuilder = new GeofencingRequest.Builder();
        // The initial triggers make a fence fire right at registration when the device is already
        // outside it or dwelling inside it.
        geofencingRequestBuilder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_EXIT | GeofencingRequest.INITIAL_TRIGGER_DWELL);
        geofencingRequestBuilder.addGeofences(geofenceArrayList);
        return geofencingRequestBuilder.build();
    }

    /**
     * Public so callers and callbacks share one logging path: the app log through ReadWriteLog and
     * logcat under TAG.
     */
    public void writeLogAndDebug(String message) {
        new ReadWriteLog().writeOnLog(message);

        Log.i(TAG, message);
    }
}
