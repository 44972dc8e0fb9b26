package com.renvatro.android.smartpanicsNG.domain.login;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the provider directory for one application: the countries it is offered in.
 */
public class Country {

    @SerializedName("aplicacionPaises")
    private List<AplicacionPais> aplicacionPaises = new ArrayList<>();

    /**
     * The list is mutable; the caller inserts its placeholder row at index 0.
     */
    public List<AplicacionPais> getAplicacionPaises() {
        return aplicacionPaises;
    }
}
