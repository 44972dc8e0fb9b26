/*
 * Produces the values for four request headers: a random UUID nonce and a millisecond timestamp,
 * both fixed when the object is built, plus an HMAC-SHA256 signature over token, timestamp,
 * decoded URL, method and nonce. Callers send the nonce and timestamp from the same instance they
 * sign with, so the headers match what was signed.
 */
package com.renvatro.android.smartpanicsNG.networking;

import android.util.Log;

import com.renvatro.android.smartpanicsNG.utils.Base64;

import java.net.URLDecoder;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SafeHeader {

    public static final String TOKEN_HEADER = "Authorization";
    public static final String TIME_HEADER = "_t";
    public static final String NONCE_HEADER = "_n";
    public static final String SIGN_HEADER = "_h";
    private String token;
    private String nonce;
    private String utcTimeStamp;
    private String sign;
    private String method;
    private String url;
    private String key;


    public SafeHeader(String token, String method, String url) {
        this.token = token;
        this.method = method;
        this.url = url;
        nonce = UUID.randomUUID().toString();
        utcTimeStamp = String.valueOf(System.currentTimeMillis());
        // The HMAC key joins token and timestamp, so each instance has its own key; token "abc"
        // built at time 42 gives key "abc:42".
        key = token + ":" + utcTimeStamp;

    }

    public String getB64Sign() throws Exception {
        // The URL is percent-decoded before signing, so "a%20b" and "a+b" are both signed as "a
        // b"; a malformed escape throws out of this method.
        sign = token + ":" + utcTimeStamp + ":" + URLDecoder.decode(url,"UTF-8") + ":" + method + ":" + nonce;
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(), "HmacSHA256"));

        // getBytes() here uses the platform default charset for both key and message.
        byte[] calculatedHMac = mac.doFinal(sign.getBytes());
        Log.d("@-SafeHeader", "Hmac: " + Base64.encodeBytes(calculatedHMac));
        return Base64.encodeBytes(calculatedHMac);
    }

    public String getNonce() {
        return nonce;
    }

    public String getUtcTimeStamp() {
        return utcTimeStamp;
    }

}
