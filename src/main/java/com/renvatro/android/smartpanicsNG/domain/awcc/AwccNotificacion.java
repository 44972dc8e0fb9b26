/*
 * Holds one notification record that Gson fills from the que_-prefixed JSON keys, exposing
 * subject, state and destination and parsing its timestamp text into a Date. Through
 * IAWCCNotificacion it carries a type code that starts at 0, whereas AwccNotificationMail starts
 * at 1.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AwccNotificacion implements IAWCCNotificacion{

    /**
     * Month, day and hour may be one or two digits, followed by an AM/PM marker parsed under
     * Locale.US.
     */
    private final static String dateFormat = "M/d/yyyy h:mm:ss a";

    @SerializedName("que_tfechahora")
    String fechaHora;

    public Date getFecha() {
        try {
            // A fresh formatter is built on each call, so no formatter state is shared between
            // calls.
            SimpleDateFormat df = new SimpleDateFormat(dateFormat, Locale.US);
            Date date = df.parse(fechaHora);

            return date;
        } catch (ParseException e) {
            // Text that does not match the pattern makes getFecha return null, so callers must
            // check the result.
            return null;
        }
    }

    @SerializedName("que_cAsunto")
    String asunto;

    public String getAsunto() {
        return asunto;
    }

    @SerializedName("que_nEstado")
    String estado;

    public String getEstado() {
        return estado;
    }

    @SerializedName("que_cDestino")
    String destino;

    public String getDestino() {
        return destino;
    }

    private int notificationType = 0;

    @Override
    public int getNotificationType() {
        return notificationType;
    }

    @Override
    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }
}
