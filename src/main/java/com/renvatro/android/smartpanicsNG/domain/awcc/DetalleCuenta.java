package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

/**
 * The account object of /rest/cuenta/{id}, filled by Gson through the SerializedName keys. Only
 * the fields the account screens show are read.
 */
public class DetalleCuenta {

    @SerializedName("cue_ctelefono")
    private String telefono;

    /**
     * The entity name the server gives the account, shown as its account code.
     */
    @SerializedName("Name")
    private String accountName;

    /**
     * Situacion and Name are capitalised, unlike the cue_ keys. Gson matches keys
     * case-sensitively, so these must stay exactly as the server spells them.
     */
    @SerializedName("Situacion")
    private String situacion;

    @SerializedName("cue_cobservacion")
    private String observacion;

    public String getTelefono() {
        return telefono;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getSituacion() {
        return situacion;
    }

    public String getObservacion() {
        return observacion;
    }
}
