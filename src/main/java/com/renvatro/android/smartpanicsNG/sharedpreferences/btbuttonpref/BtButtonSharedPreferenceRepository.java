/*
 * Static getters and setters map each button setting to its key in the BTBUTTON store through the
 * no-argument getInstance(), so the store must already be created with a context. Missing strings
 * read as empty, and the configured flag reads as false.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref;

import com.renvatro.android.smartpanicsNG.utils.StringUtils;

public class BtButtonSharedPreferenceRepository {
    public static boolean isPanicButtonConfigured() {
        return BtButtonSharedPreferenceManager.getInstance().getBoolean(BtButtonSharedPreferenceManager.BTBUTTON_IS_CONFIGURED, false);
    }

    public static void setPanicButtonConfigured(boolean configured) {
        BtButtonSharedPreferenceManager.getInstance().put(BtButtonSharedPreferenceManager.BTBUTTON_IS_CONFIGURED, configured);
    }

    public static String getBtButtonAction() {
        return BtButtonSharedPreferenceManager.getInstance().getString(BtButtonSharedPreferenceManager.BTBUTTON_ACTION, "");
    }

    public static void setBtButtonAction(String value) {
        BtButtonSharedPreferenceManager.getInstance().put(BtButtonSharedPreferenceManager.BTBUTTON_ACTION, value);
    }

    public static String getBtButtonActionUuid() {
        // Upper-cases on read only. The value is stored as passed, so a saved ab12 comes back as
        // AB12, and an unset key gives an empty string.
        return BtButtonSharedPreferenceManager.getInstance().getString(BtButtonSharedPreferenceManager.BTBUTTON_UUID, "").toUpperCase();
    }

    public static void setBtButtonActionUuid(String value) {
        BtButtonSharedPreferenceManager.getInstance().put(BtButtonSharedPreferenceManager.BTBUTTON_UUID, value);
    }

    public static String getBtButtonName() {
        return BtButtonSharedPreferenceManager.getInstance().getString(BtButtonSharedPreferenceManager.BTBUTTON_NAME, "");
    }

    public static void setBtButtonName(String name) {
        BtButtonSharedPreferenceManager.getInstance().put(BtButtonSharedPreferenceManager.BTBUTTON_NAME, name);
    }

    public static String getBtButtonServerId() {
        // The server id goes through StringUtils.Companion.stringFloatToStringInt both before
        // storing and after reading, so a value put under this key by any other path is passed
        // through it the same way on read.
        String serverId = BtButtonSharedPreferenceManager.getInstance().getString(BtButtonSharedPreferenceManager.BTBUTTON_SERVER_ID, "");
        return StringUtils.Companion.stringFloatToStringInt(serverId);
    }

    public static void setBtButtonServerId(String serverId) {
        serverId = StringUtils.Companion.stringFloatToStringInt(serverId);
        BtButtonSharedPreferenceManager.getInstance().put(BtButtonSharedPreferenceManager.BTBUTTON_SERVER_ID, serverId);
    }
}
