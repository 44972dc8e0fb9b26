/*
 * Holds one email notification that Gson fills from the SentDate, Name, Status, Email and Body
 * keys, and parses its sent date into a Date. Through IAWCCNotificacion it carries a type code
 * that starts at 1, unlike AwccNotificacion's 0.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AwccNotificationMail implements IAWCCNotificacion{

    private final static String dateFormat = "M/d/yyyy h:mm:ss a";

    @SerializedName("SentDate")
    String fechaHora;

    public Date getFecha() {
        try {
            // Starts from the current time, so a missing SentDate yields the time of the call
            // rather than null.
            Date result = new Date();
            if(fechaHora != null) {
                SimpleDateFormat df = new SimpleDateFormat(dateFormat, Locale.US);
                result = df.parse(fechaHora);
            }

            return result;
        } catch (ParseException|IllegalArgumentException  e) {
            // Unparseable text also falls back to the current time, so getFecha never returns
            // null, unlike AwccNotificacion, which returns null on a parse failure.
            return new Date();
        }
    }

    @SerializedName("Name")
    String asunto;

    public String getAsunto() {
        return asunto;
    }

    @SerializedName("Status")
    String estado;

    public String getEstado() {
        return estado;
    }

    @SerializedName("Email")
    String destino;

    public String getDestino() {
        return destino;
    }

    @SerializedName("Body")
    String cuerpo;

    public String getCuerpo() {
        return cuerpo;
    }

    /**
     * Starts at 1 so mail notifications differ from AwccNotificacion, whose code starts at 0.
     */
    private int notificationType = 1;

    @Override
    public int getNotificationType() {
        return notificationType;
    }

    @Override
    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }
}
