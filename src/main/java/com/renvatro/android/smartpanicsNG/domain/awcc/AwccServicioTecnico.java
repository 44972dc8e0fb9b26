/*
 * Holds a technical service record that Gson fills from JSON, keeping id, description and state as
 * strings. Each getter call turns the modification and closing timestamps into Date objects.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AwccServicioTecnico {

    /**
     * Two-digit month, day and 12-hour hour with an AM/PM marker, parsed under Locale.US.
     */
    private final String dateFormat = "MM/dd/yyyy hh:mm:ss a";

    @SerializedName("stc_iid")
    String id;

    public String getId() {
        return id;
    }

    @SerializedName("stc_dfecha_modificacion")
    String fechaAlta;

    /**
     * Parses stc_dfecha_modificacion with a new formatter on every call; text that fails to parse
     * prints a stack trace and yields null.
     */
    public Date getFechaAlta() {
        SimpleDateFormat df = new SimpleDateFormat(dateFormat, Locale.US);
        try {
            return df.parse(fechaAlta);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    @SerializedName("stc_dfecha_cierre")
    String fechaFinalizacion;

    /**
     * The closing timestamp gets the same parse-or-null handling, so callers must check for null.
     */
    public Date getFechaFinalizacion() {
        SimpleDateFormat df = new SimpleDateFormat(dateFormat, Locale.US);
        try {
            return df.parse(fechaFinalizacion);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    @SerializedName("tip_cdescripcion")
    String descripcion;

    public String getDescripcion() {
        return descripcion;
    }

    @SerializedName("stc_nestado")
    String estado;

    public String getEstado() {
        return estado;
    }


}
