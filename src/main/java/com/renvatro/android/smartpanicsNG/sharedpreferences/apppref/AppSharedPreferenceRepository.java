/*
 * Static access to the language setting under key LANGUAGE in the SETTINGS store, which
 * getInstance(Context) must already have created.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.apppref;

public class AppSharedPreferenceRepository {
    public static String getLanguage() {
        // Falls back to en-us when no language was saved.
        return AppSharedPreferenceManager.getInstance().getString(AppSharedPreferenceManager.PREF_KEY_LANGUAGE, "en-us");
    }

    public static void setLanguage(String value) {
        AppSharedPreferenceManager.getInstance().put(AppSharedPreferenceManager.PREF_KEY_LANGUAGE, value);
    }
}
