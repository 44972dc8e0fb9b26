package com.renvatro.android.smartpanicsNG.domain.login;

import com.google.gson.annotations.SerializedName;

/**
 * One country in which the application is offered: a row of the provider directory's
 * "aplicacionPaises" list.
 */
public class AplicacionPais {

    @SerializedName("idPais")
    private int idPais;
    @SerializedName("idApp")
    private int idApp;
    @SerializedName("pais")
    private Pais pais;

    /**
     * Placeholder row shown first in the country spinner; its ids are 0.
     */
    public static AplicacionPais getFirstRow(String label) {
        AplicacionPais row = new AplicacionPais();
        row.pais = new Pais(label);
        return row;
    }

    public int getIdPais() {
        return idPais;
    }

    public int getIdApp() {
        return idApp;
    }

    public Pais getPais() {
        return pais;
    }
}
