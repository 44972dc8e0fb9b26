/*
 * Keeps one lazily created SharedPreferencesBase named "MODULES" that holds per-module flags for
 * ModulesSharedPreferenceRepository. getInstance(Context) builds it from the application context
 * on first use. The no-argument getInstance() returns the same object and throws
 * IllegalArgumentException before that, so the context overload must run first.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.modulespref;

import android.content.Context;

import com.renvatro.android.smartpanicsNG.sharedpreferences.SharedPreferencesBase;

public class ModulesSharedPreferenceManager extends SharedPreferencesBase {

    /*
     * CONSTANTS
     */
    public static final String MODULE_AWCC                = "MODULE_AWCC";
    /**
     * The repository reads these keys as ints, except MODULE_ALARM_INBACKGROUND, which it stores
     * and reads as a boolean.
     */
    public static final String MODULE_VIDEO               = "MODULE_VIDEO";
    public static final String MODULE_MOVILES             = "MODULE_MOVILES";

    public static final String MODULE_ALARM_INBACKGROUND  = "MODULE_ALARM_INBACKGROUND";

    private static final String MODULES_PREFERENCES_NAME  = "MODULES";

    private static ModulesSharedPreferenceManager mSharedPreferencesManager;

    private ModulesSharedPreferenceManager(Context context, String prefsName) {
        super(context, prefsName);
    }

    public static SharedPreferencesBase getInstance(Context context) {
        if (mSharedPreferencesManager == null) {
            // The application context is kept instead of the caller's, and the context passed to
            // later calls has no effect.
            mSharedPreferencesManager = new ModulesSharedPreferenceManager(context.getApplicationContext(), MODULES_PREFERENCES_NAME);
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
