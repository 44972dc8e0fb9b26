/*
 * Holds one sent-command record as Gson reads it from JSON, with every value kept as a raw String
 * under the JSON key named in its @SerializedName. The keys fall into three prefix groups (cmd_,
 * cue_ and tcm_) plus RowNumber, and the class never checks that they agree with each other. The
 * only logic is getFechaHora, which formats cmd_tfechahoraiso through Util.getStringDateFormatted
 * on first use and keeps the result in an unannotated field for later calls. Every other accessor
 * reads or replaces a field directly, with no parsing, trimming or validation.
 */
package com.renvatro.android.smartpanicsNG.features.remotecommands.comandosenviados.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.text.ParseException;

/**
 * Plain mutable bean: Gson fills it through the no-argument constructor and reflection, and the
 * application then reads it through the getters; instances carry no thread safety and no equality
 * beyond identity.
 */
public class ComandoEnviado {


    @Expose
    @SerializedName("RowNumber")
    private String rowNumber;
    /**
     * Numeric-looking keys such as this id are still stored as Strings, so callers that need
     * arithmetic or numeric ordering must parse them and handle a NumberFormatException
     * themselves.
     */
    @Expose
    @SerializedName("cmd_iid")
    private String cmdIid;
    /**
     * Raw timestamp exactly as received; getFechaHora does not use this value, only the
     * cmd_tfechahoraiso field further down.
     */
    @Expose
    @SerializedName("cmd_tfechahora")
    private String cmdTfechahora;
    @Expose
    @SerializedName("cmd_idCuenta")
    private String cmdIdCuenta;
    @Expose
    @SerializedName("cmd_idReceptor")
    private String cmdIdReceptor;
    @Expose
    @SerializedName("cmd_iComando")
    private String cmdIComando;
    @Expose
    @SerializedName("cmd_cValores")
    private String cmdCValores;
    @Expose
    @SerializedName("cmd_nEstado")
    private String cmdNEstado;
    @Expose
    @SerializedName("cmd_cObservaciones")
    private String cmdCObservaciones;
    @Expose
    @SerializedName("cmd_iOperador")
    private String cmdIOperador;
    /**
     * Kept unformatted as well; any display formatting for this value has to happen outside this
     * class.
     */
    @Expose
    @SerializedName("cmd_tEnvioFechaHora")
    private String cmdTEnvioFechaHora;
    /**
     * Start of the cue_ group; each field below stays null when its key is absent from the JSON,
     * since Gson leaves missing keys at the field default.
     */
    @Expose
    @SerializedName("cue_iid")
    private String cueIid;
    @Expose
    @SerializedName("cue_clinea")
    private String cueClinea;
    @Expose
    @SerializedName("cue_ncuenta")
    private String cueNcuenta;
    @Expose
    @SerializedName("cue_cnombre")
    private String cueCnombre;
    @Expose
    @SerializedName("cue_ccalle")
    private String cueCcalle;
    @Expose
    @SerializedName("cue_clocalidad")
    private String cueClocalidad;
    @Expose
    @SerializedName("cue_cprovincia")
    private String cueCprovincia;
    @Expose
    @SerializedName("cue_ccodigopostal")
    private String cueCcodigopostal;
    @Expose
    @SerializedName("cue_ccallecorreo")
    private String cueCcallecorreo;
    @Expose
    @SerializedName("cue_clocalidadcorreo")
    private String cueClocalidadcorreo;
    @Expose
    @SerializedName("cue_cprovinciacorreo")
    private String cueCprovinciacorreo;
    @Expose
    @SerializedName("cue_ccodigopostalcorreo")
    private String cueCcodigopostalcorreo;
    @Expose
    @SerializedName("cue_ctelefono")
    private String cueCtelefono;
    @Expose
    @SerializedName("cue_cclave")
    private String cueCclave;
    @Expose
    @SerializedName("cue_cpermiso")
    private String cueCpermiso;
    @Expose
    @SerializedName("cue_ctipo")
    private String cueCtipo;
    @Expose
    @SerializedName("cue_cubicacion")
    private String cueCubicacion;
    @Expose
    @SerializedName("cue_nparticion")
    private String cueNparticion;
    @Expose
    @SerializedName("cue_cobservacion")
    private String cueCobservacion;
    @Expose
    @SerializedName("cue_cfoto")
    private String cueCfoto;
    /**
     * Date-like cue_ values are stored exactly as sent and are not run through
     * Util.getStringDateFormatted.
     */
    @Expose
    @SerializedName("cue_dfechaalta")
    private String cueDfechaalta;
    @Expose
    @SerializedName("cue_dservicio")
    private String cueDservicio;
    @Expose
    @SerializedName("cue_nmostrar")
    private String cueNmostrar;
    @Expose
    @SerializedName("cue_nsonidoul")
    private String cueNsonidoul;
    @Expose
    @SerializedName("cue_nllaveul")
    private String cueNllaveul;
    @Expose
    @SerializedName("cue_cemail")
    private String cueCemail;
    @Expose
    @SerializedName("cue_cinstalador")
    private String cueCinstalador;
    @Expose
    @SerializedName("cue_cIMEI")
    private String cueCIMEI;
    /**
     * Stored as a single String; nothing here splits it into separate coordinate values, so
     * callers must parse it themselves.
     */
    @Expose
    @SerializedName("cue_cLatLng")
    private String cueCLatLng;
    @Expose
    @SerializedName("cue_nEfectiva")
    private String cueNEfectiva;
    @Expose
    @SerializedName("cue_cIdExtendido")
    private String cueCIdExtendido;
    @Expose
    @SerializedName("cue_iZonaHoraria")
    private String cueIZonaHoraria;
    @Expose
    @SerializedName("cue_cPartitionInfo")
    private String cueCPartitionInfo;
    @Expose
    @SerializedName("cue_nAutoMonitoreo")
    private String cueNAutoMonitoreo;
    @Expose
    @SerializedName("cue_nPrioridad")
    private String cueNPrioridad;
    /**
     * Start of the tcm_ group, which ends just before cmd_tfechahoraiso; these fields are filled
     * independently of the cmd_ and cue_ fields.
     */
    @Expose
    @SerializedName("tcm_iid")
    private String tcmIid;
    @Expose
    @SerializedName("tcm_cdescripcion")
    private String tcmCdescripcion;
    @Expose
    @SerializedName("tcm_cinterno")
    private String tcmCinterno;
    @Expose
    @SerializedName("tcm_iReceptor")
    private String tcmIReceptor;
    @Expose
    @SerializedName("tcm_nEsGPS")
    private String tcmNEsGPS;
    @Expose
    @SerializedName("tcm_nParametros")
    private String tcmNParametros;
    @Expose
    @SerializedName("tcm_cValores")
    private String tcmCValores;
    @Expose
    @SerializedName("tcm_cComando")
    private String tcmCComando;
    /**
     * Sole input to getFechaHora; Util.getStringDateFormatted must be able to parse this string,
     * otherwise the formatted value stays null.
     */
    @Expose
    @SerializedName("cmd_tfechahoraiso")
    private String cmdTfechahoraiso;

    /**
     * Cache for getFechaHora; null means either not computed yet or the last parse failed.
     */
    private String fechaHoraFormatted;


    /**
     * Explicit no-argument constructor, so Gson can build instances without an unsafe allocator;
     * all fields start null and are set by deserialization or the setters.
     */
    public ComandoEnviado(){}


    /**
     * Lazily formats cmd_tfechahoraiso and memoizes it. For example, the first call parses and
     * stores the result, and a second call returns the stored string without calling Util again.
     */
    public String getFechaHora(){
        // The null test is the only cache check, so a failed parse is retried on every call, and
        // an empty but non-null result is cached like any other.
        if(fechaHoraFormatted == null){
            try {
                // The input is read through the getter at the moment of the call; a value set
                // after the cache is filled is never re-read by this method.
                fechaHoraFormatted = Util.getStringDateFormatted(getCmdTfechahoraiso());
            } catch (ParseException e) {
                // A ParseException is only printed to the stack trace; the method then returns
                // null, so callers that display the value must handle null.
                e.printStackTrace();
            }
            // Both branches return the same field; this one may return null after a failed parse.
            return fechaHoraFormatted;
        } else {
            return fechaHoraFormatted;
        }
    }

    /**
     * Returns the value as deserialized, which may be null when RowNumber was missing from the
     * JSON.
     */
    public String getRowNumber() {
        return rowNumber;
    }

    /**
     * Setters throughout replace the value without checks and do not touch fechaHoraFormatted.
     */
    public void setRowNumber(String rowNumber) {
        this.rowNumber = rowNumber;
    }

    public String getCmdIid() {
        return cmdIid;
    }

    public void setCmdIid(String cmdIid) {
        this.cmdIid = cmdIid;
    }

    public String getCmdTfechahora() {
        return cmdTfechahora;
    }

    public void setCmdTfechahora(String cmdTfechahora) {
        this.cmdTfechahora = cmdTfechahora;
    }

    public String getCmdIdCuenta() {
        return cmdIdCuenta;
    }

    public void setCmdIdCuenta(String cmdIdCuenta) {
        this.cmdIdCuenta = cmdIdCuenta;
    }

    public String getCmdIdReceptor() {
        return cmdIdReceptor;
    }

    public void setCmdIdReceptor(String cmdIdReceptor) {
        this.cmdIdReceptor = cmdIdReceptor;
    }

    public String getCmdIComando() {
        return cmdIComando;
    }

    public void setCmdIComando(String cmdIComando) {
        this.cmdIComando = cmdIComando;
    }

    public String getCmdCValores() {
        return cmdCValores;
    }

    public void setCmdCValores(String cmdCValores) {
        this.cmdCValores = cmdCValores;
    }

    /**
     * Returned as the raw String from JSON; comparing it to a number requires parsing it first.
     */
    public String getCmdNEstado() {
        return cmdNEstado;
    }

    public void setCmdNEstado(String cmdNEstado) {
        this.cmdNEstado = cmdNEstado;
    }

    public String getCmdCObservaciones() {
        return cmdCObservaciones;
    }

    public void setCmdCObservaciones(String cmdCObservaciones) {
        this.cmdCObservaciones = cmdCObservaciones;
    }

    public String getCmdIOperador() {
        return cmdIOperador;
    }

    public void setCmdIOperador(String cmdIOperador) {
        this.cmdIOperador = cmdIOperador;
    }

    public String getCmdTEnvioFechaHora() {
        return cmdTEnvioFechaHora;
    }

    public void setCmdTEnvioFechaHora(String cmdTEnvioFechaHora) {
        this.cmdTEnvioFechaHora = cmdTEnvioFechaHora;
    }

    public String getCueIid() {
        return cueIid;
    }

    public void setCueIid(String cueIid) {
        this.cueIid = cueIid;
    }

    public String getCueClinea() {
        return cueClinea;
    }

    public void setCueClinea(String cueClinea) {
        this.cueClinea = cueClinea;
    }

    /**
     * Like the other cue_ values, this is whatever the cue_ncuenta key held, possibly null.
     */
    public String getCueNcuenta() {
        return cueNcuenta;
    }

    public void setCueNcuenta(String cueNcuenta) {
        this.cueNcuenta = cueNcuenta;
    }

    public String getCueCnombre() {
        return cueCnombre;
    }

    public void setCueCnombre(String cueCnombre) {
        this.cueCnombre = cueCnombre;
    }

    public String getCueCcalle() {
        return cueCcalle;
    }

    public void setCueCcalle(String cueCcalle) {
        this.cueCcalle = cueCcalle;
    }

    public String getCueClocalidad() {
        return cueClocalidad;
    }

    public void setCueClocalidad(String cueClocalidad) {
        this.cueClocalidad = cueClocalidad;
    }

    public String getCueCprovincia() {
        return cueCprovincia;
    }

    public void setCueCprovincia(String cueCprovincia) {
        this.cueCprovincia = cueCprovincia;
    }

    public String getCueCcodigopostal() {
        return cueCcodigopostal;
    }

    public void setCueCcodigopostal(String cueCcodigopostal) {
        this.cueCcodigopostal = cueCcodigopostal;
    }

    public String getCueCcallecorreo() {
        return cueCcallecorreo;
    }

    public void setCueCcallecorreo(String cueCcallecorreo) {
        this.cueCcallecorreo = cueCcallecorreo;
    }

    public String getCueClocalidadcorreo() {
        return cueClocalidadcorreo;
    }

    public void setCueClocalidadcorreo(String cueClocalidadcorreo) {
        this.cueClocalidadcorreo = cueClocalidadcorreo;
    }

    public String getCueCprovinciacorreo() {
        return cueCprovinciacorreo;
    }

    public void setCueCprovinciacorreo(String cueCprovinciacorreo) {
        this.cueCprovinciacorreo = cueCprovinciacorreo;
    }

    public String getCueCcodigopostalcorreo() {
        return cueCcodigopostalcorreo;
    }

    public void setCueCcodigopostalcorreo(String cueCcodigopostalcorreo) {
        this.cueCcodigopostalcorreo = cueCcodigopostalcorreo;
    }

    public String getCueCtelefono() {
        return cueCtelefono;
    }

    public void setCueCtelefono(String cueCtelefono) {
        this.cueCtelefono = cueCtelefono;
    }

    /**
     * Held in memory as a plain String and serialized back out under cue_cclave whenever the
     * object is written with Gson.
     */
    public String getCueCclave() {
        return cueCclave;
    }

    public void setCueCclave(String cueCclave) {
        this.cueCclave = cueCclave;
    }

    public String getCueCpermiso() {
        return cueCpermiso;
    }

    public void setCueCpermiso(String cueCpermiso) {
        this.cueCpermiso = cueCpermiso;
    }

    public String getCueCtipo() {
        return cueCtipo;
    }

    public void setCueCtipo(String cueCtipo) {
        this.cueCtipo = cueCtipo;
    }

    public String getCueCubicacion() {
        return cueCubicacion;
    }

    public void setCueCubicacion(String cueCubicacion) {
        this.cueCubicacion = cueCubicacion;
    }

    public String getCueNparticion() {
        return cueNparticion;
    }

    public void setCueNparticion(String cueNparticion) {
        this.cueNparticion = cueNparticion;
    }

    public String getCueCobservacion() {
        return cueCobservacion;
    }

    public void setCueCobservacion(String cueCobservacion) {
        this.cueCobservacion = cueCobservacion;
    }

    public String getCueCfoto() {
        return cueCfoto;
    }

    public void setCueCfoto(String cueCfoto) {
        this.cueCfoto = cueCfoto;
    }

    public String getCueDfechaalta() {
        return cueDfechaalta;
    }

    public void setCueDfechaalta(String cueDfechaalta) {
        this.cueDfechaalta = cueDfechaalta;
    }

    public String getCueDservicio() {
        return cueDservicio;
    }

    public void setCueDservicio(String cueDservicio) {
        this.cueDservicio = cueDservicio;
    }

    public String getCueNmostrar() {
        return cueNmostrar;
    }

    public void setCueNmostrar(String cueNmostrar) {
        this.cueNmostrar = cueNmostrar;
    }

    public String getCueNsonidoul() {
        return cueNsonidoul;
    }

    public void setCueNsonidoul(String cueNsonidoul) {
        this.cueNsonidoul = cueNsonidoul;
    }

    public String getCueNllaveul() {
        return cueNllaveul;
    }

    public void setCueNllaveul(String cueNllaveul) {
        this.cueNllaveul = cueNllaveul;
    }

    public String getCueCemail() {
        return cueCemail;
    }

    public void setCueCemail(String cueCemail) {
        this.cueCemail = cueCemail;
    }

    public String getCueCinstalador() {
        return cueCinstalador;
    }

    public void setCueCinstalador(String cueCinstalador) {
        this.cueCinstalador = cueCinstalador;
    }

    /**
     * The value is returned exactly as received, with no format or length check.
     */
    public String getCueCIMEI() {
        return cueCIMEI;
    }

    public void setCueCIMEI(String cueCIMEI) {
        this.cueCIMEI = cueCIMEI;
    }

    public String getCueCLatLng() {
        return cueCLatLng;
    }

    public void setCueCLatLng(String cueCLatLng) {
        this.cueCLatLng = cueCLatLng;
    }

    public String getCueNEfectiva() {
        return cueNEfectiva;
    }

    public void setCueNEfectiva(String cueNEfectiva) {
        this.cueNEfectiva = cueNEfectiva;
    }

    public String getCueCIdExtendido() {
        return cueCIdExtendido;
    }

    public void setCueCIdExtendido(String cueCIdExtendido) {
        this.cueCIdExtendido = cueCIdExtendido;
    }

    public String getCueIZonaHoraria() {
        return cueIZonaHoraria;
    }

    public void setCueIZonaHoraria(String cueIZonaHoraria) {
        this.cueIZonaHoraria = cueIZonaHoraria;
    }

    public String getCueCPartitionInfo() {
        return cueCPartitionInfo;
    }

    public void setCueCPartitionInfo(String cueCPartitionInfo) {
        this.cueCPartitionInfo = cueCPartitionInfo;
    }

    public String getCueNAutoMonitoreo() {
        return cueNAutoMonitoreo;
    }

    public void setCueNAutoMonitoreo(String cueNAutoMonitoreo) {
        this.cueNAutoMonitoreo = cueNAutoMonitoreo;
    }

    public String getCueNPrioridad() {
        return cueNPrioridad;
    }

    public void setCueNPrioridad(String cueNPrioridad) {
        this.cueNPrioridad = cueNPrioridad;
    }

    /**
     * Whether this matches cmdIComando is not enforced here; both are set independently.
     */
    public String getTcmIid() {
        return tcmIid;
    }

    public void setTcmIid(String tcmIid) {
        this.tcmIid = tcmIid;
    }

    public String getTcmCdescripcion() {
        return tcmCdescripcion;
    }

    public void setTcmCdescripcion(String tcmCdescripcion) {
        this.tcmCdescripcion = tcmCdescripcion;
    }

    public String getTcmCinterno() {
        return tcmCinterno;
    }

    public void setTcmCinterno(String tcmCinterno) {
        this.tcmCinterno = tcmCinterno;
    }

    public String getTcmIReceptor() {
        return tcmIReceptor;
    }

    public void setTcmIReceptor(String tcmIReceptor) {
        this.tcmIReceptor = tcmIReceptor;
    }

    /**
     * Returned unparsed; callers must interpret the String themselves to use it as a flag.
     */
    public String getTcmNEsGPS() {
        return tcmNEsGPS;
    }

    public void setTcmNEsGPS(String tcmNEsGPS) {
        this.tcmNEsGPS = tcmNEsGPS;
    }

    /**
     * Returned unparsed; nothing here checks this count against tcmCValores or cmdCValores.
     */
    public String getTcmNParametros() {
        return tcmNParametros;
    }

    public void setTcmNParametros(String tcmNParametros) {
        this.tcmNParametros = tcmNParametros;
    }

    public String getTcmCValores() {
        return tcmCValores;
    }

    public void setTcmCValores(String tcmCValores) {
        this.tcmCValores = tcmCValores;
    }

    /**
     * Returned unchanged; callers get exactly the string Gson read under tcm_cComando.
     */
    public String getTcmCComando() {
        return tcmCComando;
    }

    public void setTcmCComando(String tcmCComando) {
        this.tcmCComando = tcmCComando;
    }

    /**
     * Raw ISO-style timestamp as received; getFechaHora reads it through this getter on its first
     * call.
     */
    public String getCmdTfechahoraiso() {
        return cmdTfechahoraiso;
    }

    /**
     * Replacing this value does not clear fechaHoraFormatted, so once getFechaHora has succeeded
     * it keeps returning the earlier formatted string.
     */
    public void setCmdTfechahoraiso(String cmdTfechahoraiso) {
        this.cmdTfechahoraiso = cmdTfechahoraiso;
    }
}
