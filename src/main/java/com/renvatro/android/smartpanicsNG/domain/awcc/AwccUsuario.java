/*
 * Holds a user's id, name and type, which Gson fills from usu_-prefixed keys. Boxed types keep a
 * missing key as null instead of 0.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

public class AwccUsuario {


    public Long getId() {
        return id;
    }

    @SerializedName("usu_iid")
    Long id;

    public String getName() {
        return name;
    }

    @SerializedName("usu_cnombre")
    String name;

    public Integer getTipo() {
        return tipo;
    }

    @SerializedName("usu_ntipo")
    Integer tipo;

    /**
     * Has no SerializedName and defaults to false; setHeader is the only shown way to change it.
     */
    private boolean isHeader = false;
    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }
}
