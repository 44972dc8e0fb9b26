/*
 * Keeps one shared preferences store for tracking settings, named by TRACKING_PREFERENCES_NAME.
 * The first getInstance(Context) call creates it, and every later call returns that same object.
 * The no-argument getInstance returns the same object but throws until some Context-based call has
 * run.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref;

import android.content.Context;

import com.renvatro.android.smartpanicsNG.sharedpreferences.SharedPreferencesBase;

public class TrackingSharedPreferenceManager extends SharedPreferencesBase {

    public static final String ENABLED = "enabled";
    public static final String DISTANCE = "distance";
    public static final String TIME = "time";
    public static final String SPEED = "speed";
    public static final String BATTERY = "battery";
    public static final String HEARTBEAT = "heartbeat";
    public static final String HIDEMODE = "hidemode";
    /**
     * The store is created with this name, which is read only once, so changing the field
     * afterwards leaves the existing instance on its old file.
     */
    public static String TRACKING_PREFERENCES_NAME = "TRACKING";
    private static TrackingSharedPreferenceManager mSharedPreferencesManager;

    public TrackingSharedPreferenceManager(Context context, String path) {
        super(context, path);
    }

    public static SharedPreferencesBase getInstance(Context context) {
        if (mSharedPreferencesManager == null) {
            // Passing the application context stops the long-lived static instance from holding a
            // shorter-lived context such as an activity.
            mSharedPreferencesManager = new TrackingSharedPreferenceManager(
                    context.getApplicationContext(), TRACKING_PREFERENCES_NAME);
        }
        return mSharedPreferencesManager;
    }

    public static SharedPreferencesBase getInstance() {
        if (mSharedPreferencesManager == null) {
            // This fails at once rather than returning null, so callers without a Context must run
            // after startup code that has created the instance.
            throw new IllegalArgumentException("Should use getInstance(Context) at least once before using this method.");
        }
        return mSharedPreferencesManager;
    }
}
