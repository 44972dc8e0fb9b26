package com.renvatro.android.smartpanicsNG.domain.provider;

import com.google.gson.annotations.SerializedName;
import com.renvatro.android.smartpanicsNG.domain.login.Pais;

/**
 * A monitoring provider of the provider directory: the server address the app connects to and the
 * dealer it is sent as later.
 */
public class Provider {

    @SerializedName("id")
    private int id;
    @SerializedName("nombre")
    private String nombre;
    @SerializedName("ip")
    private String ip;
    @SerializedName("puerto")
    private int puerto;
    @SerializedName("dealer")
    private String dealer;
    @SerializedName("pais")
    private Pais pais;

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getIp() {
        return ip;
    }

    public int getPuerto() {
        return puerto;
    }

    public String getDealer() {
        return dealer;
    }

    public Pais getPais() {
        return pais;
    }
}
