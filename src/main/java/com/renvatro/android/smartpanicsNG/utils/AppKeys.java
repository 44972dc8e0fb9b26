/*
 * String key names shared across the app. Several hold the same values as keys in Constants, such
 * as accountId, grupoId, name, phone, ip, port, protocol and landingUrl.
 */
package com.renvatro.android.smartpanicsNG.utils;

public class AppKeys {
    public static final String K_CODE = "code";
    public static final String K_CUE_ID = "accountId";
    public static final String K_NAME = "name";
    public static final String K_PHONE = "phone";
    public static final String K_IP = "ip";
    public static final String K_PORT = "port";
    public static final String K_FROM = "from";
    public static final String K_LANDING = "landingUrl";
    public static final String K_PROTO = "protocol";

    public static final String K_GRP_ID = "grupoId";

}
