/*
 * Models the login reply that Gson deserializes. It holds a status string, a top-level Config, and
 * a SmartPanic block that can carry its own Config. Each button getter resolves one setting by
 * precedence. It uses smartPanic.config when both objects exist, then the top-level config, then a
 * default. The five button-enable getters pass the chosen string to Util.getIntFromString with 1
 * as the second argument. Type getters return ints, and the phone, URL, activity and CID getters
 * return raw strings or null.
 */
package com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response;

import com.google.gson.annotations.SerializedName;
import com.renvatro.android.smartpanicsNG.utils.Util;

public class LoginResponse {

    /**
     * A status value callers can compare against getStatus().
     */
    public final static String STATUS_LANDING = "LANDING";

    @SerializedName("STATUS")
    private String status;
    @SerializedName("Config")
    private Config config;
    @SerializedName("SmartPanic")
    private SmartPanic smartPanic;

    public void setConfig(Config config){
        this.config = config;
    }

    public Config getConfig(){
        return config;
    }

    public void setSmartPanic(SmartPanic smartPanic){
        this.smartPanic = smartPanic;
    }

    public SmartPanic getSmartPanic(){
        return smartPanic;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The SmartPanic value wins only when it is non-null. For example, if smartPanic.config has a
     * null btnEstoyAqui and config has "0", then "0" is parsed. If both are missing, null is
     * passed to the parser.
     */
    public int getBtnEstoyAqui() {
        String btnEstoyAqui = null;
        if ((smartPanic != null) && (smartPanic.getConfig() != null) && (smartPanic.getConfig().getBtnEstoyAqui() != null))
            btnEstoyAqui = smartPanic.getConfig().getBtnEstoyAqui();
        else if ((config != null) && (config.getBtnEstoyAqui() != null))
            btnEstoyAqui = config.getBtnEstoyAqui();
        // A null string can reach this call when neither Config supplies the value, so the parsing
        // helper has to cope with null.
        return Util.getIntFromString(btnEstoyAqui, 1);
    }

    /**
     * This follows the same precedence and parsing as getBtnEstoyAqui.
     */
    public int getBtnHomeFuego() {
        String btnHomeFuego = null;
        if ((smartPanic != null) && (smartPanic.getConfig() != null) && (smartPanic.getConfig().getBtnHomeFuego() != null))
            btnHomeFuego = smartPanic.getConfig().getBtnHomeFuego();
        else if ((config != null) && (config.getBtnHomeFuego() != null))
            btnHomeFuego = config.getBtnHomeFuego();
        return Util.getIntFromString(btnHomeFuego, 1);
    }

    /**
     * This follows the same precedence and parsing as getBtnEstoyAqui.
     */
    public int getBtnHomeAsistencia() {
        String btnHomeAsistencia = null;
        if ((smartPanic != null) && (smartPanic.getConfig() != null) && (smartPanic.getConfig().getBtnHomeAsistencia() != null))
            btnHomeAsistencia = smartPanic.getConfig().getBtnHomeAsistencia();
        else if ((config != null) && (config.getBtnHomeAsistencia() != null))
            btnHomeAsistencia = config.getBtnHomeAsistencia();
        return Util.getIntFromString(btnHomeAsistencia, 1);
    }

    /**
     * This follows the same precedence and parsing as getBtnEstoyAqui.
     */
    public int getBtnHomeEnCamino() {
        String btnHomeEnCamino = null;
        if ((smartPanic != null) && (smartPanic.getConfig() != null) && (smartPanic.getConfig().getBtnHomeEnCamino() != null))
            btnHomeEnCamino = smartPanic.getConfig().getBtnHomeEnCamino();
        else if ((config != null) && (config.getBtnHomeEnCamino() != null))
            btnHomeEnCamino = config.getBtnHomeEnCamino();
        return Util.getIntFromString(btnHomeEnCamino, 1);
    }

    /**
     * This follows the same precedence and parsing as getBtnEstoyAqui.
     */
    public int getBtnHomePanico() {
        String btnHomePanico = null;
        if ((smartPanic != null) && (smartPanic.getConfig() != null) && (smartPanic.getConfig().getBtnHomePanico() != null))
            btnHomePanico = smartPanic.getConfig().getBtnHomePanico();
        else if ((config != null) && (config.getBtnHomePanico() != null))
            btnHomePanico = config.getBtnHomePanico();
        return Util.getIntFromString(btnHomePanico, 1);
    }

    /**
     * Unlike the string getters, this checks only that a Config object exists, not the value
     * itself. Once smartPanic.config is present its value is used even when it is 0, and the
     * top-level config is never read. For example, 0 in smartPanic.config and 2 in config gives 0.
     */
    public int getBtnHomePanicoTipo() {
        // The result is 0 only when neither Config object exists.
        int btnHomePanicoTipo = 0;
        if ((smartPanic != null) && (smartPanic.getConfig() != null))
            btnHomePanicoTipo = smartPanic.getConfig().getBtnHomePanicoTipo();
        else if (config != null)
            btnHomePanicoTipo = config.getBtnHomePanicoTipo();
        return btnHomePanicoTipo;
    }

    /**
     * The first non-null of smartPanic.config then config is returned as is, with no parsing. The
     * result is null when neither has a value.
     */
    public String getBtnHomePanicoTelefono() {
        String btnHomePanicoTelefono = null;
        if ((smartPanic != null) && (smartPanic.getConfig() != null) && (smartPanic.getConfig().getBtnHomePanicoTelefono() != null))
            btnHomePanicoTelefono = smartPanic.getConfig().getBtnHomePanicoTelefono();
        else if ((config != null) && (config.getBtnHomePanicoTelefono() != null))
            btnHomePanicoTelefono = config.getBtnHomePanicoTelefono();
        return btnHomePanicoTelefono;
    }

    /**
     * This uses the same non-null precedence as getBtnHomePanicoTelefono and may return null.
     */
    public String getBtnHomePanicoUrl() {
        String btnHomePanicoUrl = null;
        if ((smartPanic != null) && (smartPanic.getConfig() != null) && (smartPanic.getConfig().getBtnHomePanicoUrl() != null))
            btnHomePanicoUrl = smartPanic.getConfig().getBtnHomePanicoUrl();
        else if ((config != null) && (config.getBtnHomePanicoUrl() != null))
            btnHomePanicoUrl = config.getBtnHomePanicoUrl();
        return btnHomePanicoUrl;
    }

    /**
     * This uses the same non-null precedence as getBtnHomePanicoTelefono and may return null.
     */
    public String getBtnHomePanicoActividad() {
        String btnHomePanicoActividad = null;
        if ((smartPanic != null) && (smartPanic.getConfig() != null) && (smartPanic.getConfig().getBtnHomePanicoActividad() != null))
            btnHomePanicoActividad = smartPanic.getConfig().getBtnHomePanicoActividad();
        else if ((config != null) && (config.getBtnHomePanicoActividad() != null))
            btnHomePanicoActividad = config.getBtnHomePanicoActividad();
        return btnHomePanicoActividad;
    }

    /**
     * This uses the same non-null precedence as the other string getters. The result is null when
     * neither Config carries it.
     */
    public String getCIDESOS() {
        String cidesos = null;
        if ((smartPanic != null) && (smartPanic.getConfig() != null) && (smartPanic.getConfig().getCIDESOS() != null))
            cidesos = smartPanic.getConfig().getCIDESOS();
        else if ((config != null) && (config.getCIDESOS() != null))
            cidesos = config.getCIDESOS();
        return cidesos;
    }

    /**
     * This follows the object-presence rule of getBtnHomePanicoTipo, so a present
     * smartPanic.config always decides, even with 0.
     */
    public int getBtnHomeFuegoTipo() {
        int btnHomeFuegoTipo = 0;
        if ((smartPanic != null) && (smartPanic.getConfig() != null))
            btnHomeFuegoTipo = smartPanic.getConfig().getBtnHomeFuegoTipo();
        else if (config != null)
            btnHomeFuegoTipo = config.getBtnHomeFuegoTipo();
        return btnHomeFuegoTipo;
    }

    /**
     * This uses the same non-null string precedence as getBtnHomePanicoTelefono.
     */
    public String getBtnHomeFuegoTelefono() {
        String btnHomeFuegoTelefono = null;
        if ((smartPanic != null) && (smartPanic.getConfig() != null) && (smartPanic.getConfig().getBtnHomeFuegoTelefono() != null))
            btnHomeFuegoTelefono = smartPanic.getConfig().getBtnHomeFuegoTelefono();
        else if ((config != null) && (config.getBtnHomeFuegoTelefono() != null))
            btnHomeFuegoTelefono = config.getBtnHomeFuegoTelefono();
        return btnHomeFuegoTelefono;
    }

    /**
     * This uses the same non-null string precedence as getBtnHomePanicoTelefono.
     */
    public String getBtnHomeFuegoUrl() {
        String btnHomeFuegoUrl = null;
        if ((smartPanic != null) && (smartPanic.getConfig() != null) && (smartPanic.getConfig().getBtnHomeFuegoUrl() != null))
            btnHomeFuegoUrl = smartPanic.getConfig().getBtnHomeFuegoUrl();
        else if ((config != null) && (config.getBtnHomeFuegoUrl() != null))
            btnHomeFuegoUrl = config.getBtnHomeFuegoUrl();
        return btnHomeFuegoUrl;
    }

    /**
     * This uses the same non-null string precedence as getBtnHomePanicoTelefono.
     */
    public String getBtnHomeFuegoActividad() {
        String btnHomeFuegoActividad = null;
        if ((smartPanic != null) && (smartPanic.getConfig() != null) && (smartPanic.getConfig().getBtnHomeFuegoActividad() != null))
            btnHomeFuegoActividad = smartPanic.getConfig().getBtnHomeFuegoActividad();
        else if ((config != null) && (config.getBtnHomeFuegoActividad() != null))
            btnHomeFuegoActividad = config.getBtnHomeFuegoActividad();
        return btnHomeFuegoActividad;
    }

    /**
     * This uses the same non-null string precedence as the other CID getter, getCIDESOS.
     */
    public String getCIDEFIRE() {
        String cidefire = null;
        if ((smartPanic != null) && (smartPanic.getConfig() != null) && (smartPanic.getConfig().getCIDEFIRE() != null))
            cidefire = smartPanic.getConfig().getCIDEFIRE();
        else if ((config != null) && (config.getCIDEFIRE() != null))
            cidefire = config.getCIDEFIRE();
        return cidefire;
    }

    /**
     * This follows the object-presence rule of getBtnHomePanicoTipo: 0 only when neither Config
     * exists, otherwise smartPanic.config decides whenever it is present.
     */
    public int getBtnHomeAsistenciaTipo() {
        int btnHomeAsistenciaTipo = 0;
        if ((smartPanic != null) && (smartPanic.getConfig() != null))
            btnHomeAsistenciaTipo = smartPanic.getConfig().getBtnHomeAsistenciaTipo();
        else if (config != null)
            btnHomeAsistenciaTipo = config.getBtnHomeAsistenciaTipo();
        return btnHomeAsistenciaTipo;
    }

    /**
     * This uses the same non-null string precedence as getBtnHomePanicoTelefono.
     */
    public String getBtnHomeAsistenciaTelefono() {
        String btnHomeAsistenciaTelefono = null;
        if ((smartPanic != null) && (smartPanic.getConfig() != null) && (smartPanic.getConfig().getBtnHomeAsistenciaTelefono() != null))
            btnHomeAsistenciaTelefono = smartPanic.getConfig().getBtnHomeAsistenciaTelefono();
        else if ((config != null) && (config.getBtnHomeAsistenciaTelefono() != null))
            btnHomeAsistenciaTelefono = config.getBtnHomeAsistenciaTelefono();
        return btnHomeAsistenciaTelefono;
    }

    /**
     * This uses the same non-null string precedence as getBtnHomePanicoTelefono.
     */
    public String getBtnHomeAsistenciaUrl() {
        String btnHomeAsistenciaUrl = null;
        if ((smartPanic != null) && (smartPanic.getConfig() != null) && (smartPanic.getConfig().getBtnHomeAsistenciaUrl() != null))
            btnHomeAsistenciaUrl = smartPanic.getConfig().getBtnHomeAsistenciaUrl();
        else if ((config != null) && (config.getBtnHomeAsistenciaUrl() != null))
            btnHomeAsistenciaUrl = config.getBtnHomeAsistenciaUrl();
        return btnHomeAsistenciaUrl;
    }

    /**
     * This uses the same non-null string precedence as getBtnHomePanicoTelefono.
     */
    public String getBtnHomeAsistenciaActividad() {
        String btnHomeAsistenciaActividad = null;
        if ((smartPanic != null) && (smartPanic.getConfig() != null) && (smartPanic.getConfig().getBtnHomeAsistenciaActividad() != null))
            btnHomeAsistenciaActividad = smartPanic.getConfig().getBtnHomeAsistenciaActividad();
        else if ((config != null) && (config.getBtnHomeAsistenciaActividad() != null))
            btnHomeAsistenciaActividad = config.getBtnHomeAsistenciaActividad();
        return btnHomeAsistenciaActividad;
    }

    /**
     * This uses the same non-null string precedence as getCIDESOS and getCIDEFIRE.
     */
    public String getCIDEASSIST() {
        String cideassist = null;
        if ((smartPanic != null) && (smartPanic.getConfig() != null) && (smartPanic.getConfig().getCIDEASSIST() != null))
            cideassist = smartPanic.getConfig().getCIDEASSIST();
        else if ((config != null) && (config.getCIDEASSIST() != null))
            cideassist = config.getCIDEASSIST();
        return cideassist;
    }

    /**
     * Nested output depends on Config's and SmartPanic's own toString. A missing block prints as
     * null.
     */
    @Override
    public String toString() {
        return
                "LoginResponse{" +
                        "STATUS = '" + status + '\'' +
                        ",config = '" + config + '\'' +
                        ",smartPanic = '" + smartPanic + '\'' +
                        "}";
    }
}
