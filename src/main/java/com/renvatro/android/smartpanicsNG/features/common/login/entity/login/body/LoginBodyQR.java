/*
 * Extends the name-and-phone login request with an account id and a group id, which Gson writes as
 * "CuentaId" and "GrupoId". Construction runs in three steps: device fields, then name and phone,
 * then these two ids.
 */
package com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body;

import com.google.gson.annotations.SerializedName;

public class LoginBodyQR extends LoginBody {

    @SerializedName("CuentaId")
    private String cuentaId;
    @SerializedName("GrupoId")
    private String grupoId;

    public LoginBodyQR(String nombre, String telefono, String cuentaId, String grupoId) {
        // Name and phone must go through the parent constructor, because LoginBody keeps them
        // private and has no setters.
        super(nombre, telefono);
        // This resolves to this class's private setLoginBody(String, String). LoginBody's private
        // method of the same shape cannot be overridden, so the parent's values are left as they
        // were.
        setLoginBody(cuentaId, grupoId);
    }

    private void setLoginBody(String cuentaId, String grupoId) {
        this.cuentaId = cuentaId;
        this.grupoId = grupoId;
    }

    public String getCuentaId() {
        return cuentaId;
    }

    public String getGrupoId() {
        return grupoId;
    }

    /**
     * This builds its own text instead of reusing the parent's helper, which is private. The field
     * order differs from LoginBody, and the text keeps the "LoginBody{" prefix.
     */
    @Override
    public String toString() {
        return "LoginBody{" +
                "nombre = '" + getNombre() + '\'' +
                ",tipo = '" + getTipo() + '\'' +
                ",version = '" + getVersion() + '\'' +
                ",telefono = '" + getTelefono() + '\'' +
                ",modelo = '" + getModelo() + '\'' +
                ",marca = '" + getMarca() + '\'' +
                ",configVersion = '" + getConfigVersion() + '\'' +
                ",imei = '" + getImei() + '\'' +
                ",pushToken = '" + getPushToken() + '\'' +
                ",appType = '" + getAppType() + '\'' +
                ",appVersion = '" + getAppVersion() + '\'' +
                ",cuentaId = '" + cuentaId + '\'' +
                ",grupoId = '" + grupoId + '\'' +
                "}";
    }

}
