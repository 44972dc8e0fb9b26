/*
 * Static accessors for the group settings in the CONFIGURE_GROUP store. Each call fetches the
 * store through the no-argument getInstance(), so a context-based getInstance call must come
 * first.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.configuregrouppref;

public class GroupConfigSharedPreferenceRepository {

    /**
     * The enabled setting is an int, not a boolean, and reads as 0 when never saved.
     */
    public static int getConfigureGroupEnabled() {
        return GroupConfigSharedPreferenceManager.getInstance().getInt(GroupConfigSharedPreferenceManager.ENABLED, 0);
    }

    public static void setConfigureGroupEnabled(int configureGroupEnabled) {
        GroupConfigSharedPreferenceManager.getInstance().put(GroupConfigSharedPreferenceManager.ENABLED, configureGroupEnabled);
    }

    public static int getConfigureGroupLimit() {
        return GroupConfigSharedPreferenceManager.getInstance().getInt(GroupConfigSharedPreferenceManager.LIMIT, 0);
    }

    public static void setConfigureGroupLimit(int configureGroupLimit) {
        GroupConfigSharedPreferenceManager.getInstance().put(GroupConfigSharedPreferenceManager.LIMIT, configureGroupLimit);
    }

    /**
     * The login response is written as a single string under LOGIN_RESPONSE and replaces any
     * previous one.
     */
    public static void setLoginResponse(String response) {
        GroupConfigSharedPreferenceManager.getInstance().put(GroupConfigSharedPreferenceManager.LOGIN_RESPONSE, response);
    }

    public static void setConfigureGroupTotal(int lastTotal) {
        GroupConfigSharedPreferenceManager.getInstance().put(GroupConfigSharedPreferenceManager.LAST_TOTAL, lastTotal);
    }

    /**
     * Reads the total saved by setConfigureGroupTotal, or 0 when none was saved.
     */
    public static int getConfigureGroupTotal() {
        return GroupConfigSharedPreferenceManager.getInstance().getInt(GroupConfigSharedPreferenceManager.LAST_TOTAL, 0);
    }

}
