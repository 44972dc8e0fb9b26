/*
 * Models the account block of the login reply, filled by Gson from lower-case keys. It holds ids,
 * a user token, phone, name, a list of app versions, the cue_clinea and tel_idKey values, and a
 * nested Config. LoginResponse consults that nested Config before its own top-level one. The
 * members are plain accessors; only getTelIdkey adds a rule.
 */
package com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SmartPanic {

    /**
     * This is an int, so a missing or null "idcuenta" leaves 0 rather than null.
     */
    @SerializedName("idcuenta")
    private int idcuenta;
    @SerializedName("grupoid")
    private String grupoid;
    @SerializedName("awccusertoken")
    private String awccusertoken;
    @SerializedName("telefono")
    private String telefono;
    /**
     * This is an int like idcuenta, so it defaults to 0 when absent.
     */
    @SerializedName("awccUserId")
    private int awccUserId;
    @SerializedName("nombre")
    private String nombre;
    /**
     * When this is present, LoginResponse takes button settings from here first and falls back to
     * its own config.
     */
    @SerializedName("config")
    private Config config;
    /**
     * This stays null when the reply has no "appVersions" key.
     */
    @SerializedName("appVersions")
    private List<String> appVersions;
    @SerializedName("cue_clinea")
    private String cueClinea ;
    /**
     * The field starts as an empty string, but an explicit JSON null or setTelIdkey(null) can
     * still store null.
     */
    @SerializedName("tel_idKey")
    private String telIdkey = "";

    public void setIdcuenta(int idcuenta) {
        this.idcuenta = idcuenta;
    }

    public int getIdcuenta() {
        return idcuenta;
    }

    public void setGrupoid(String grupoid) {
        this.grupoid = grupoid;
    }

    public String getGrupoid() {
        return grupoid;
    }

    public void setAwccusertoken(String awccusertoken) {
        this.awccusertoken = awccusertoken;
    }

    public String getAwccusertoken() {
        return awccusertoken;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setAwccUserId(int awccUserId) {
        this.awccUserId = awccUserId;
    }

    public int getAwccUserId() {
        return awccUserId;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getNombre() {
        return nombre;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public Config getConfig() {
        return config;
    }

    public void setAppVersions(List<String> appVersions) {
        this.appVersions = appVersions;
    }

    public List<String> getAppVersions() {
        return appVersions;
    }

    public String getCueClinea() {
        return cueClinea;
    }

    public void setCueClinea(String cueClinea) {
        this.cueClinea = cueClinea;
    }

    public String getTelIdkey() {
        // Null is mapped back to an empty string, so callers of this getter never receive null.
        return telIdkey != null ? telIdkey : "";
    }

    public void setTelIdkey(String telIdkey) {
        this.telIdkey = telIdkey;
    }

    /**
     * The output leaves out telIdkey. The nested config and the list print through their own
     * toString.
     */
    @Override
    public String toString() {
        return
                "SmartPanic{" +
                        "idcuenta = '" + idcuenta + '\'' +
                        ",grupoid = '" + grupoid + '\'' +
                        ",awccusertoken = '" + awccusertoken + '\'' +
                        ",telefono = '" + telefono + '\'' +
                        ",awccUserId = '" + awccUserId + '\'' +
                        ",nombre = '" + nombre + '\'' +
                        ",config = '" + config + '\'' +
                        ",appVersions = '" + appVersions + '\'' +
                        ",cueCLinea = '" + cueClinea + '\'' +
                        "}";
    }
}
