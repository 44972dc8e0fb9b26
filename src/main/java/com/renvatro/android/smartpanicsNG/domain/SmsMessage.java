package com.renvatro.android.smartpanicsNG.domain;

/**
 * Un SMS pendiente en SmsQueue: texto y número de destino.
 */
public class SmsMessage {

    private String message;
    private String smsNumber;

    /**
     * The message comes first and the number second. Both are Strings, so swapped arguments still
     * compile.
     */
    public SmsMessage(String message, String smsNumber) {
        this.message = message;
        this.smsNumber = smsNumber;
    }

    public String getMessage() {
        return message;
    }

    public String getSmsNumber() {
        return smsNumber;
    }
}
