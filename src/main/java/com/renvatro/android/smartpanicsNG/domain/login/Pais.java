package com.renvatro.android.smartpanicsNG.domain.login;

import com.google.gson.annotations.SerializedName;

/**
 * Country as the provider directory nests it in its rows ("pais": {"nombre": ...}).
 */
public class Pais {

    @SerializedName("nombre")
    private String nombre;

    public Pais(String nombre) {
        this.nombre = nombre;
    }

    public String getNombre() {
        return nombre;
    }
}
