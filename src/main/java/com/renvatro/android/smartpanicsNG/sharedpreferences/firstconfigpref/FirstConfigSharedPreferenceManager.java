/*
 * Keeps one lazily created preferences store in the file CONFIG, with the key names for the
 * first-run setup steps, such as language, terms, finished flag, geofence, license version and
 * dealer. The store is created on the first getInstance(Context) call, and the no-argument
 * getInstance() throws IllegalArgumentException before that.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renvatro.android.smartpanicsNG.sharedpreferences.SharedPreferencesBase;

public class FirstConfigSharedPreferenceManager extends SharedPreferencesBase {
    private static FirstConfigSharedPreferenceManager mSharedPreferencesManager;

    public static final String PREF_FIRST_CONFIG_PREFERENCES = "CONFIG";

    /**
     * This key has the same text as the language key in SETTINGS, but the two files are separate,
     * so the values never collide; here the repository stores a boolean under it.
     */
    public static final String PREF_KEY_FIRST_CONFIG_LANGUAGE = "LANGUAGE";
    public static final String PREF_KEY_FIRST_CONFIG_TERMS = "TERMS";
    public static final String PREF_KEY_FIRST_CONFIG_FINISHED = "CONFIG_FINISHED";
    public static final String PREF_KEY_FIRST_CONFIG_GEOFENCE_HINT = "GEOFENCE_HINT";
    public static final String PREF_KEY_FIRST_CONFIG_CONFIGURE_GEOFENCE = "CONFIGURE_GEOFENCE";
    public static final String PREF_KEY_FIRST_CONFIG_AGREEMENT = "AGREEMENT";
    public static final String PREF_KEY_FIRST_CONFIG_IS_SUBACCOUNT = "SUB_ACCOUNT";
    public static final String PREF_KEY_FIRST_CONFIG_LICENSE_VERSION = "CONFIGURE_LICENSE_VERSION";
    /**
     * Unlike the other keys, the stored key text repeats the constant name.
     */
    public static final String PREF_KEY_FIRST_CONFIG_DEALER = "PREF_KEY_FIRST_CONFIG_DEALER";

    private FirstConfigSharedPreferenceManager(@NonNull Context context, @NonNull String prefName) {
        super(context, prefName);
    }

    public static SharedPreferencesBase getInstance(@NonNull Context context) {
        // The application context is kept, and later calls ignore the context passed.
        if (mSharedPreferencesManager == null)
            mSharedPreferencesManager = new FirstConfigSharedPreferenceManager(context.getApplicationContext(), PREF_FIRST_CONFIG_PREFERENCES);

        return mSharedPreferencesManager;
    }

    public static SharedPreferencesBase getInstance() {
        if (mSharedPreferencesManager == null)
            throw new IllegalArgumentException("Should use getInstance(Context) at least once before using this method.");

        return mSharedPreferencesManager;
    }

}
