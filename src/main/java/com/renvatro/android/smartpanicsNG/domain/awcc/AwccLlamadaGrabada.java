/*
 * Gson-mapped recorded call with a description, a duration, a file name, a color, an alarma code
 * and a timestamp. getArchivoURL builds a download address from the application's server ip and
 * port plus the current AWCC user token, and it reads that RenvaTroApplication state on every
 * call. The date and color helpers parse the same layouts as the image event class.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AwccLlamadaGrabada {

    private static final String dateFormat = "M/d/yyyy h:mm:ss a";

    @SerializedName("cod_cdescripcion")
    String descripcion;
    @SerializedName("gra_nduracion")
    String duracion;
    @SerializedName("gra_carchivo")
    String archivo;
    @SerializedName("cod_ncolor")
    String backgroundColor;
    @SerializedName("rec_calarma")
    String alarma;
    @SerializedName("gra_dfechahora")
    String fechaHora;

    public String getDescripcion() {
        return descripcion;
    }

    public String getAlarma() {
        return alarma;
    }

    public String getDuracion() {
        return duracion;
    }

    public String getArchivo() {
        return archivo;
    }

    /**
     * The server data is read before the null check, so it must be available even when archivo is
     * null.
     */
    public String getArchivoURL() {
        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String ip = RenvaTroApplication.getAppServerData().getIp();

        // Stays null when there is no file name.
        String urlString = null;
        if (archivo != null) {
            // The result is ip, a colon, the port, then the fixed path and query; ".mp3" is
            // appended to the name, so archivo "rec1" is requested as filename rec1.mp3.
            urlString = ip + ":" + port +
                    "/rest/upload/get?search=RenvatroMiscFile&download=false&path=Logger" +
                    "&mimetype=audio%2Fmp3" +
                    "&filename=" + getArchivo() + ".mp3" +
                    "&Oauth_Token=" + RenvaTroApplication
                    .getAppContext()
                    .getAwccUserToken();
        }
        return urlString;
    }

    /**
     * Parses text such as "2/14/2022 9:30:00 AM" with the US locale; returns null when the text
     * does not match.
     */
    public Date getFecha() {
        try {
            return new SimpleDateFormat(dateFormat, Locale.US).parse(fechaHora);
        } catch (ParseException e) {
            return null;
        }
    }

    public int getBackgroundColor() {
        int argb = 0;
        try {
            argb = Integer.parseInt(backgroundColor);
            // Swaps the low and high bytes, so 255 becomes 0xFF0000 while 0x00FF00 stays
            // unchanged; the result carries no alpha, and non-numeric text leaves 0.
            argb = ((argb >> 0x00) & 0xFF) << 0x10 | ((argb >> 0x08) & 0xFF) << 0x08 | ((argb >> 0x10) & 0xFF) << 0x00;
        } catch (Exception ignore) {

        }
        return argb;
    }
}
