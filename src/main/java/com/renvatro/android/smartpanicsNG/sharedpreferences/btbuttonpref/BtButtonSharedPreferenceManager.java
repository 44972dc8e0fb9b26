/*
 * Keeps one lazily created preferences store in the file BTBUTTON, with the public key names for
 * the button settings: configured flag, action, UUID, name and server id. getInstance(Context)
 * must run once before the no-argument getInstance(), which otherwise throws
 * IllegalArgumentException.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renvatro.android.smartpanicsNG.sharedpreferences.SharedPreferencesBase;

public class BtButtonSharedPreferenceManager extends SharedPreferencesBase {
    private static BtButtonSharedPreferenceManager mSharedPreferencesManager;

    /**
     * The file name stays private, and only the key names are shared with the repository.
     */
    private static final String BTBUTTON_PREFERENCES_NAME = "BTBUTTON";
    public static final String BTBUTTON_IS_CONFIGURED = "CONFIGURED";
    public static final String BTBUTTON_ACTION = "ACTION";
    public static final String BTBUTTON_UUID = "UUID";
    public static final String BTBUTTON_NAME = "NAME";
    public static final String BTBUTTON_SERVER_ID = "SERVER_ID";

    private BtButtonSharedPreferenceManager(@NonNull Context context, @NonNull String prefName) {
        super(context, prefName);
    }

    public static SharedPreferencesBase getInstance(@NonNull Context context) {
        // Later calls return the existing store and ignore the context argument.
        if (mSharedPreferencesManager == null)
            mSharedPreferencesManager = new BtButtonSharedPreferenceManager(context.getApplicationContext(), BTBUTTON_PREFERENCES_NAME);

        return mSharedPreferencesManager;
    }

    public static SharedPreferencesBase getInstance() {
        if (mSharedPreferencesManager == null)
            throw new IllegalArgumentException("Should use getInstance(Context) at least once before using this method.");

        return mSharedPreferencesManager;
    }

}
