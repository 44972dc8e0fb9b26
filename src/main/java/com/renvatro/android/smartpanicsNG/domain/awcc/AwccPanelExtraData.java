/*
 * Holds a panel's code, description and GPRS field as plain strings, each filled by Gson from the
 * pan_-prefixed JSON key named on its field.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

public class AwccPanelExtraData {
    public String getCodigo() {
        return codigo;
    }

    @SerializedName("pan_ccodigo")
    String codigo;

    public String getDescripcion() {
        return descripcion;
    }

    @SerializedName("pan_cdescripcion")
    String  descripcion;

    public String getGprs() {
        return gprs;
    }

    @SerializedName("pan_nesgprs")
    String gprs;
}
