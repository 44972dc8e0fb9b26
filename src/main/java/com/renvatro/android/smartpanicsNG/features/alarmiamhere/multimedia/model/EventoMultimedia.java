/*
 * Holds one row of event media data that Gson fills from JSON. Each JSON key is bound to a String
 * field through its serialized name, and plain getters and setters expose those fields unchanged.
 * The only logic is getUrlMedia. It combines the server host and port, read from the application
 * object on each call, with the stored image path to produce a gallery link. Nothing is cached, so
 * a setter call or a server data change affects the next URL.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

/**
 * Gson fills instances by reflection after using the implicit no-argument constructor. No field is
 * checked on assignment, so any field can stay null when its key is absent from the JSON.
 */
public class EventoMultimedia {

  /**
   * Gson matches serialized names case-sensitively. "RowNumber" and "Id" bind only to keys with
   * exactly this capitalisation, and a key spelled differently leaves the field null.
   */
  @SerializedName ("RowNumber")
  @Expose private String rowNumber;
  @SerializedName ("Id")
  @Expose private String id;
  /**
   * The fields from here through rxiCConfig come from keys with the "rxi_" prefix. They keep the
   * server's spelling with underscores removed, so each Java name can be traced back to its JSON
   * key.
   */
  @SerializedName ("rxi_iId")
  @Expose private String rxiIId;
  @SerializedName ("rxi_iRecId")
  @Expose private String rxiIRecId;
  /**
   * This path is the only field that logic in this class reads. getUrlMedia expects it to contain
   * "SharedImages" and to use backslash separators, which it converts into a URL path.
   */
  @SerializedName ("rxi_cImg")
  @Expose private String rxiCImg;
  @SerializedName ("rxi_cCarpeta")
  @Expose private String rxiCCarpeta;
  /**
   * Names with an n or i marker are still typed String. Gson turns a JSON number into its text
   * form for a String field, and any caller that needs a numeric value must parse it.
   */
  @SerializedName ("rxi_nEstado")
  @Expose private String rxiNEstado;
  @SerializedName ("rxi_cTipo")
  @Expose private String rxiCTipo;
  @SerializedName ("rxi_cConfig")
  @Expose private String rxiCConfig;
  /**
   * The fields from here through recIPrioridad map keys with the "rec_" prefix and are only stored
   * and returned.
   */
  @SerializedName ("rec_iid")
  @Expose private String recIid;
  @SerializedName ("rec_iidcuenta")
  @Expose private String recIidcuenta;
  @SerializedName ("rec_calarma")
  @Expose private String recCalarma;
  @SerializedName ("rec_czona")
  @Expose private String recCzona;
  @SerializedName ("rec_iusuario")
  @Expose private String recIusuario;
  /**
   * Date and time values such as this one and the other "Fecha" fields stay as raw JSON text. No
   * parsing or time zone handling happens in this class.
   */
  @SerializedName ("rec_tfechahora")
  @Expose private String recTfechahora;
  @SerializedName ("rec_nestado")
  @Expose private String recNestado;
  @SerializedName ("rec_cContenido")
  @Expose private String recCContenido;
  @SerializedName ("rec_tFechaProceso")
  @Expose private String recTFechaProceso;
  @SerializedName ("rec_ioperador")
  @Expose private String recIoperador;
  @SerializedName ("rec_cObservaciones")
  @Expose private String recCObservaciones;
  @SerializedName ("rec_cTerminal")
  @Expose private String recCTerminal;
  @SerializedName ("rec_idResolucion")
  @Expose private String recIdResolucion;
  @SerializedName ("rec_idReceptor")
  @Expose private String recIdReceptor;
  @SerializedName ("rec_cCategorizacion")
  @Expose private String recCCategorizacion;
  @SerializedName ("rec_iNYR")
  @Expose private String recINYR;
  @SerializedName ("rec_iTE")
  @Expose private String recITE;
  @SerializedName ("rec_tFechaRecepcion")
  @Expose private String recTFechaRecepcion;
  @SerializedName ("rec_nOrigen")
  @Expose private String recNOrigen;
  @SerializedName ("rec_idMap")
  @Expose private String recIdMap;
  @SerializedName ("rec_idFwd")
  @Expose private String recIdFwd;
  @SerializedName ("rec_iMinutosEspera")
  @Expose private String recIMinutosEspera;
  @SerializedName ("rec_iPuerto")
  @Expose private String recIPuerto;
  @SerializedName ("rec_idLoc")
  @Expose private String recIdLoc;
  @SerializedName ("rec_iPrioridad")
  @Expose private String recIPrioridad;
  /**
   * The fields from here to the end of the field list map keys with the "cod_" prefix. They are
   * stored as given, with no defaults applied.
   */
  @SerializedName ("cod_ccodigo")
  @Expose private String codCcodigo;
  @SerializedName ("cod_cdescripcion")
  @Expose private String codCdescripcion;
  @SerializedName ("cod_nalerta")
  @Expose private String codNalerta;
  @SerializedName ("cod_nprioridad")
  @Expose private String codNprioridad;
  @SerializedName ("cod_ntipo")
  @Expose private String codNtipo;
  @SerializedName ("cod_nsistema")
  @Expose private String codNsistema;
  @SerializedName ("cod_ncolor")
  @Expose private String codNcolor;
  @SerializedName ("cod_cSonido")
  @Expose private String codCSonido;
  @SerializedName ("cod_nColorLetra")
  @Expose private String codNColorLetra;
  @SerializedName ("cod_nResuelve")
  @Expose private String codNResuelve;
  @SerializedName ("cod_cGrupo")
  @Expose private String codCGrupo;
  @SerializedName ("cod_nSms")
  @Expose private String codNSms;
  @SerializedName ("cod_nMail")
  @Expose private String codNMail;
  @SerializedName ("cod_nVideo")
  @Expose private String codNVideo;
  @SerializedName ("cod_nManual")
  @Expose private String codNManual;
  @SerializedName ("cod_nMovil")
  @Expose private String codNMovil;
  @SerializedName ("cod_nAutoridad")
  @Expose private String codNAutoridad;
  @SerializedName ("cod_nLeeSonido")
  @Expose private String codNLeeSonido;
  @SerializedName ("cod_nMultiMonitor")
  @Expose private String codNMultiMonitor;
  @SerializedName ("cod_idKey")
  @Expose private String codIdKey;
  @SerializedName ("cod_cinstrucciones_DSS")
  @Expose private String codCinstruccionesDSS;
  @SerializedName ("cod_cconfiguracion_DSS")
  @Expose private String codCconfiguracionDSS;
  @SerializedName ("cod_nWebCliente")
  @Expose private String codNWebCliente;

  /**
   * Each accessor from here down returns or assigns the field directly, with no copy, trimming or
   * null check. A null that Gson left in place passes straight through to callers.
   */
  public String getRowNumber() {
    return rowNumber;
  }

  public void setRowNumber(String rowNumber) {
    this.rowNumber = rowNumber;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getRxiIId() {
    return rxiIId;
  }

  public void setRxiIId(String rxiIId) {
    this.rxiIId = rxiIId;
  }

  public String getRxiIRecId() {
    return rxiIRecId;
  }

  public void setRxiIRecId(String rxiIRecId) {
    this.rxiIRecId = rxiIRecId;
  }

  /**
   * Both getUrlMedia and this getter read the same field. Calling the matching setter changes the
   * link that the next getUrlMedia call builds.
   */
  public String getRxiCImg() {
    return rxiCImg;
  }

  public void setRxiCImg(String rxiCImg) {
    this.rxiCImg = rxiCImg;
  }

  public String getRxiCCarpeta() {
    return rxiCCarpeta;
  }

  public void setRxiCCarpeta(String rxiCCarpeta) {
    this.rxiCCarpeta = rxiCCarpeta;
  }

  public String getRxiNEstado() {
    return rxiNEstado;
  }

  public void setRxiNEstado(String rxiNEstado) {
    this.rxiNEstado = rxiNEstado;
  }

  public String getRxiCTipo() {
    return rxiCTipo;
  }

  public void setRxiCTipo(String rxiCTipo) {
    this.rxiCTipo = rxiCTipo;
  }

  public String getRxiCConfig() {
    return rxiCConfig;
  }

  public void setRxiCConfig(String rxiCConfig) {
    this.rxiCConfig = rxiCConfig;
  }

  public String getRecIid() {
    return recIid;
  }

  public void setRecIid(String recIid) {
    this.recIid = recIid;
  }

  public String getRecIidcuenta() {
    return recIidcuenta;
  }

  public void setRecIidcuenta(String recIidcuenta) {
    this.recIidcuenta = recIidcuenta;
  }

  public String getRecCalarma() {
    return recCalarma;
  }

  public void setRecCalarma(String recCalarma) {
    this.recCalarma = recCalarma;
  }

  public String getRecCzona() {
    return recCzona;
  }

  public void setRecCzona(String recCzona) {
    this.recCzona = recCzona;
  }

  public String getRecIusuario() {
    return recIusuario;
  }

  public void setRecIusuario(String recIusuario) {
    this.recIusuario = recIusuario;
  }

  public String getRecTfechahora() {
    return recTfechahora;
  }

  public void setRecTfechahora(String recTfechahora) {
    this.recTfechahora = recTfechahora;
  }

  public String getRecNestado() {
    return recNestado;
  }

  public void setRecNestado(String recNestado) {
    this.recNestado = recNestado;
  }

  public String getRecCContenido() {
    return recCContenido;
  }

  public void setRecCContenido(String recCContenido) {
    this.recCContenido = recCContenido;
  }

  public String getRecTFechaProceso() {
    return recTFechaProceso;
  }

  public void setRecTFechaProceso(String recTFechaProceso) {
    this.recTFechaProceso = recTFechaProceso;
  }

  public String getRecIoperador() {
    return recIoperador;
  }

  public void setRecIoperador(String recIoperador) {
    this.recIoperador = recIoperador;
  }

  public String getRecCObservaciones() {
    return recCObservaciones;
  }

  public void setRecCObservaciones(String recCObservaciones) {
    this.recCObservaciones = recCObservaciones;
  }

  public String getRecCTerminal() {
    return recCTerminal;
  }

  public void setRecCTerminal(String recCTerminal) {
    this.recCTerminal = recCTerminal;
  }

  public String getRecIdResolucion() {
    return recIdResolucion;
  }

  public void setRecIdResolucion(String recIdResolucion) {
    this.recIdResolucion = recIdResolucion;
  }

  public String getRecIdReceptor() {
    return recIdReceptor;
  }

  public void setRecIdReceptor(String recIdReceptor) {
    this.recIdReceptor = recIdReceptor;
  }

  public String getRecCCategorizacion() {
    return recCCategorizacion;
  }

  public void setRecCCategorizacion(String recCCategorizacion) {
    this.recCCategorizacion = recCCategorizacion;
  }

  public String getRecINYR() {
    return recINYR;
  }

  public void setRecINYR(String recINYR) {
    this.recINYR = recINYR;
  }

  public String getRecITE() {
    return recITE;
  }

  public void setRecITE(String recITE) {
    this.recITE = recITE;
  }

  public String getRecTFechaRecepcion() {
    return recTFechaRecepcion;
  }

  public void setRecTFechaRecepcion(String recTFechaRecepcion) {
    this.recTFechaRecepcion = recTFechaRecepcion;
  }

  public String getRecNOrigen() {
    return recNOrigen;
  }

  public void setRecNOrigen(String recNOrigen) {
    this.recNOrigen = recNOrigen;
  }

  public String getRecIdMap() {
    return recIdMap;
  }

  public void setRecIdMap(String recIdMap) {
    this.recIdMap = recIdMap;
  }

  public String getRecIdFwd() {
    return recIdFwd;
  }

  public void setRecIdFwd(String recIdFwd) {
    this.recIdFwd = recIdFwd;
  }

  public String getRecIMinutosEspera() {
    return recIMinutosEspera;
  }

  public void setRecIMinutosEspera(String recIMinutosEspera) {
    this.recIMinutosEspera = recIMinutosEspera;
  }

  public String getRecIPuerto() {
    return recIPuerto;
  }

  public void setRecIPuerto(String recIPuerto) {
    this.recIPuerto = recIPuerto;
  }

  public String getRecIdLoc() {
    return recIdLoc;
  }

  public void setRecIdLoc(String recIdLoc) {
    this.recIdLoc = recIdLoc;
  }

  public String getRecIPrioridad() {
    return recIPrioridad;
  }

  public void setRecIPrioridad(String recIPrioridad) {
    this.recIPrioridad = recIPrioridad;
  }

  public String getCodCcodigo() {
    return codCcodigo;
  }

  public void setCodCcodigo(String codCcodigo) {
    this.codCcodigo = codCcodigo;
  }

  public String getCodCdescripcion() {
    return codCdescripcion;
  }

  public void setCodCdescripcion(String codCdescripcion) {
    this.codCdescripcion = codCdescripcion;
  }

  public String getCodNalerta() {
    return codNalerta;
  }

  public void setCodNalerta(String codNalerta) {
    this.codNalerta = codNalerta;
  }

  public String getCodNprioridad() {
    return codNprioridad;
  }

  public void setCodNprioridad(String codNprioridad) {
    this.codNprioridad = codNprioridad;
  }

  public String getCodNtipo() {
    return codNtipo;
  }

  public void setCodNtipo(String codNtipo) {
    this.codNtipo = codNtipo;
  }

  public String getCodNsistema() {
    return codNsistema;
  }

  public void setCodNsistema(String codNsistema) {
    this.codNsistema = codNsistema;
  }

  public String getCodNcolor() {
    return codNcolor;
  }

  public void setCodNcolor(String codNcolor) {
    this.codNcolor = codNcolor;
  }

  public String getCodCSonido() {
    return codCSonido;
  }

  public void setCodCSonido(String codCSonido) {
    this.codCSonido = codCSonido;
  }

  public String getCodNColorLetra() {
    return codNColorLetra;
  }

  public void setCodNColorLetra(String codNColorLetra) {
    this.codNColorLetra = codNColorLetra;
  }

  public String getCodNResuelve() {
    return codNResuelve;
  }

  public void setCodNResuelve(String codNResuelve) {
    this.codNResuelve = codNResuelve;
  }

  public String getCodCGrupo() {
    return codCGrupo;
  }

  public void setCodCGrupo(String codCGrupo) {
    this.codCGrupo = codCGrupo;
  }

  public String getCodNSms() {
    return codNSms;
  }

  public void setCodNSms(String codNSms) {
    this.codNSms = codNSms;
  }

  public String getCodNMail() {
    return codNMail;
  }

  public void setCodNMail(String codNMail) {
    this.codNMail = codNMail;
  }

  public String getCodNVideo() {
    return codNVideo;
  }

  public void setCodNVideo(String codNVideo) {
    this.codNVideo = codNVideo;
  }

  public String getCodNManual() {
    return codNManual;
  }

  public void setCodNManual(String codNManual) {
    this.codNManual = codNManual;
  }

  public String getCodNMovil() {
    return codNMovil;
  }

  public void setCodNMovil(String codNMovil) {
    this.codNMovil = codNMovil;
  }

  public String getCodNAutoridad() {
    return codNAutoridad;
  }

  public void setCodNAutoridad(String codNAutoridad) {
    this.codNAutoridad = codNAutoridad;
  }

  public String getCodNLeeSonido() {
    return codNLeeSonido;
  }

  public void setCodNLeeSonido(String codNLeeSonido) {
    this.codNLeeSonido = codNLeeSonido;
  }

  public String getCodNMultiMonitor() {
    return codNMultiMonitor;
  }

  public void setCodNMultiMonitor(String codNMultiMonitor) {
    this.codNMultiMonitor = codNMultiMonitor;
  }

  public String getCodIdKey() {
    return codIdKey;
  }

  public void setCodIdKey(String codIdKey) {
    this.codIdKey = codIdKey;
  }

  public String getCodCinstruccionesDSS() {
    return codCinstruccionesDSS;
  }

  public void setCodCinstruccionesDSS(String codCinstruccionesDSS) {
    this.codCinstruccionesDSS = codCinstruccionesDSS;
  }

  public String getCodCconfiguracionDSS() {
    return codCconfiguracionDSS;
  }

  public void setCodCconfiguracionDSS(String codCconfiguracionDSS) {
    this.codCconfiguracionDSS = codCconfiguracionDSS;
  }

  public String getCodNWebCliente() {
    return codNWebCliente;
  }

  /**
   * Like every setter here, this one overwrites the field without checks.
   */
  public void setCodNWebCliente(String codNWebCliente) {
    this.codNWebCliente = codNWebCliente;
  }

  /**
   * The result is prefix + tail. The prefix is server IP, a colon, the port, and "/gallery/". The
   * tail is the part of rxiCImg that begins at the first "SharedImages". If rxiCImg is null, the
   * indexOf call throws NullPointerException.
   */
  public String getUrlMedia()
  {
    // Gallery URL built from the image path starting at "SharedImages", with backslashes turned into slashes
    String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
    // getIp() is used as given, so any scheme or trailing slash it includes appears in the result
    // unchanged. String.valueOf turns the port into text before it is placed after the colon.
    String URL = RenvaTroApplication.getAppServerData().getIp() + ":" + port + "/gallery/";
    // indexOf is case-sensitive and finds the first occurrence only. When "SharedImages" is absent
    // it returns -1, and the substring call on the next line then throws
    // StringIndexOutOfBoundsException.
    int index = rxiCImg.indexOf("SharedImages");
    // "\\\\" in Java source is the regex \\, which matches one literal backslash. For example, ip
    // "<ip>", port 8080 and rxiCImg "D:\data\SharedImages\cam\a.jpg" give
    // "<ip>:8080/gallery/SharedImages/cam/a.jpg". Anything before "SharedImages", such as the
    // drive letter, is dropped.
    URL += rxiCImg.substring(index,rxiCImg.length()).replaceAll("\\\\","/");
    // The URL is rebuilt on every call from current server data, so a changed host or port is
    // reflected at once.
    return URL;
  }
}
