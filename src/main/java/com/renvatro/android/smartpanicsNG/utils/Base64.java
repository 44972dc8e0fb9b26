package com.renvatro.android.smartpanicsNG.utils;

/**
 * Codificación Base64 en una sola línea (sin saltos), apta para cabeceras HTTP.
 */
public class Base64 {

    public static String encodeBytes(byte[] source) {
        // NO_WRAP keeps the output on one line; the default flag adds line breaks, which do not
        // fit in a header value.
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
