/*
 * Keeps one lazily created preferences store in the file CONFIGURE_GROUP, with the key names for
 * the group settings: enabled, limit, last total and login response. Unlike the other stores here,
 * its file name constant is public.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.configuregrouppref;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renvatro.android.smartpanicsNG.sharedpreferences.SharedPreferencesBase;

public class GroupConfigSharedPreferenceManager extends SharedPreferencesBase {
    private static GroupConfigSharedPreferenceManager mSharedPreferencesManager;

    public static final String CONFIGURE_GROUP_PREFERENCES_NAME = "CONFIGURE_GROUP";
    /**
     * These two keys are lower case, unlike the rest, and renaming them would leave values already
     * saved under the old text unread.
     */
    public static final String ENABLED = "enabled";
    public static final String LIMIT = "limit";
    public static final String LAST_TOTAL = "LAST_TOTAL";
    public static final String LOGIN_RESPONSE = "LOGIN_RESPONSE";

    private GroupConfigSharedPreferenceManager(@NonNull Context context, @NonNull String prefName) {
        super(context, prefName);
    }

    public static SharedPreferencesBase getInstance(@NonNull Context context) {
        if (mSharedPreferencesManager == null)
            mSharedPreferencesManager = new GroupConfigSharedPreferenceManager(context.getApplicationContext(), CONFIGURE_GROUP_PREFERENCES_NAME);

        return mSharedPreferencesManager;
    }

    /**
     * Throws IllegalArgumentException until getInstance(Context) has created the store.
     */
    public static SharedPreferencesBase getInstance() {
        if (mSharedPreferencesManager == null)
            throw new IllegalArgumentException("Should use getInstance(Context) at least once before using this method.");

        return mSharedPreferencesManager;
    }
}
