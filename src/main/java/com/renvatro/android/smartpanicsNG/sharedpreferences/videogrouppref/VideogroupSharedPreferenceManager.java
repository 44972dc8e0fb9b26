/*
 * Gives the video-group repository one lazily built, shared preferences store named "VIDEOGROUPS".
 * The first getInstance(Context) call creates it from the application context. After that, the
 * no-argument getInstance returns it, and before that it throws. VG_GROUP is the single key under
 * which the video-group list is kept.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.videogrouppref;

import android.content.Context;

import com.renvatro.android.smartpanicsNG.sharedpreferences.SharedPreferencesBase;

public class VideogroupSharedPreferenceManager extends SharedPreferencesBase {

    public static final String VG_GROUP = "VIDEOGROUP_GROUPS";
    private static final String VG_PREFERENCES_NAME = "VIDEOGROUPS";
    private static VideogroupSharedPreferenceManager mSharedPreferencesManager;

    public VideogroupSharedPreferenceManager(Context context, String path) {
        super(context, path);
    }

    public static SharedPreferencesBase getInstance(Context context) {
        if (mSharedPreferencesManager == null) {
            // The application context is used so the static instance does not keep an activity
            // alive.
            mSharedPreferencesManager = new VideogroupSharedPreferenceManager(
                    context.getApplicationContext(), VG_PREFERENCES_NAME);
        }
        return mSharedPreferencesManager;
    }

    public static SharedPreferencesBase getInstance() {
        if (mSharedPreferencesManager == null) {
            // Thrown when no caller has yet passed a Context, instead of handing back null.
            throw new IllegalArgumentException("Should use getInstance(Context) at least once before using this method.");
        }
        return mSharedPreferencesManager;
    }
}
