/*
 * Holds one process-wide preferences store backed by the file SETTINGS, created lazily on the
 * first getInstance(Context) call. Callers then use the no-argument getInstance(), which throws
 * IllegalArgumentException if the store was never created.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.apppref;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renvatro.android.smartpanicsNG.sharedpreferences.SharedPreferencesBase;

public class AppSharedPreferenceManager extends SharedPreferencesBase {
    private static AppSharedPreferenceManager mSharedPreferencesManager;

    public static final String PREF_SETTINGS = "SETTINGS";
    public static final String PREF_KEY_LANGUAGE = "LANGUAGE";

    private AppSharedPreferenceManager(@NonNull Context context, @NonNull String prefName) {
        super(context, prefName);
    }

    public static SharedPreferencesBase getInstance(@NonNull Context context) {
        if (mSharedPreferencesManager == null)
            mSharedPreferencesManager = new AppSharedPreferenceManager(context.getApplicationContext(), PREF_SETTINGS);

        return mSharedPreferencesManager;
    }

    public static SharedPreferencesBase getInstance() {
        if (mSharedPreferencesManager == null)
            throw new IllegalArgumentException("Should use getInstance(Context) at least once before using this method.");

        return mSharedPreferencesManager;
    }

}
