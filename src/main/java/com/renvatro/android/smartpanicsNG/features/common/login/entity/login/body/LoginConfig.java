/*
 * Gathers the device and app descriptors sent with every login request. All fields are filled
 * once, in the no-argument constructor. The values come from android.os.Build, the application's
 * context and global data, and FirstConfigSharedPreferenceRepository, so those must be ready
 * before any instance is built. Gson writes each field under its annotated key. LoginBody and
 * LoginBodyQR add user-specific fields on top of these.
 */
package com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body;

import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

public class LoginConfig {

    @SerializedName("Tipo")
    private String tipo;
    @SerializedName("Version")
    private String version;
    @SerializedName("Modelo")
    private String modelo;
    @SerializedName("Marca")
    private String marca;
    @SerializedName("ConfigVersion")
    private int configVersion;
    @SerializedName("Imei")
    private String imei;
    @SerializedName("pushToken")
    private String pushToken;
    @SerializedName("AppType")
    private int appType;
    @SerializedName("AppVersion")
    private String appVersion;
    @SerializedName("Dealer")
    private String dealer;

    public LoginConfig() {
        setLoginBody();
    }

    /**
     * This runs from the constructor. It is protected and takes no arguments, so a subclass
     * override would run before that subclass's own field initialisers. The subclasses'
     * two-argument setLoginBody methods are overloads and are not called here.
     */
    protected void setLoginBody() {
        // The IMEI is obtained through ToolBox using the application-wide context, not the
        // caller's context.
        this.imei = ToolBox.getDeviceImei(RenvaTroApplication.getAppContext());
        this.modelo = Build.MODEL;
        this.marca = Build.MANUFACTURER;
        this.version = Build.VERSION.RELEASE;
        this.tipo = "ANDROID";
        // configVersion is a constant written into every request. It is not read from any stored
        // configuration.
        int conversion = 3;
        this.configVersion = conversion;
        this.pushToken = RenvaTroApplication.getAppGlobalData().getPushToken();
        // The app version sent is this fixed string, not a value read from the installed package.
        this.appVersion = "21.03.00";
        // The dealer is serialized as "Dealer", but it has no getter and is left out of toString.
        this.dealer = FirstConfigSharedPreferenceRepository.getDealer();
        // The signature flag in global data maps to appType 1 when true and 0 otherwise.
        if (RenvaTroApplication.getAppGlobalData().isSignature()) {
            this.appType = 1;
        } else {
            this.appType = 0;
        }
    }

    public String getTipo() {
        return tipo;
    }

    public String getVersion() {
        return version;
    }

    public String getModelo() {
        return modelo;
    }

    public String getMarca() {
        return marca;
    }

    public int getConfigVersion() {
        return configVersion;
    }

    public String getImei() {
        return imei;
    }

    public String getPushToken() {
        return pushToken;
    }

    public int getAppType() {
        return appType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    @Override
    public String toString() {
        return "LoginBody{" +
                loginBodyConfig() +
                "}";
    }

    private String loginBodyConfig() {
        return "tipo = '" + tipo + '\'' +
                ",version = '" + version + '\'' +
                ",modelo = '" + modelo + '\'' +
                ",marca = '" + marca + '\'' +
                ",configVersion = '" + configVersion + '\'' +
                ",imei = '" + imei + '\'' +
                ",pushToken = '" + pushToken + '\'' +
                ",appType = '" + appType + '\'' +
                ",appVersion = '" + appVersion + '\'';
    }

}
