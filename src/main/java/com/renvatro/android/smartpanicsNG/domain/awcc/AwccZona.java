/*
 * Holds a zone's description, code and zon_clistaemergencia value, all as plain strings that Gson
 * fills from the keys named on the fields.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

public class AwccZona {

    @SerializedName("zon_cdescripcion")
    String descripcion;

    public String getDescripcion() {
        return descripcion;
    }

    @SerializedName("zon_ccodigo")
    String codigo;

    public String getCodigo() { return codigo; }

    @SerializedName("zon_clistaemergencia")
    String lista ;

    public String getLista() {
        return lista;
    }
}
