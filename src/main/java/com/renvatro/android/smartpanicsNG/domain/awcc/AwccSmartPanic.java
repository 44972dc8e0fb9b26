/*
 * Holds a device entry with name, IMEI, model, version and phone number, each a string that Gson
 * fills from the capitalized JSON key on its field; no value is converted or checked.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

public class AwccSmartPanic {

    public String getNombre() {
        return nombre;
    }

    @SerializedName("Nombre")
    String nombre;

    public String getImei() {
        return imei;
    }

    @SerializedName("Imei")
    String imei;

    public String getModelo() {
        return modelo;
    }

    @SerializedName("Modelo")
    String modelo;

    public String getVersion() {
        return version;
    }

    @SerializedName("Version")
    String version;

    public String getTelefono() {
        return telefono;
    }

    @SerializedName("Telefono")
    String telefono;
}
