/*
 * Carries the user's name and phone for a login request, on top of the device and app fields that
 * the LoginConfig constructor fills in first. Gson writes the two fields under the keys "Nombre"
 * and "Telefono". toString prints the inherited fields first and these two last.
 */
package com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body;

import com.google.gson.annotations.SerializedName;

public class LoginBody extends LoginConfig {

    @SerializedName("Nombre")
    private String nombre;
    @SerializedName("Telefono")
    private String telefono;

    /**
     * The implicit super() call runs LoginConfig's setup first, so the device fields are already
     * set when name and phone are stored.
     */
    public LoginBody(String nombre, String telefono) {
        setLoginBody(nombre, telefono);
    }

    /**
     * This method is private, so LoginBodyQR's two-argument setLoginBody is a separate method and
     * not an override. Each constructor reaches only its own class's version.
     */
    private void setLoginBody(String name, String phone){
        this.telefono = phone;
        this.nombre = name;
    }

    public String getNombre() {
        return nombre;
    }

    public String getTelefono() {
        return telefono;
    }

    @Override
    public String toString() {
        return
                "LoginBody{" +
                loginBodyNamePhone()+
                "}";
    }

    /**
     * The superclass fields are private, so this method reads them through the getters. The dealer
     * field has no getter and does not appear in the output.
     */
    private String loginBodyNamePhone(){
        return  "tipo = '" + getTipo() + '\'' +
                ",version = '" + getVersion() + '\'' +
                ",modelo = '" + getModelo() + '\'' +
                ",marca = '" + getMarca() + '\'' +
                ",configVersion = '" + getConfigVersion() + '\'' +
                ",imei = '" + getImei() + '\'' +
                ",pushToken = '" + getPushToken() + '\'' +
                ",appType = '" + getAppType() + '\'' +
                ",appVersion = '" + getAppVersion() + '\'' +
                ",telefono = '" + telefono + '\'' +
                ",nombre = '" + nombre + '\'';
    }

}
