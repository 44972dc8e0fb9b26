/*
 * Holds one outgoing remote command as a Gson-mapped record, with most header fields preset at
 * construction: id 0, an empty name, a fixed object type id and name, a creation timestamp, the
 * configured account id and state 1. PostEnviarComandosUseCase fills in the receptor, command
 * type, resolved command text, observations and account, then posts the object. The service's
 * reply comes back as the same type, and its id feeds the follow-up SMS call.
 */
package com.renvatro.android.smartpanicsNG.features.remotecommands.enviarcomandos.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ComandoEnviar {

    @Expose
    @SerializedName("Id")
    private Integer id = 0;

    @Expose
    @SerializedName("Name")
    private String name = "";

    @Expose
    @SerializedName("ObjectTypeId")
    private Integer objectTypeId = 3065;

    @Expose
    @SerializedName("ObjectTypeName")
    private String objectTypeName = "p_comandos_ip";

    /**
     * Evaluated once per instance when the object is built, so the timestamp records construction
     * time, not the moment of serialization or sending.
     */
    @Expose
    @SerializedName("cmd_tfechahora")
    private String cmdTfechahora = getCurrentTimeEpochAPI();

    /**
     * Read from app config during construction; Integer.parseInt throws NumberFormatException for
     * a null or non-numeric account id, so building any instance then fails.
     */
    @Expose
    @SerializedName("cmd_idCuenta")
    private Integer cmdIdCuenta = Integer.parseInt(RenvaTroApplication.getAppConfigData().getAccountId());

    @Expose
    @SerializedName("cmd_idReceptor")
    private Integer cmdIdReceptor;

    @Expose
    @SerializedName("cmd_iComando")
    private Integer cmdIComando;

    @Expose
    @SerializedName("cmd_cValores")
    private String cmdCValores;

    @Expose
    @SerializedName("cmd_nEstado")
    private Integer cmdNEstado = 1;

    @Expose
    @SerializedName("cmd_cObservaciones")
    private String cmdCObservaciones;


    /**
     * Builds the server's date string as "/Date(" + epoch milliseconds + zone offset + ")/". The
     * milliseconds are the same whatever zone the calendar uses. The offset comes from a
     * SimpleDateFormat with no zone set, so it reflects the device's default zone rather than the
     * GMT calendar. For example, 1700000000000 ms on a device at UTC+01:00 gives
     * "/Date(1700000000000+0100)/".
     */
    private String getCurrentTimeEpochAPI() {
        //JSON EJEMPLO Date(1398175380000+0600)

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());

        Date currenTimeZone = (Date) calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("Z");

        String timeZone = sdf.format(currenTimeZone);
        String timeApi = "/Date(" + String.valueOf(calendar.getTimeInMillis()) + timeZone + ")/";

        return timeApi;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getObjectTypeId() {
        return objectTypeId;
    }

    public void setObjectTypeId(Integer objectTypeId) {
        this.objectTypeId = objectTypeId;
    }

    public String getObjectTypeName() {
        return objectTypeName;
    }

    public void setObjectTypeName(String objectTypeName) {
        this.objectTypeName = objectTypeName;
    }

    public String getCmdTfechahora() {
        return cmdTfechahora;
    }

    public void setCmdTfechahora(String cmdTfechahora) {
        this.cmdTfechahora = cmdTfechahora;
    }

    public Integer getCmdIdCuenta() {
        return cmdIdCuenta;
    }

    public void setCmdIdCuenta(Integer cmdIdCuenta) {
        this.cmdIdCuenta = cmdIdCuenta;
    }

    public Integer getCmdIdReceptor() {
        return cmdIdReceptor;
    }

    public void setCmdIdReceptor(Integer cmdIdReceptor) {
        this.cmdIdReceptor = cmdIdReceptor;
    }

    public Integer getCmdIComando() {
        return cmdIComando;
    }

    public void setCmdIComando(Integer cmdIComando) {
        this.cmdIComando = cmdIComando;
    }

    public String getCmdCValores() {
        return cmdCValores;
    }

    public void setCmdCValores(String cmdCValores) {
        this.cmdCValores = cmdCValores;
    }

    public Integer getCmdNEstado() {
        return cmdNEstado;
    }

    public void setCmdNEstado(Integer cmdNEstado) {
        this.cmdNEstado = cmdNEstado;
    }

    public String getCmdCObservaciones() {
        return cmdCObservaciones;
    }

    public void setCmdCObservaciones(String cmdCObservaciones) {
        this.cmdCObservaciones = cmdCObservaciones;
    }

}
