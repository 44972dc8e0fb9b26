/*
 * Gson-mapped doctor entry with a code, a name and a numeric tipo value, exposed read-only through
 * getters; a field stays null when the JSON lacks its key.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

public class AwccMedico {

    @SerializedName("med_ccodigo")
    String codigo;

    @SerializedName("med_cnombre")
    String nombre;

    @SerializedName("med_ntipo")
    Long tipo;

    public String getCodigo() {
        return codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public Long getTipo() {
        return tipo;
    }

}
