/*
 * Static helpers that save and read the number, user, server address and port as strings in the
 * "CONFIG" store. Every method goes through LoginSharedPreferenceManager.getInstance(), so each
 * one throws IllegalArgumentException until getInstance(Context) has been called once. Getters
 * return an empty string for keys that were never set.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref;

public class LoginSharedPreferenceRepository {

    public static void clear(){
        LoginSharedPreferenceManager.getInstance().clear();
    }

    public static void setNumber(String number) {
        LoginSharedPreferenceManager.getInstance().put(LoginSharedPreferenceManager.PREF_KEY_NUMBER, number);
    }

    public static String getNumber() {
        return LoginSharedPreferenceManager.getInstance().getString(LoginSharedPreferenceManager.PREF_KEY_NUMBER, "");
    }

    public static void setUser(String user) {
        LoginSharedPreferenceManager.getInstance().put(LoginSharedPreferenceManager.PREF_KEY_USER, user);
    }

    public static String getUser() {
        return LoginSharedPreferenceManager.getInstance().getString(LoginSharedPreferenceManager.PREF_KEY_USER, "");
    }

    public static void setIp(String ip) {
        LoginSharedPreferenceManager.getInstance().put(LoginSharedPreferenceManager.PREF_KEY_IP, ip);
    }

    // Prefixes "http://" when the stored address has no scheme
    public static String getIp() {
        String ip = LoginSharedPreferenceManager.getInstance().getString(LoginSharedPreferenceManager.PREF_KEY_IP, "");
        if (ip != null && !ip.equals("")){
            if(ip.contains("http")) {
                return ip;
            }else{
                return "http://" + ip;
            }
        }
        return ip;
    }

    public static void setPort(String port) {
        LoginSharedPreferenceManager.getInstance().put(LoginSharedPreferenceManager.PREF_KEY_PORT, port);
    }

    /**
     * The port is kept as a string, so callers must parse it themselves; "" means it was never
     * set.
     */
    public static String getPort() {
        return LoginSharedPreferenceManager.getInstance().getString(LoginSharedPreferenceManager.PREF_KEY_PORT, "");
    }

}
