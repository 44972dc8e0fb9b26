/*
 * Static getters and setters for tracking settings, stored as int or boolean under the manager's
 * key constants. Every call goes through the no-argument getInstance, so getInstance(Context) must
 * have run earlier or each method throws. A getter whose key was never written returns a default:
 * 0 for enabled and AppParams values for the rest. Values are written as given, with no range
 * checks.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref;

import com.renvatro.android.smartpanicsNG.utils.AppParams;

public class TrackingSharedPreferenceRepository {

    public static int getTrackingEnabled() {
        // Enabled is kept as an int rather than a boolean, and 0 comes back until
        // setTrackingEnabled has stored something.
        return TrackingSharedPreferenceManager.getInstance().getInt(TrackingSharedPreferenceManager.ENABLED, 0);
    }

    public static void setTrackingEnabled(int status) {
        TrackingSharedPreferenceManager.getInstance().put(TrackingSharedPreferenceManager.ENABLED, status);
    }

    public static int getTrackingDistance() {
        // Reads 500 from AppParams.TRACKING_DEFAULT_DISTANCE when unset. Because that field is not
        // final, the fallback is whatever it holds at read time.
        return TrackingSharedPreferenceManager.getInstance().getInt(TrackingSharedPreferenceManager.DISTANCE, AppParams.TRACKING_DEFAULT_DISTANCE);
    }

    public static void setTrackingDistance(int meters) {
        TrackingSharedPreferenceManager.getInstance().put(TrackingSharedPreferenceManager.DISTANCE, meters);
    }

    public static int getTrackingTime() {
        // The default is AppParams.TRACKING_DEFAULT_TIME, which is 5. The matching setter names
        // its parameter minutes.
        return TrackingSharedPreferenceManager.getInstance().getInt(TrackingSharedPreferenceManager.TIME, AppParams.TRACKING_DEFAULT_TIME);
    }

    public static void setTrackingSpeed(int meters) {
        TrackingSharedPreferenceManager.getInstance().put(TrackingSharedPreferenceManager.SPEED, meters);
    }

    public static int getTrackingSpeed() {
        // Falls back to TRACKING_DEFAULT_SPEED, which is 0, when no speed has been stored.
        return TrackingSharedPreferenceManager.getInstance().getInt(TrackingSharedPreferenceManager.SPEED, AppParams.TRACKING_DEFAULT_SPEED);
    }

    public static void setTrackingTime(int minutes) {
        TrackingSharedPreferenceManager.getInstance().put(TrackingSharedPreferenceManager.TIME, minutes);
    }

    public static void setTrackingBattery(boolean enabled) {
        TrackingSharedPreferenceManager.getInstance().put(TrackingSharedPreferenceManager.BATTERY, enabled);
    }

    public static boolean getTrackingBattery() {
        // The BATTERY, HEARTBEAT and HIDEMODE flags all default to false through their AppParams
        // constants.
        return TrackingSharedPreferenceManager.getInstance().getBoolean(TrackingSharedPreferenceManager.BATTERY, AppParams.TRACKING_DEFAULT_BATTERY);
    }

    public static void setTrackingHeartBeat(boolean enabled) {
        TrackingSharedPreferenceManager.getInstance().put(TrackingSharedPreferenceManager.HEARTBEAT, enabled);
    }

    public static boolean getTrackingHeartBeat() {
        return TrackingSharedPreferenceManager.getInstance().getBoolean(TrackingSharedPreferenceManager.HEARTBEAT, AppParams.TRACKING_DEFAULT_HEARTBEAT);
    }

    public static boolean getTrackingHideMode() {
        return TrackingSharedPreferenceManager.getInstance().getBoolean(TrackingSharedPreferenceManager.HIDEMODE, AppParams.TRACKING_DEFAULT_HIDE_MODE);
    }

    public static void setTrackingHideMode(boolean hideMode) {
        TrackingSharedPreferenceManager.getInstance().put(TrackingSharedPreferenceManager.HIDEMODE, hideMode);
    }
}
