/*
 * Gson-mapped call record with a timestamp, a content string and an operator name. The content
 * holds a phone number and a destination separated by the first space, which getTelefono and
 * getDestino split apart.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AwccLlamada {

    private static final String dateFormat = "M/d/yyyy h:mm:ss a";

    @SerializedName("rec_tfechahora")
    String fechaHora;
    @SerializedName("rec_cContenido")
    String contenido;
    @SerializedName("ope_cnombre")
    String operador;

    public Date getFecha() {
        try {
            return new SimpleDateFormat(dateFormat, Locale.US).parse(fechaHora);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Returns everything after the first space, so "555123 Base Norte" gives "Base Norte"; content
     * without a space gives "".
     */
    public String getDestino() {
        String destino = "";
        int pos = contenido.indexOf(" ");
        if (pos != -1) {
            destino = contenido.substring(pos + 1);
        }
        return destino;
    }

    /**
     * Returns the text before the first space, so "555123 Base Norte" gives "555123"; content
     * without a space gives "" rather than the whole string.
     */
    public String getTelefono() {
        String telefono = "";
        int pos = contenido.indexOf(" ");
        if (pos != -1) {
            telefono = contenido.substring(0, pos);
        }
        return telefono;
    }

    public String getOperador() {
        return operador;
    }
}
