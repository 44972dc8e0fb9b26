/*
 * Keeps one lazily created SharedPreferencesBase for the login settings, built with the name
 * "CONFIG" from the application context on the first getInstance(Context) call. The no-argument
 * getInstance() returns that same object and throws IllegalArgumentException until the context
 * overload has run, so some earlier code must call getInstance(Context) first.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref;

import android.content.Context;

import com.renvatro.android.smartpanicsNG.sharedpreferences.SharedPreferencesBase;

public class LoginSharedPreferenceManager extends SharedPreferencesBase {

    /*
     * CONSTANTS
     */
    public static final String PREF_FIRST_CONFIG_PREFERENCES     = "CONFIG";
    /**
     * These string values, not the constant names, are the keys LoginSharedPreferenceRepository
     * reads and writes, so changing a value stops earlier saved entries from being read.
     */
    public static final String PREF_KEY_NUMBER                   = "PREF_KEY_NUMBER";
    public static final String PREF_KEY_USER                     = "PREF_KEY_USER";
    public static final String PREF_KEY_IP                       = "PREF_KEY_IP";
    public static final String PREF_KEY_PORT                     = "PREF_KEY_PORT";


    private static LoginSharedPreferenceManager mSharedPreferencesManager;

    private LoginSharedPreferenceManager(Context context, String prefsName) {
        super(context, prefsName);
    }

    public static SharedPreferencesBase getInstance(Context context) {
        if (mSharedPreferencesManager == null) {
            // Only the application context is kept, so the long-lived singleton does not hold on
            // to an Activity, and the context passed to later calls is ignored.
            mSharedPreferencesManager = new LoginSharedPreferenceManager(context.getApplicationContext(), PREF_FIRST_CONFIG_PREFERENCES);
        }
        return mSharedPreferencesManager;
    }

    public static SharedPreferencesBase getInstance() {
        if (mSharedPreferencesManager == null) {
            throw new IllegalArgumentException("Should use getInstance(Context) at least once before using this method.");
        }
        return mSharedPreferencesManager;
    }

}
