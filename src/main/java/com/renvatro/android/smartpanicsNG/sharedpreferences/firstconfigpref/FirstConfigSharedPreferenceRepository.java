/*
 * Static accessors for the first-run setup state in the CONFIG store, reached through the
 * no-argument getInstance(), so the store must already be created with a context. Boolean steps
 * read with fixed defaults, and the license version and dealer read as an empty string when never
 * saved. clear() resets all of them at once.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref;

public class FirstConfigSharedPreferenceRepository {

    /**
     * Removes every key in the CONFIG file, including license version and dealer, and commits
     * before returning. Afterwards each getter gives its default, so the terms getter reads true
     * again.
     */
    public static void clear(){
        FirstConfigSharedPreferenceManager.getInstance().clear();
    }

    public static void setLanguageAppSetted(boolean isLanguageAppSet) {
        FirstConfigSharedPreferenceManager.getInstance().put(FirstConfigSharedPreferenceManager.PREF_KEY_FIRST_CONFIG_LANGUAGE, isLanguageAppSet);
    }

    public static boolean isLanguageAppSetted() {
        return FirstConfigSharedPreferenceManager.getInstance().getBoolean(FirstConfigSharedPreferenceManager.PREF_KEY_FIRST_CONFIG_LANGUAGE, false);
    }

    public static void setTermsAppNotSetted(boolean isTermsAppSet) {
        FirstConfigSharedPreferenceManager.getInstance().put(FirstConfigSharedPreferenceManager.PREF_KEY_FIRST_CONFIG_TERMS, isTermsAppSet);
    }

    /**
     * Defaults to true, unlike the other flags, so a fresh install reads true here until the
     * setter stores false.
     */
    public static boolean isTermsAppNotSetted() {
        return FirstConfigSharedPreferenceManager.getInstance().getBoolean(FirstConfigSharedPreferenceManager.PREF_KEY_FIRST_CONFIG_TERMS, true);
    }

    public static void setFirstConfigAppFinished(boolean isConfigAppFinished) {
        FirstConfigSharedPreferenceManager.getInstance().put(FirstConfigSharedPreferenceManager.PREF_KEY_FIRST_CONFIG_FINISHED, isConfigAppFinished);
    }

    public static boolean isFirstConfigAppFinished() {
        return FirstConfigSharedPreferenceManager.getInstance().getBoolean(FirstConfigSharedPreferenceManager.PREF_KEY_FIRST_CONFIG_FINISHED, false);
    }

    /**
     * Uses the CONFIGURE_GEOFENCE key, not GEOFENCE_HINT.
     */
    public static void setFirstConfigGeofence(boolean configureGeofence) {
        FirstConfigSharedPreferenceManager.getInstance().put(FirstConfigSharedPreferenceManager.PREF_KEY_FIRST_CONFIG_CONFIGURE_GEOFENCE, configureGeofence);
    }

    public static boolean isFirstConfigGeofence() {
        return FirstConfigSharedPreferenceManager.getInstance().getBoolean(FirstConfigSharedPreferenceManager.PREF_KEY_FIRST_CONFIG_CONFIGURE_GEOFENCE, false);
    }


    public static void setLicenseVersionAccepted(String version) {
        FirstConfigSharedPreferenceManager.getInstance().put(FirstConfigSharedPreferenceManager.PREF_KEY_FIRST_CONFIG_LICENSE_VERSION, version);
    }

    public static String getLicenseVersionAccepted() {
        // The exist check turns an absent key into an empty string rather than the null that
        // getString(key) would give. For example, a value never set gives an empty string, and a
        // saved 2.1 gives 2.1.
        if (FirstConfigSharedPreferenceManager.getInstance().exist(FirstConfigSharedPreferenceManager.PREF_KEY_FIRST_CONFIG_LICENSE_VERSION))
            return FirstConfigSharedPreferenceManager.getInstance().getString(FirstConfigSharedPreferenceManager.PREF_KEY_FIRST_CONFIG_LICENSE_VERSION);
        else
            return "";
    }

    public static void setDealer(String dealerName) {
        FirstConfigSharedPreferenceManager.getInstance().put(FirstConfigSharedPreferenceManager.PREF_KEY_FIRST_CONFIG_DEALER, dealerName);
    }

    public static String getDealer() {
        // Handles an absent key the same way as the license version, returning an empty string
        // instead of null.
        if (FirstConfigSharedPreferenceManager.getInstance().exist(FirstConfigSharedPreferenceManager.PREF_KEY_FIRST_CONFIG_DEALER))
            return FirstConfigSharedPreferenceManager.getInstance().getString(FirstConfigSharedPreferenceManager.PREF_KEY_FIRST_CONFIG_DEALER);
        else
            return "";
    }
}
