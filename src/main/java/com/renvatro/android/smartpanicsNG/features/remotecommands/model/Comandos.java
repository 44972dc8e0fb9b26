/*
 * Holds one row of an account's remote-command panel as returned by the server and mapped by Gson.
 * GetComandosRemotos parses the raw pan_cconfig text into comandoList. PostEnviarComandosUseCase
 * reads the receptor id and sender when sending a command.
 */
package com.renvatro.android.smartpanicsNG.features.remotecommands.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Comandos {

    @Expose
    @SerializedName("__type")
    private String type;

    @Expose
    @SerializedName("Id")
    private Integer id;
    /**
     * Typed as Object so any JSON value is accepted; Gson then yields a String, Double, Boolean,
     * list, map or null depending on the input.
     */
    @Expose
    @SerializedName("Name")
    private Object name;
    /**
     * Raw JSON text, either a command array or an object holding it under "commands"; it is not
     * parsed during mapping.
     */
    @Expose
    @SerializedName("pan_cconfig")
    private String panCconfig;
    @Expose
    @SerializedName("pan_iidcuenta")
    private Integer panIidcuenta;
    @Expose
    @SerializedName("pan_ireceptor")
    private Integer panIreceptor;
    @Expose
    @SerializedName("pan_nmostrar")
    private Integer panNmostrar;
    @Expose
    @SerializedName("pan_csender")
    private String panCsender;


    /**
     * Has no "pan_" name; GetComandosRemotos fills it after mapping, with an empty list rather
     * than null.
     */
    private List<Comando> comandoList;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Object getName() {
        return name;
    }

    public void setName(Object name) {
        this.name = name;
    }

    public String getPanCconfig() {
        return panCconfig;
    }

    public void setPanCconfig(String panCconfig) {
        this.panCconfig = panCconfig;
    }

    public Integer getPanIidcuenta() {
        return panIidcuenta;
    }

    public void setPanIidcuenta(Integer panIidcuenta) {
        this.panIidcuenta = panIidcuenta;
    }

    public Integer getPanIreceptor() {
        return panIreceptor;
    }

    public void setPanIreceptor(Integer panIreceptor) {
        this.panIreceptor = panIreceptor;
    }

    public Integer getPanNmostrar() {
        return panNmostrar;
    }

    public void setPanNmostrar(Integer panNmostrar) {
        this.panNmostrar = panNmostrar;
    }

    public List<Comando> getComandoList() {
        return comandoList;
    }

    public void setComandoList(List<Comando> comandoList) {
        this.comandoList = comandoList;
    }

    public String getPanCsender() {
        return panCsender;
    }

    public void setPanCsender(String panCsender) {
        this.panCsender = panCsender;
    }
}
