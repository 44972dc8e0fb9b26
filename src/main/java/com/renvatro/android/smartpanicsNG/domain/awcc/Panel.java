/*
 * Maps one panel's JSON record onto read-only fields: its code, sender, pan_cgprs value, location,
 * display flag, and two SIM numbers with their carriers. @SerializedName binds each field to its
 * key, so the Java names can differ from the JSON. There are no setters, and a key that is absent
 * from the JSON leaves its field null.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

public class Panel {
    @SerializedName("pan_ccodigo")
    String codigo;
    @SerializedName("pan_csender")
    String celular;
    @SerializedName("pan_cgprs")
    String grps;
    @SerializedName("pan_mubicacion")
    String ubicacion;
    /**
     * Declared as Integer and not int, so a missing pan_nmostrar reads as null, and unboxing that
     * null throws.
     */
    @SerializedName("pan_nmostrar")
    Integer mostrar;
    @SerializedName("pan_cnrosim1")
    String sim1;
    @SerializedName("pan_cnrosim2")
    String sim2;
    @SerializedName("pan_ccompania1")
    String empresa1;
    @SerializedName("pan_ccompania2")
    String empresa2;

    public String getCodigo() {
        return codigo;
    }

    public String getGrps() {
        return grps;
    }

    public Integer getMostrar() {
        return mostrar;
    }

    public String getUbicacion() {
        return ubicacion;
    }

    public String getCelular() {
        return celular;
    }

    public String getSim1() {
        return sim1;
    }

    public String getSim2() {
        return sim2;
    }

    public String getEmpresa1() {
        return empresa1;
    }

    public String getEmpresa2() {
        return empresa2;
    }
}
