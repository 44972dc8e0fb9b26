/*
 * Gson-mapped event image entry with an alarm code, a description, a folder and file name, a color
 * and a timestamp string. Helpers turn the timestamp into a Date and the color number into a
 * packed RGB int.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AwccImagenEvento {

    private static final String dateFormat = "M/d/yyyy h:mm:ss a";

    @SerializedName("rec_calarma")
    String codigo;
    @SerializedName("cod_cdescripcion")
    String descripcion;
    @SerializedName("gri_ccarpeta")
    String carpeta;
    @SerializedName("gri_carchivo")
    String archivo;
    @SerializedName("cod_ncolor")
    String backgroundColor;
    @SerializedName("gri_dfechahora")
    String fechaHora;

    /**
     * Parses text such as "2/14/2022 9:30:00 AM" with the US locale; returns null when the text
     * does not match that layout.
     */
    public Date getFecha() {
        try {
            return new SimpleDateFormat(dateFormat, Locale.US).parse(fechaHora);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Returns 0 when the color text is not a decimal integer.
     */
    public int getBackgroundColor() {
        int argb = 0;
        try {
            argb = Integer.parseInt(backgroundColor);
            // Swaps the low and high bytes and drops the top byte, so 16711680 (0xFF0000) becomes
            // 0x0000FF, and the alpha byte of the result is always 0.
            argb = ((argb >> 0x00) & 0xFF) << 0x10 | ((argb >> 0x08) & 0xFF) << 0x08 | ((argb >> 0x10) & 0xFF) << 0x00;
        } catch (Exception ignore) {

        }
        return argb;
    }

    public String getCarpeta() {
        return carpeta;
    }

    public String getArchivo() {
        return archivo;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescripcion() {
        return descripcion;
    }
}
