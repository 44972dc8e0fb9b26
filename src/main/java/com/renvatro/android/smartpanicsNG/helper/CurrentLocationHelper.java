/*
 * Wraps the fused location provider to deliver location fixes to a MyLocationCallback. A
 * constructor creates the clients and the internal LocationCallback. It then builds a
 * LocationRequest, driven either by a time interval or by a fixed 10-second interval with a
 * minimum displacement, and a settings request from it. checkPermissionsAndStartLocationUpdates or
 * startLocationUpdates begin updates. When not used from a service, device location settings are
 * checked first and the context is cast to Activity for settings resolution and permission
 * prompts, so it must be one. Each fix is stored in mCurrentLocation and forwarded until
 * stopLocationUpdates removes the internal callback.
 */
package com.renvatro.android.smartpanicsNG.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

public class CurrentLocationHelper {

    private static final String TAG = "CurrentLocationHelper";

    /**
     * Request code passed to requestPermissions; the hosting Activity receives the permission
     * result under this value.
     */
    public static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    /**
     * Request code for the settings-resolution dialog started in startLocationUpdates; the
     * Activity receives its result under this value.
     */
    public static final int REQUEST_CHECK_SETTINGS = 1;

    private Context mContext;

    private FusedLocationProviderClient mFusedLocationClient;

    private SettingsClient mSettingsClient;

    private LocationRequest mLocationRequest;

    private LocationSettingsRequest mLocationSettingsRequest;

    private LocationCallback mLocationCallback;

    /**
     * Receiver of every fix; mLocationCallback forwards to it.
     */
    private MyLocationCallback mMyLocationCallback;

    public interface MyLocationCallback {
        void onLocationResult(Location location);
    }

    /**
     * When true, the settings check and the permission prompt are skipped, since both need the
     * context to be an Activity.
     */
    private boolean mIsFromService;

    /**
     * Latest fix delivered by the provider, replaced on each update.
     */
    private Location mCurrentLocation;

    /**
     * Time-based updates: both the normal and the fastest interval equal timeInterval, in
     * milliseconds.
     */
    public CurrentLocationHelper(Context context, long timeInterval, boolean fromService, MyLocationCallback callback) {
        mMyLocationCallback = callback;
        build(context, fromService);
        createLocationRequestTime(timeInterval);
        buildLocationSettingsRequest();
    }

    /**
     * Distance-based updates: fixes at most every 10 seconds, and only after the device has moved
     * at least distanceInterval metres.
     */
    public CurrentLocationHelper(Context context, float distanceInterval, boolean fromService, MyLocationCallback callback) {
        mMyLocationCallback = callback;
        build(context, fromService);
        createLocationRequestDistance(distanceInterval);
        buildLocationSettingsRequest();
    }

    /**
     * The context itself must implement MyLocationCallback, or this cast throws
     * ClassCastException.
     */
    public CurrentLocationHelper(Context context, long timeInterval, boolean fromService) {
        mMyLocationCallback = (MyLocationCallback) context;
        build(context, fromService);
        createLocationRequestTime(timeInterval);
        buildLocationSettingsRequest();
    }

    /**
     * Must run before the request builders; it also creates mLocationCallback, which forwards to
     * mMyLocationCallback, set just before by each constructor.
     */
    private void build(Context context, boolean fromService) {
        mContext = context;
        mIsFromService = fromService;
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        mSettingsClient = LocationServices.getSettingsClient(context);
        createLocationCallback();
    }

    private void createLocationRequestTime(long interval) {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(interval);
        // With the fastest interval equal to the interval, fixes requested by other apps are not
        // passed on more often than interval.
        mLocationRequest.setFastestInterval(interval);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void createLocationRequestDistance(float distance) {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(10000);
        // Smallest displacement in metres that must be covered before a new fix is delivered.
        mLocationRequest.setSmallestDisplacement(distance);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void createLocationCallback() {
        // Only the last location of each result batch is kept and forwarded.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                mCurrentLocation = locationResult.getLastLocation();
                mMyLocationCallback.onLocationResult(mCurrentLocation);
            }
        };
    }

    /**
     * Built once from mLocationRequest, so the request must already exist when this runs.
     */
    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    public void startLocationUpdates() {
        // Activity path: updates are requested only after the device settings check succeeds; both
        // listeners are tied to the Activity's lifecycle.
        if (!mIsFromService) {
            mSettingsClient
                    .checkLocationSettings(mLocationSettingsRequest)
                    .addOnSuccessListener((Activity) mContext, new OnSuccessListener<LocationSettingsResponse>() {
                        @SuppressWarnings("MissingPermission")
                        @Override
                        public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                            Log.d(TAG, "All location settings are satisfied.");

                            // onSuccess runs on the main thread, so Looper.myLooper() makes fixes
                            // arrive there.
                            mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                                    mLocationCallback, Looper.myLooper());
                        }
                    })
                    .addOnFailureListener((Activity) mContext, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Casts the failure to ApiException to read the settings status code.
                            int statusCode = ((ApiException) e).getStatusCode();
                            switch (statusCode) {
                                // Shows the system dialog for changing settings; no updates start
                                // on this path, so updates must be started again after the result
                                // arrives.
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade " +
                                            "location settings ");
                                    try {
                                        ResolvableApiException rae = (ResolvableApiException) e;
                                        rae.startResolutionForResult((Activity) mContext, REQUEST_CHECK_SETTINGS);
                                    } catch (IntentSender.SendIntentException sie) {
                                        Log.i(TAG, "PendingIntent unable to execute request.");
                                    }
                                    break;
                                // The settings cannot be fixed through a dialog, so the user is
                                // told with a long Toast and no updates start; other status codes
                                // are ignored.
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    String errorMessage = "Location settings are inadequate, and cannot be " +
                                            "fixed here. Fix in Settings.";
                                    Log.e(TAG, errorMessage);
                                    Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        } else {
            // Service path: no settings check and no Activity casts; updates are requested on the
            // calling thread's looper.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                    mLocationCallback, Looper.myLooper());
        }
    }

    public void stopLocationUpdates() {
        // Stops fixes started by either path, since both register the same mLocationCallback.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    /**
     * Without the fine location permission, a service caller gets no updates. An Activity caller
     * is prompted instead and must start updates again once permission is granted.
     */
    public void checkPermissionsAndStartLocationUpdates() {
        // Check whether the fine location permission has been granted
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        } else if (!mIsFromService) {
            requestPermissions();
        }
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_PERMISSIONS_REQUEST_CODE);
    }

    /**
     * Checks only the GPS provider, through the application context rather than the context given
     * to this helper.
     */
    public boolean isGPSEnabled() {
        LocationManager manager = (LocationManager) RenvaTroApplication.getAppContext().getSystemService( Context.LOCATION_SERVICE );
        boolean isGPSEnabled = false;

        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            isGPSEnabled = true;
        }

        return isGPSEnabled;
    }
}
