/*
 * Holds the configuration block of a login response as Gson fills it. Each field takes its value
 * from the JSON key in its @SerializedName, so Java names may differ from the keys, as with the
 * hyphenated btn-* keys, the upper-case keys and btnEncuesta. The class has no logic of its own
 * except getLandingMobileUrl, which turns null into an empty string, and toString, which joins a
 * subset of fields into one line of text. Most fields have a getter and a setter that store or
 * return the value unchanged. The home-button type, phone, URL and activity values, the menu and
 * config ints and btnExtrasSort have only getters, so in this class only Gson's field writes set
 * them.
 */
package com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * No constructor is declared, so Java supplies a public no-argument one. Gson uses that
 * constructor when it builds an instance, which is why the -1 initializers on the three Tipo
 * fields survive when their keys are missing. If only constructors that take arguments were
 * declared, Gson would fall back to creating the object without running field initializers, and
 * those fields would start at 0.
 */
public class Config {

    /**
     * Read as a JSON number into a primitive int. When the key is absent the field keeps 0, so 0
     * cannot be told apart from a missing value.
     */
    @SerializedName("speedmax")
    private int speedmax;

    /**
     * trackingDistance, trackingTrigger and trackingTime are primitive ints that read 0 when
     * absent. Nothing here checks that they are positive or within a range.
     */
    @SerializedName("trackingDistance")
    private int trackingDistance;

    @SerializedName("trackingTrigger")
    private int trackingTrigger;

    @SerializedName("trackingTime")
    private int trackingTime;

    /**
     * The two envio values are Strings, not booleans. An absent key leaves null, and their getters
     * return that null unchanged, unlike getLandingMobileUrl.
     */
    @SerializedName("envioVideoAuto")
    private String envioVideoAuto;

    @SerializedName("envioAudioAuto")
    private String envioAudioAuto;

    /**
     * Kept as a String. Code that needs a number from it must parse it and handle null, since
     * Integer.parseInt throws on null or non-numeric text.
     */
    @SerializedName("groupMax")
    private String groupMax;

    /**
     * A String, not a boolean, although the other tracking fields are ints. Code testing it must
     * compare text, and it reads null when the key is absent.
     */
    @SerializedName("trackingEnabled")
    private String trackingEnabled;

    /**
     * userEnabled is an int while groupEnabled below is a String, so the two are tested in
     * different ways. A missing userEnabled reads as 0.
     */
    @SerializedName("userEnabled")
    private int userEnabled;

    @SerializedName("groupEnabled")
    private String groupEnabled;

    /**
     * A primitive boolean, like hBcontrol below. A missing key reads as false, so false also
     * covers the case where the server sent nothing.
     */
    @SerializedName("battcontrol")
    private boolean battcontrol;

    /**
     * The key starts with upper-case HB while the field starts with lower-case h. Renaming the
     * field is harmless because Gson matches on the annotation. The accessors are isHBcontrol and
     * setHBcontrol.
     */
    @SerializedName("HBcontrol")
    private boolean hBcontrol;

    /**
     * Arrives as one String. This class neither parses nor validates whatever structure it
     * carries.
     */
    @SerializedName("images")
    private String images;

    /**
     * modoVecinal is another text value that reads null when absent. No default is supplied for
     * it.
     */
    @SerializedName("modoVecinal")
    private String modoVecinal;

    /**
     * Upper-case keys such as DEFAULTIDCUENTA, the CID keys, TELCRA, AGREEMENT, BTNASSIST and
     * BTNFIRE map to fields whose first letter is lower-cased. Their accessors keep the upper-case
     * form, for example getDEFAULTIDCUENTA. When tracing a value, search by the key or the
     * accessor rather than the field name.
     */
    @SerializedName("DEFAULTIDCUENTA")
    private String dEFAULTIDCUENTA;

    /**
     * smsTel is stored as text, with no check of its format. It is printed by toString.
     */
    @SerializedName("smsTel")
    private String smsTel;

    /**
     * readerIp and readerPort are both Strings, and either may be null when its key is missing.
     * The port must be parsed before any numeric use.
     */
    @SerializedName("readerIp")
    private String readerIp;

    @SerializedName("readerPort")
    private String readerPort;

    /**
     * The CID values come in pairs that differ only in their fourth letter, E or R: SOS,
     * SOSDEMORADO, SOSDEMORADOI, ASSIST and FIRE. Four single keys follow: SOSDEMORADOMIN,
     * SOSDEMORADONOW, READ and TST. Each one is a String, and none is checked or converted here.
     */
    @SerializedName("CIDESOS")
    private String cIDESOS;

    @SerializedName("CIDRSOS")
    private String cIDRSOS;

    @SerializedName("CIDESOSDEMORADO")
    private String cIDESOSDEMORADO;

    @SerializedName("CIDRSOSDEMORADO")
    private String cIDRSOSDEMORADO;

    @SerializedName("CIDESOSDEMORADOI")
    private String cIDESOSDEMORADOI;

    @SerializedName("CIDRSOSDEMORADOI")
    private String cIDRSOSDEMORADOI;

    @SerializedName("CIDEASSIST")
    private String cIDEASSIST;

    @SerializedName("CIDRASSIST")
    private String cIDRASSIST;

    @SerializedName("CIDEFIRE")
    private String cIDEFIRE;

    @SerializedName("CIDRFIRE")
    private String cIDRFIRE;

    @SerializedName("CIDESOSDEMORADOMIN")
    private String cIDESOSDEMORADOMIN;

    @SerializedName("CIDESOSDEMORADONOW")
    private String cIDESOSDEMORADONOW;

    @SerializedName("CIDREAD")
    private String cIDREAD;

    @SerializedName("CIDTST")
    private String cIDTST;

    /**
     * TELCRA is kept as raw text. Its getter and setter keep the upper-case spelling.
     */
    @SerializedName("TELCRA")
    private String tELCRA;

    /**
     * The geocerca data is spread over three keys. The coords are a single String that this class
     * never splits, the dispersion is an int that reads 0 when absent, and the name is a String.
     * All three are left out of toString, so a logged Config does not show them.
     */
    @SerializedName("geocercaCoords")
    private String geocercaCoords;

    @SerializedName("geocercaDispersion")
    private int geocercaDispersion;

    @SerializedName("geocercaName")
    private String geocercaName;

    /**
     * googleKey and email are plain Strings with no accessor logic. Both are printed by toString.
     */
    @SerializedName("googleKey")
    private String googleKey;

    @SerializedName("email")
    private String email;

    /**
     * AGREEMENT is read as text and stored untouched. getAGREEMENT returns it exactly as it came
     * in the payload, or null if the key was missing.
     */
    @SerializedName("AGREEMENT")
    private String aGREEMENT;

    /**
     * The plain btn* Strings such as btnEstoyAqui and btnSugerir carry no type information. A
     * missing key yields null, so code using them has to handle null explicitly.
     */
    @SerializedName("btnEstoyAqui")
    private String btnEstoyAqui;

    @SerializedName("btnSugerir")
    private String btnSugerir;

    /**
     * Panico has base, Nombre, Color, Actividad, Tipo, Telefono and Url keys. Fuego and Asistencia
     * have the same set minus Nombre, EnCamino has base, Nombre and Color, and EstoyAqui has only
     * Nombre and Color.
     */
    @SerializedName("btnHomePanico")
    private String btnHomePanico;

    @SerializedName("btnHomeEnCamino")
    private String btnHomeEnCamino;

    @SerializedName("btnHomeEstoyAquiNombre")
    private String btnHomeEstoyAquiNombre;

    @SerializedName("btnMisAlarmas")
    private String btnMisAlarmas;

    @SerializedName("btnMisMensajes")
    private String btnMisMensajes;

    /**
     * Gson fills this from a JSON array of objects, one RemoteDesktopURLsItem per element. An
     * absent key leaves null while an empty array gives an empty list, so callers must handle both
     * before iterating.
     */
    @SerializedName("remoteDesktopURLs")
    private List<RemoteDesktopURLsItem> remoteDesktopURLs;

    /**
     * BTNASSIST and BTNFIRE are separate keys from btnHomeAsistencia and btnHomeFuego. Gson
     * matches keys case-sensitively, so each pair is read independently and may hold different
     * values.
     */
    @SerializedName("BTNASSIST")
    private String bTNASSIST;

    @SerializedName("BTNFIRE")
    private String bTNFIRE;

    /**
     * btnHomeFuego is the base value for that home button. Its Color, Actividad, Tipo, Telefono
     * and Url are separate keys and may be absent on their own.
     */
    @SerializedName("btnHomeFuego")
    private String btnHomeFuego;

    @SerializedName("btnHomePanicoNombre")
    private String btnHomePanicoNombre;

    /**
     * btnExtras and btnExtrasNombre are independent keys. One can be present without the other,
     * and the missing one reads null.
     */
    @SerializedName("btnExtras")
    private String btnExtras;

    @SerializedName("btnExtrasNombre")
    private String btnExtrasNombre;

    @SerializedName("btnIdioma")
    private String btnIdioma;

    /**
     * The key is the singular btnEncuesta while the field and accessors use the plural Encuestas.
     * Keep the annotation as it is when renaming, or the value will quietly stay null. toString
     * does not print it.
     */
    @SerializedName("btnEncuesta")
    private String btnEncuestas;

    /**
     * btnRequestService is read like the other btn Strings but is not printed by toString.
     */
    @SerializedName("btnRequestService")
    private String btnRequestService;

    /**
     * The func* values, like the btn* ones, are Strings that read null when absent.
     * funcMisComandos is the only one of them not printed by toString.
     */
    @SerializedName("funcMisMoviles")
    private String funcMisMoviles;

    @SerializedName("btnHomeAsistencia")
    private String btnHomeAsistencia;

    @SerializedName("funcMisCuentas")
    private String funcMisCuentas;

    @SerializedName("funcMisComandos")
    private String funcMisComandos;

    /**
     * The key spells funcbtnBluetooth with a lower-case b, while the field and accessors use
     * BtnBluetooth. toString labels it with the key spelling.
     */
    @SerializedName("funcbtnBluetooth")
    private String funcBtnBluetooth;

    /**
     * Colour values are kept as raw Strings, and no conversion to a colour integer is done here. A
     * null from a missing key must be handled before any conversion.
     */
    @SerializedName("btnHomePanicoColor")
    private String btnHomePanicoColor;

    @SerializedName("btnHomeFuegoColor")
    private String btnHomeFuegoColor;

    @SerializedName("btnHomeAsistenciaColor")
    private String btnHomeAsistenciaColor;

    @SerializedName("btnHomeEnCaminoNombre")
    private String btnHomeEnCaminoNombre;

    @SerializedName("btnHomeEnCaminoColor")
    private String btnHomeEnCaminoColor;

    @SerializedName("btnHomeEstoyAquiColor")
    private String btnHomeEstoyAquiColor;

    @SerializedName("funcMisCamaras")
    private String funcMisCamaras;

    /**
     * The three Actividad values have getters but no setters, and none of them appears in
     * toString.
     */
    @SerializedName("btnHomeFuegoActividad")
    private String btnHomeFuegoActividad;

    @SerializedName("btnHomePanicoActividad")
    private String btnHomePanicoActividad;

    @SerializedName("btnHomeAsistenciaActividad")
    private String btnHomeAsistenciaActividad;

    @SerializedName("funcMiGrupo")
    private String funcMiGrupo;

    @SerializedName("btn-formato-5")
    private String btnFormato5;

    @SerializedName("btn-formato-4")
    private String btnFormato4;

    @SerializedName("btn-formato-3")
    private String btnFormato3;

    @SerializedName("btn-formato-2")
    private String btnFormato2;

    @SerializedName("btn-formato-1")
    private String btnFormato1;

    /**
     * The nombre slots, like the other three groups, are all printed by toString under their
     * hyphenated key names rather than the field names.
     */
    @SerializedName("btn-nombre-2")
    private String btnNombre2;

    @SerializedName("btn-nombre-1")
    private String btnNombre1;

    @SerializedName("btn-formato-9")
    private String btnFormato9;

    @SerializedName("btn-formato-8")
    private String btnFormato8;

    @SerializedName("btn-formato-7")
    private String btnFormato7;

    @SerializedName("btn-formato-6")
    private String btnFormato6;

    /**
     * The url slots hold raw text with no check of format or scheme. A slot missing from the
     * payload reads as null.
     */
    @SerializedName("btn-url-7")
    private String btnUrl7;

    @SerializedName("btn-url-8")
    private String btnUrl8;

    @SerializedName("btn-url-9")
    private String btnUrl9;

    @SerializedName("btn-url-1")
    private String btnUrl1;

    @SerializedName("btn-url-2")
    private String btnUrl2;

    @SerializedName("btn-url-3")
    private String btnUrl3;

    @SerializedName("btn-url-4")
    private String btnUrl4;

    @SerializedName("btn-url-5")
    private String btnUrl5;

    @SerializedName("btn-url-6")
    private String btnUrl6;

    /**
     * The target slots are Strings too. A slot with no key reads as null rather than as an empty
     * string.
     */
    @SerializedName("btn-target-1")
    private String btnTarget1;

    @SerializedName("btn-target-2")
    private String btnTarget2;

    @SerializedName("btn-target-3")
    private String btnTarget3;

    @SerializedName("btn-target-4")
    private String btnTarget4;

    @SerializedName("btn-target-5")
    private String btnTarget5;

    @SerializedName("btn-target-6")
    private String btnTarget6;

    @SerializedName("btn-target-7")
    private String btnTarget7;

    @SerializedName("btn-target-8")
    private String btnTarget8;

    @SerializedName("btn-target-9")
    private String btnTarget9;

    /**
     * Slots 10 to 12 of target, url, formato and nombre are declared after slots 1 to 9 and mixed
     * together. Each still has its own getter and setter further down.
     */
    @SerializedName("btn-target-12")
    private String btnTarget12;

    @SerializedName("btn-target-11")
    private String btnTarget11;

    @SerializedName("btn-target-10")
    private String btnTarget10;

    @SerializedName("btn-url-12")
    private String btnUrl12;

    @SerializedName("btn-formato-11")
    private String btnFormato11;

    @SerializedName("btn-nombre-9")
    private String btnNombre9;

    @SerializedName("btn-formato-12")
    private String btnFormato12;

    @SerializedName("btn-nombre-8")
    private String btnNombre8;

    @SerializedName("btn-nombre-12")
    private String btnNombre12;

    @SerializedName("btn-nombre-7")
    private String btnNombre7;

    @SerializedName("btn-formato-10")
    private String btnFormato10;

    @SerializedName("btn-nombre-6")
    private String btnNombre6;

    @SerializedName("btn-nombre-10")
    private String btnNombre10;

    @SerializedName("btn-nombre-5")
    private String btnNombre5;

    @SerializedName("btn-nombre-11")
    private String btnNombre11;

    @SerializedName("btn-nombre-4")
    private String btnNombre4;

    @SerializedName("btn-nombre-3")
    private String btnNombre3;

    @SerializedName("btn-url-10")
    private String btnUrl10;

    @SerializedName("btn-url-11")
    private String btnUrl11;
    /**
     * btnMenuMisContactos, btnConfigConexion and btnConfigMisAlarmas are ints with getters but no
     * setters. They have no -1 initializer, unlike the Tipo fields, so a missing key and a sent 0
     * both read as 0.
     */
    @SerializedName("btnMenuMisContactos")
    private int btnMenuMisContactos;
    @SerializedName("btnConfigConexion")
    private int btnConfigConexion;
    @SerializedName("btnConfigMisAlarmas")
    private int btnConfigMisAlarmas;
    /**
     * Starts at -1 so a payload without this key can be told apart from one that sends 0. The
     * Fuego and Asistencia Tipo fields below use the same -1 start. The matching Telefono and Url
     * Strings have no initializer and read null when absent.
     */
    @SerializedName("btnHomePanicoTipo")
    private int btnHomePanicoTipo = -1;
    @SerializedName("btnHomePanicoTelefono")
    private String btnHomePanicoTelefono;
    @SerializedName("btnHomePanicoUrl")
    private String btnHomePanicoUrl;
    @SerializedName("btnHomeFuegoTipo")
    private int btnHomeFuegoTipo = -1;
    @SerializedName("btnHomeFuegoTelefono")
    private String btnHomeFuegoTelefono;
    @SerializedName("btnHomeFuegoUrl")
    private String btnHomeFuegoUrl;
    @SerializedName("btnHomeAsistenciaTipo")
    private int btnHomeAsistenciaTipo = -1;
    @SerializedName("btnHomeAsistenciaTelefono")
    private String btnHomeAsistenciaTelefono;
    @SerializedName("btnHomeAsistenciaUrl")
    private String btnHomeAsistenciaUrl;
    /**
     * The Sort ints read 0 when their keys are absent, so several missing values compare equal to
     * each other. btnExtrasSort has only a getter, while the other six Sort fields also have
     * setters. None of them is printed by toString.
     */
    @SerializedName("btnExtrasSort")
    private int btnExtrasSort;
    @SerializedName("btnMisAlarmasSort")
    private int btnMisAlarmasSort;
    @SerializedName("btnMisMensajesSort")
    private int btnMisMensajesSort;
    @SerializedName("funcMisMovilesSort")
    private int funcMisMovilesSort;
    @SerializedName("funcMisCuentasSort")
    private int funcMisCuentasSort;
    @SerializedName("funcMisCamarasSort")
    private int funcMisCamarasSort;
    @SerializedName("funcMiGrupoSort")
    private int funcMiGrupoSort;
    /**
     * Read from the capitalised key LicenseVersion. It is not part of toString.
     */
    @SerializedName("LicenseVersion")
    private String licenseVersion;
    /**
     * The key and the field both spell URL in capitals, but the accessors use Url, so
     * getLandingMobileUrl is the name to search for. Gson ignores the accessors and writes the
     * field directly.
     */
    @SerializedName("LandingMobileURL")
    private String landingMobileURL;

    /**
     * habilitarMultimedia is a String that reads null when absent. toString prints it.
     */
    @SerializedName("habilitarMultimedia")
    private String habilitarMultimedia;

    /**
     * The geocerca accessors store and return values unchanged. getGeocercaDispersion returns 0
     * for a missing key, and the two String getters return null.
     */
    public String getGeocercaName() {
        return geocercaName;
    }

    public void setGeocercaName(String geocercaName) {
        this.geocercaName = geocercaName;
    }

    public int getGeocercaDispersion() {
        return geocercaDispersion;
    }

    public void setGeocercaDispersion(int geocercaDispersion) {
        this.geocercaDispersion = geocercaDispersion;
    }

    public String getGeocercaCoords() {
        return geocercaCoords;
    }

    public void setGeocercaCoords(String geocercaCoords) {
        this.geocercaCoords = geocercaCoords;
    }

    /**
     * This is the only accessor with a fallback. When the key is missing or is null in the JSON,
     * the field is null and this returns "" instead, so callers can use isEmpty or equals on the
     * result without a null check. For example, a payload with no LandingMobileURL key gives an
     * empty string here.
     */
    public String getLandingMobileUrl() {
        if (null == landingMobileURL) {
            return "";
        }
        return landingMobileURL;
    }

    /**
     * Stores the argument as given, including null. The getter above still turns a stored null
     * into an empty string, so setting null and reading back gives "".
     */
    public void setLandingMobileUrl(String landingMobileURL) {
        this.landingMobileURL = landingMobileURL;
    }


    /**
     * Like the other setters, this assigns the value directly with no validation, so an empty or
     * malformed string is kept exactly as passed.
     */
    public void setFuncMisMoviles(String funcMisMoviles) {
        this.funcMisMoviles = funcMisMoviles;
    }

    public String getFuncMisMoviles() {
        return funcMisMoviles;
    }

    public void setBtnHomeAsistencia(String btnHomeAsistencia) {
        this.btnHomeAsistencia = btnHomeAsistencia;
    }

    public String getBtnHomeAsistencia() {
        return btnHomeAsistencia;
    }

    /**
     * Any int is accepted, negative ones included. Nothing here keeps speedmax within a range.
     */
    public void setSpeedmax(int speedmax) {
        this.speedmax = speedmax;
    }

    public int getSpeedmax() {
        return speedmax;
    }

    public String getHabilitarMultimedia() {
        return habilitarMultimedia;
    }

    public void setHabilitarMultimedia(String habilitarMultimedia) {
        this.habilitarMultimedia = habilitarMultimedia;
    }

    public void setEnvioVideoAuto(String envioVideoAuto) {
        this.envioVideoAuto = envioVideoAuto;
    }

    public String getEnvioVideoAuto() {
        return envioVideoAuto;
    }

    public void setEnvioAudioAuto(String envioAudioAuto) {
        this.envioAudioAuto = envioAudioAuto;
    }

    public String getEnvioAudioAuto() {
        return envioAudioAuto;
    }

    public void setBtnHomeFuego(String btnHomeFuego) {
        this.btnHomeFuego = btnHomeFuego;
    }

    public String getBtnHomeFuego() {
        return btnHomeFuego;
    }

    /**
     * Stores the text as given. No numeric form of groupMax is kept alongside it.
     */
    public void setGroupMax(String groupMax) {
        this.groupMax = groupMax;
    }

    public String getGroupMax() {
        return groupMax;
    }

    public void setBtnHomePanicoNombre(String btnHomePanicoNombre) {
        this.btnHomePanicoNombre = btnHomePanicoNombre;
    }

    public String getBtnHomePanicoNombre() {
        return btnHomePanicoNombre;
    }

    /**
     * Accepts any String, so a value that is not a recognised flag text is stored without
     * complaint.
     */
    public void setTrackingEnabled(String trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }

    public String getTrackingEnabled() {
        return trackingEnabled;
    }

    public void setBtnHomePanico(String btnHomePanico) {
        this.btnHomePanico = btnHomePanico;
    }

    public String getBtnHomePanico() {
        return btnHomePanico;
    }

    /**
     * trackingTime, trackingDistance and trackingTrigger setters accept any int, including 0 and
     * negatives. Nothing ties the three together or checks them against each other.
     */
    public void setTrackingTime(int trackingTime) {
        this.trackingTime = trackingTime;
    }

    public int getTrackingTime() {
        return trackingTime;
    }

    public void setBtnHomeEnCamino(String btnHomeEnCamino) {
        this.btnHomeEnCamino = btnHomeEnCamino;
    }

    public String getBtnHomeEnCamino() {
        return btnHomeEnCamino;
    }

    public void setBtnHomeEstoyAquiNombre(String btnHomeEstoyAquiNombre) {
        this.btnHomeEstoyAquiNombre = btnHomeEstoyAquiNombre;
    }

    public String getBtnHomeEstoyAquiNombre() {
        return btnHomeEstoyAquiNombre;
    }

    public void setBtnSugerir(String btnSugerir) {
        this.btnSugerir = btnSugerir;
    }

    public String getBtnSugerir() {
        return btnSugerir;
    }

    public void setBtnEstoyAqui(String btnEstoyAqui) {
        this.btnEstoyAqui = btnEstoyAqui;
    }

    public String getBtnEstoyAqui() {
        return btnEstoyAqui;
    }

    public void setBattcontrol(boolean battcontrol) {
        this.battcontrol = battcontrol;
    }

    /**
     * The boolean getters use the is prefix. isBattcontrol and isHBcontrol return false both for a
     * sent false and for a missing key.
     */
    public boolean isBattcontrol() {
        return battcontrol;
    }

    public void setModoVecinal(String modoVecinal) {
        this.modoVecinal = modoVecinal;
    }

    public String getModoVecinal() {
        return modoVecinal;
    }

    public void setBtnMisAlarmas(String btnMisAlarmas) {
        this.btnMisAlarmas = btnMisAlarmas;
    }

    public String getBtnMisAlarmas() {
        return btnMisAlarmas;
    }

    public void setBtnMisMensajes(String btnMisMensajes) {
        this.btnMisMensajes = btnMisMensajes;
    }

    public String getBtnMisMensajes() {
        return btnMisMensajes;
    }

    public void setHBcontrol(boolean hBcontrol) {
        this.hBcontrol = hBcontrol;
    }

    public boolean isHBcontrol() {
        return hBcontrol;
    }

    public void setUserEnabled(int userEnabled) {
        this.userEnabled = userEnabled;
    }

    public int getUserEnabled() {
        return userEnabled;
    }

    public void setBtnHomeAsistenciaColor(String btnHomeAsistenciaColor) {
        this.btnHomeAsistenciaColor = btnHomeAsistenciaColor;
    }

    public String getBtnHomeAsistenciaColor() {
        return btnHomeAsistenciaColor;
    }

    public void setBtnExtras(String btnExtras) {
        this.btnExtras = btnExtras;
    }

    public String getBtnExtras() {
        return btnExtras;
    }

    /**
     * Returns the value Gson read from the singular btnEncuesta key.
     */
    public String getBtnEncuestas() {
        return btnEncuestas;
    }

    public void setBtnEncuestas(String btnEncuestas) {
        this.btnEncuestas = btnEncuestas;
    }

    public String getBtnRequestService() {
        return btnRequestService;
    }

    public void setBtnRequestService(String btnRequestService) {
        this.btnRequestService = btnRequestService;
    }

    public String getBtnExtrasNombre() {
        return btnExtrasNombre;
    }

    public void setBtnExtrasNombre(String btnExtrasNombre) {
        this.btnExtrasNombre = btnExtrasNombre;
    }

    public void setBtnHomeEnCaminoNombre(String btnHomeEnCaminoNombre) {
        this.btnHomeEnCaminoNombre = btnHomeEnCaminoNombre;
    }

    public String getBtnHomeEnCaminoNombre() {
        return btnHomeEnCaminoNombre;
    }

    public void setBtnHomeEstoyAquiColor(String btnHomeEstoyAquiColor) {
        this.btnHomeEstoyAquiColor = btnHomeEstoyAquiColor;
    }

    public String getBtnHomeEstoyAquiColor() {
        return btnHomeEstoyAquiColor;
    }

    public void setBtnHomePanicoColor(String btnHomePanicoColor) {
        this.btnHomePanicoColor = btnHomePanicoColor;
    }

    public String getBtnHomePanicoColor() {
        return btnHomePanicoColor;
    }

    public void setFuncMisCamaras(String funcMisCamaras) {
        this.funcMisCamaras = funcMisCamaras;
    }

    public String getFuncMisCamaras() {
        return funcMisCamaras;
    }

    public void setBtnHomeFuegoColor(String btnHomeFuegoColor) {
        this.btnHomeFuegoColor = btnHomeFuegoColor;
    }

    public String getBtnHomeFuegoColor() {
        return btnHomeFuegoColor;
    }

    public void setGroupEnabled(String groupEnabled) {
        this.groupEnabled = groupEnabled;
    }

    public String getGroupEnabled() {
        return groupEnabled;
    }

    public void setFuncMisCuentas(String funcMisCuentas) {
        this.funcMisCuentas = funcMisCuentas;
    }

    public String getFuncMisCuentas() {
        return funcMisCuentas;
    }

    public void setFuncMisComandos(String funcMisComandos) {
        this.funcMisComandos = funcMisComandos;
    }

    public String getFuncMisComandos() {
        return funcMisComandos;
    }

    public void setBtnHomeEnCaminoColor(String btnHomeEnCaminoColor) {
        this.btnHomeEnCaminoColor = btnHomeEnCaminoColor;
    }

    public String getBtnHomeEnCaminoColor() {
        return btnHomeEnCaminoColor;
    }

    public void setBtnIdioma(String btnIdioma) {
        this.btnIdioma = btnIdioma;
    }

    public String getBtnIdioma() {
        return btnIdioma;
    }

    public void setTrackingDistance(int trackingDistance) {
        this.trackingDistance = trackingDistance;
    }

    public int getTrackingDistance() {
        return trackingDistance;
    }

    public void setFuncMiGrupo(String funcMiGrupo) {
        this.funcMiGrupo = funcMiGrupo;
    }

    public String getFuncMiGrupo() {
        return funcMiGrupo;
    }

    public void setBtnFormato5(String btnFormato5) {
        this.btnFormato5 = btnFormato5;
    }

    public String getBtnFormato5() {
        return btnFormato5;
    }

    public void setBtnFormato4(String btnFormato4) {
        this.btnFormato4 = btnFormato4;
    }

    public String getBtnFormato4() {
        return btnFormato4;
    }

    public void setCIDESOS(String cIDESOS) {
        this.cIDESOS = cIDESOS;
    }

    public String getCIDESOS() {
        return cIDESOS;
    }

    public void setBtnFormato3(String btnFormato3) {
        this.btnFormato3 = btnFormato3;
    }

    public String getBtnFormato3() {
        return btnFormato3;
    }

    public void setBtnFormato2(String btnFormato2) {
        this.btnFormato2 = btnFormato2;
    }

    public String getBtnFormato2() {
        return btnFormato2;
    }

    public void setBtnFormato1(String btnFormato1) {
        this.btnFormato1 = btnFormato1;
    }

    public String getBtnFormato1() {
        return btnFormato1;
    }

    public void setCIDESOSDEMORADO(String cIDESOSDEMORADO) {
        this.cIDESOSDEMORADO = cIDESOSDEMORADO;
    }

    public String getCIDESOSDEMORADO() {
        return cIDESOSDEMORADO;
    }

    public void setCIDESOSDEMORADONOW(String cIDESOSDEMORADONOW) {
        this.cIDESOSDEMORADONOW = cIDESOSDEMORADONOW;
    }

    public String getCIDESOSDEMORADONOW() {
        return cIDESOSDEMORADONOW;
    }

    public void setReaderIp(String readerIp) {
        this.readerIp = readerIp;
    }

    public String getReaderIp() {
        return readerIp;
    }

    public void setBtnNombre2(String btnNombre2) {
        this.btnNombre2 = btnNombre2;
    }

    public String getBtnNombre2() {
        return btnNombre2;
    }

    public void setBtnNombre1(String btnNombre1) {
        this.btnNombre1 = btnNombre1;
    }

    public String getBtnNombre1() {
        return btnNombre1;
    }

    /**
     * Stores the caller's list reference itself. Later changes made to that list through other
     * references show up in this object.
     */
    public void setRemoteDesktopURLs(List<RemoteDesktopURLsItem> remoteDesktopURLs) {
        this.remoteDesktopURLs = remoteDesktopURLs;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes items changes
     * this Config. The result is null when the key was missing or no list was set.
     */
    public List<RemoteDesktopURLsItem> getRemoteDesktopURLs() {
        return remoteDesktopURLs;
    }

    public void setBtnFormato9(String btnFormato9) {
        this.btnFormato9 = btnFormato9;
    }

    public String getBtnFormato9() {
        return btnFormato9;
    }

    public void setBtnFormato8(String btnFormato8) {
        this.btnFormato8 = btnFormato8;
    }

    public String getBtnFormato8() {
        return btnFormato8;
    }

    public void setBtnFormato7(String btnFormato7) {
        this.btnFormato7 = btnFormato7;
    }

    public String getBtnFormato7() {
        return btnFormato7;
    }

    public void setBtnFormato6(String btnFormato6) {
        this.btnFormato6 = btnFormato6;
    }

    public String getBtnFormato6() {
        return btnFormato6;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getImages() {
        return images;
    }

    public void setCIDTST(String cIDTST) {
        this.cIDTST = cIDTST;
    }

    public String getCIDTST() {
        return cIDTST;
    }

    public void setBtnUrl7(String btnUrl7) {
        this.btnUrl7 = btnUrl7;
    }

    public String getBtnUrl7() {
        return btnUrl7;
    }

    public void setBtnUrl8(String btnUrl8) {
        this.btnUrl8 = btnUrl8;
    }

    public String getBtnUrl8() {
        return btnUrl8;
    }

    public void setBtnUrl9(String btnUrl9) {
        this.btnUrl9 = btnUrl9;
    }

    public String getBtnUrl9() {
        return btnUrl9;
    }

    public void setCIDRASSIST(String cIDRASSIST) {
        this.cIDRASSIST = cIDRASSIST;
    }

    public String getCIDRASSIST() {
        return cIDRASSIST;
    }

    public void setBtnUrl1(String btnUrl1) {
        this.btnUrl1 = btnUrl1;
    }

    public String getBtnUrl1() {
        return btnUrl1;
    }

    public void setCIDRSOS(String cIDRSOS) {
        this.cIDRSOS = cIDRSOS;
    }

    public String getCIDRSOS() {
        return cIDRSOS;
    }

    public void setBtnUrl2(String btnUrl2) {
        this.btnUrl2 = btnUrl2;
    }

    public String getBtnUrl2() {
        return btnUrl2;
    }

    public void setBtnUrl3(String btnUrl3) {
        this.btnUrl3 = btnUrl3;
    }

    public String getBtnUrl3() {
        return btnUrl3;
    }

    public void setBtnUrl4(String btnUrl4) {
        this.btnUrl4 = btnUrl4;
    }

    public String getBtnUrl4() {
        return btnUrl4;
    }

    public void setBtnUrl5(String btnUrl5) {
        this.btnUrl5 = btnUrl5;
    }

    public String getBtnUrl5() {
        return btnUrl5;
    }

    public void setBtnUrl6(String btnUrl6) {
        this.btnUrl6 = btnUrl6;
    }

    public String getBtnUrl6() {
        return btnUrl6;
    }

    public void setCIDRSOSDEMORADOI(String cIDRSOSDEMORADOI) {
        this.cIDRSOSDEMORADOI = cIDRSOSDEMORADOI;
    }

    public String getCIDRSOSDEMORADOI() {
        return cIDRSOSDEMORADOI;
    }

    /**
     * Stores the int as given. A trigger of 0 is indistinguishable from one that was never sent.
     */
    public void setTrackingTrigger(int trackingTrigger) {
        this.trackingTrigger = trackingTrigger;
    }

    public int getTrackingTrigger() {
        return trackingTrigger;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setReaderPort(String readerPort) {
        this.readerPort = readerPort;
    }

    public String getReaderPort() {
        return readerPort;
    }

    public void setCIDESOSDEMORADOI(String cIDESOSDEMORADOI) {
        this.cIDESOSDEMORADOI = cIDESOSDEMORADOI;
    }

    public String getCIDESOSDEMORADOI() {
        return cIDESOSDEMORADOI;
    }

    public void setBTNFIRE(String bTNFIRE) {
        this.bTNFIRE = bTNFIRE;
    }

    public String getBTNFIRE() {
        return bTNFIRE;
    }

    public void setSmsTel(String smsTel) {
        this.smsTel = smsTel;
    }

    public String getSmsTel() {
        return smsTel;
    }

    public void setCIDREAD(String cIDREAD) {
        this.cIDREAD = cIDREAD;
    }

    public String getCIDREAD() {
        return cIDREAD;
    }

    public void setGoogleKey(String googleKey) {
        this.googleKey = googleKey;
    }

    public String getGoogleKey() {
        return googleKey;
    }

    public void setTELCRA(String tELCRA) {
        this.tELCRA = tELCRA;
    }

    public String getTELCRA() {
        return tELCRA;
    }

    public void setCIDEFIRE(String cIDEFIRE) {
        this.cIDEFIRE = cIDEFIRE;
    }

    public String getCIDEFIRE() {
        return cIDEFIRE;
    }

    public void setBtnTarget12(String btnTarget12) {
        this.btnTarget12 = btnTarget12;
    }

    public String getBtnTarget12() {
        return btnTarget12;
    }

    public void setBtnTarget11(String btnTarget11) {
        this.btnTarget11 = btnTarget11;
    }

    public String getBtnTarget11() {
        return btnTarget11;
    }

    public void setBtnTarget10(String btnTarget10) {
        this.btnTarget10 = btnTarget10;
    }

    public String getBtnTarget10() {
        return btnTarget10;
    }

    public void setCIDESOSDEMORADOMIN(String cIDESOSDEMORADOMIN) {
        this.cIDESOSDEMORADOMIN = cIDESOSDEMORADOMIN;
    }

    public String getCIDESOSDEMORADOMIN() {
        return cIDESOSDEMORADOMIN;
    }

    public void setBtnTarget1(String btnTarget1) {
        this.btnTarget1 = btnTarget1;
    }

    public String getBtnTarget1() {
        return btnTarget1;
    }

    public void setBtnTarget2(String btnTarget2) {
        this.btnTarget2 = btnTarget2;
    }

    public String getBtnTarget2() {
        return btnTarget2;
    }

    public void setBtnTarget3(String btnTarget3) {
        this.btnTarget3 = btnTarget3;
    }

    public String getBtnTarget3() {
        return btnTarget3;
    }

    public void setBtnUrl12(String btnUrl12) {
        this.btnUrl12 = btnUrl12;
    }

    public String getBtnUrl12() {
        return btnUrl12;
    }

    public void setBtnTarget4(String btnTarget4) {
        this.btnTarget4 = btnTarget4;
    }

    public String getBtnTarget4() {
        return btnTarget4;
    }

    public void setBtnTarget5(String btnTarget5) {
        this.btnTarget5 = btnTarget5;
    }

    public String getBtnTarget5() {
        return btnTarget5;
    }

    public void setAGREEMENT(String aGREEMENT) {
        this.aGREEMENT = aGREEMENT;
    }

    public String getAGREEMENT() {
        return aGREEMENT;
    }

    public void setBtnTarget6(String btnTarget6) {
        this.btnTarget6 = btnTarget6;
    }

    public String getBtnTarget6() {
        return btnTarget6;
    }

    public void setBtnTarget7(String btnTarget7) {
        this.btnTarget7 = btnTarget7;
    }

    public String getBtnTarget7() {
        return btnTarget7;
    }

    public void setCIDEASSIST(String cIDEASSIST) {
        this.cIDEASSIST = cIDEASSIST;
    }

    public String getCIDEASSIST() {
        return cIDEASSIST;
    }

    public void setBtnTarget8(String btnTarget8) {
        this.btnTarget8 = btnTarget8;
    }

    public String getBtnTarget8() {
        return btnTarget8;
    }

    public void setBtnTarget9(String btnTarget9) {
        this.btnTarget9 = btnTarget9;
    }

    public String getBtnTarget9() {
        return btnTarget9;
    }

    public void setBtnUrl10(String btnUrl10) {
        this.btnUrl10 = btnUrl10;
    }

    public String getBtnUrl10() {
        return btnUrl10;
    }

    public void setBtnUrl11(String btnUrl11) {
        this.btnUrl11 = btnUrl11;
    }

    public String getBtnUrl11() {
        return btnUrl11;
    }

    public void setCIDRSOSDEMORADO(String cIDRSOSDEMORADO) {
        this.cIDRSOSDEMORADO = cIDRSOSDEMORADO;
    }

    public String getCIDRSOSDEMORADO() {
        return cIDRSOSDEMORADO;
    }

    public void setBtnFormato11(String btnFormato11) {
        this.btnFormato11 = btnFormato11;
    }

    public String getBtnFormato11() {
        return btnFormato11;
    }

    public void setBtnNombre9(String btnNombre9) {
        this.btnNombre9 = btnNombre9;
    }

    public String getBtnNombre9() {
        return btnNombre9;
    }

    public void setBtnFormato12(String btnFormato12) {
        this.btnFormato12 = btnFormato12;
    }

    public String getBtnFormato12() {
        return btnFormato12;
    }

    public void setBtnNombre8(String btnNombre8) {
        this.btnNombre8 = btnNombre8;
    }

    public String getBtnNombre8() {
        return btnNombre8;
    }

    public void setBtnNombre12(String btnNombre12) {
        this.btnNombre12 = btnNombre12;
    }

    public String getBtnNombre12() {
        return btnNombre12;
    }

    public void setBtnNombre7(String btnNombre7) {
        this.btnNombre7 = btnNombre7;
    }

    public String getBtnNombre7() {
        return btnNombre7;
    }

    public void setBtnFormato10(String btnFormato10) {
        this.btnFormato10 = btnFormato10;
    }

    public String getBtnFormato10() {
        return btnFormato10;
    }

    public void setBtnNombre6(String btnNombre6) {
        this.btnNombre6 = btnNombre6;
    }

    public String getBtnNombre6() {
        return btnNombre6;
    }

    public void setBtnNombre10(String btnNombre10) {
        this.btnNombre10 = btnNombre10;
    }

    public String getBtnNombre10() {
        return btnNombre10;
    }

    public void setBtnNombre5(String btnNombre5) {
        this.btnNombre5 = btnNombre5;
    }

    public String getBtnNombre5() {
        return btnNombre5;
    }

    public void setBtnNombre11(String btnNombre11) {
        this.btnNombre11 = btnNombre11;
    }

    public String getBtnNombre11() {
        return btnNombre11;
    }

    public void setBtnNombre4(String btnNombre4) {
        this.btnNombre4 = btnNombre4;
    }

    public String getBtnNombre4() {
        return btnNombre4;
    }

    public void setBtnNombre3(String btnNombre3) {
        this.btnNombre3 = btnNombre3;
    }

    public String getBtnNombre3() {
        return btnNombre3;
    }

    public void setCIDRFIRE(String cIDRFIRE) {
        this.cIDRFIRE = cIDRFIRE;
    }

    public String getCIDRFIRE() {
        return cIDRFIRE;
    }

    public void setDEFAULTIDCUENTA(String dEFAULTIDCUENTA) {
        this.dEFAULTIDCUENTA = dEFAULTIDCUENTA;
    }

    public String getDEFAULTIDCUENTA() {
        return dEFAULTIDCUENTA;
    }

    public void setBTNASSIST(String bTNASSIST) {
        this.bTNASSIST = bTNASSIST;
    }

    public String getBTNASSIST() {
        return bTNASSIST;
    }

    /**
     * Reads the value that came from the funcbtnBluetooth key, or null when that key was absent.
     */
    public String getFuncBtnBluetooth() {
        return funcBtnBluetooth;
    }

    public void setFuncBtnBluetooth(String funcBtnBluetooth) {
        this.funcBtnBluetooth = funcBtnBluetooth;
    }

    /**
     * Returns null when LicenseVersion was missing. There is no empty-string fallback as in
     * getLandingMobileUrl.
     */
    public String getLicenseVersion() {
        return licenseVersion;
    }

    public void setLicenseVersion(String licenseVersion) {
        this.licenseVersion = licenseVersion;
    }

    /**
     * Builds one line of the form Config{name = 'value',...} by string concatenation. Every value,
     * ints and booleans included, is wrapped in single quotes, and null Strings appear as the text
     * null. Labels mix Java field names (cIDESOS, hBcontrol) with JSON keys (btn-formato-5,
     * funcbtnBluetooth). It leaves out the geocerca fields, licenseVersion, landingMobileURL,
     * btnEncuestas, btnRequestService, funcMisComandos and the Actividad, Tipo, Telefono, Url,
     * Sort and menu/config values. A new field must be added here by hand to be printed.
     */
    @Override
    public String toString() {
        // remoteDesktopURLs is appended by concatenation, so a null list prints as null and a
        // present one prints in the list's own format. Entries follow neither the declaration
        // order nor the JSON order, so search a log by label, not by position.
        return
                "Config{" +
                        "funcMisMoviles = '" + funcMisMoviles + '\'' +
                        ",btnHomeAsistencia = '" + btnHomeAsistencia + '\'' +
                        ",speedmax = '" + speedmax + '\'' +
                        ",envioVideoAuto = '" + envioVideoAuto + '\'' +
                        ",btnHomeFuego = '" + btnHomeFuego + '\'' +
                        ",groupMax = '" + groupMax + '\'' +
                        ",btnHomePanicoNombre = '" + btnHomePanicoNombre + '\'' +
                        ",trackingEnabled = '" + trackingEnabled + '\'' +
                        ",btnHomePanico = '" + btnHomePanico + '\'' +
                        ",trackingTime = '" + trackingTime + '\'' +
                        ",btnHomeEnCamino = '" + btnHomeEnCamino + '\'' +
                        ",btnHomeEstoyAquiNombre = '" + btnHomeEstoyAquiNombre + '\'' +
                        ",btnSugerir = '" + btnSugerir + '\'' +
                        ",btnEstoyAqui = '" + btnEstoyAqui + '\'' +
                        ",battcontrol = '" + battcontrol + '\'' +
                        ",modoVecinal = '" + modoVecinal + '\'' +
                        ",btnMisAlarmas = '" + btnMisAlarmas + '\'' +
                        ",habilitarMultimedia = '" + habilitarMultimedia + '\'' +
                        ",envioAudioAuto = '" + envioAudioAuto + '\'' +
                        ",btnMisMensajes = '" + btnMisMensajes + '\'' +
                        ",hBcontrol = '" + hBcontrol + '\'' +
                        ",userEnabled = '" + userEnabled + '\'' +
                        ",btnHomeAsistenciaColor = '" + btnHomeAsistenciaColor + '\'' +
                        ",btnExtras = '" + btnExtras + '\'' +
                        ",btnExtrasNombre = '" + btnExtrasNombre + '\'' +
                        ",btnHomeEnCaminoNombre = '" + btnHomeEnCaminoNombre + '\'' +
                        ",btnHomeEstoyAquiColor = '" + btnHomeEstoyAquiColor + '\'' +
                        ",btnHomePanicoColor = '" + btnHomePanicoColor + '\'' +
                        ",funcMisCamaras = '" + funcMisCamaras + '\'' +
                        ",btnHomeFuegoColor = '" + btnHomeFuegoColor + '\'' +
                        ",groupEnabled = '" + groupEnabled + '\'' +
                        ",funcMisCuentas = '" + funcMisCuentas + '\'' +
                        ",btnHomeEnCaminoColor = '" + btnHomeEnCaminoColor + '\'' +
                        ",btnIdioma = '" + btnIdioma + '\'' +
                        ",trackingDistance = '" + trackingDistance + '\'' +
                        ",funcMiGrupo = '" + funcMiGrupo + '\'' +
                        ",funcbtnBluetooth = '" + funcBtnBluetooth + '\'' +
                        ",btn-formato-5 = '" + btnFormato5 + '\'' +
                        ",btn-formato-4 = '" + btnFormato4 + '\'' +
                        ",cIDESOS = '" + cIDESOS + '\'' +
                        ",btn-formato-3 = '" + btnFormato3 + '\'' +
                        ",btn-formato-2 = '" + btnFormato2 + '\'' +
                        ",btn-formato-1 = '" + btnFormato1 + '\'' +
                        ",cIDESOSDEMORADO = '" + cIDESOSDEMORADO + '\'' +
                        ",cIDESOSDEMORADONOW = '" + cIDESOSDEMORADONOW + '\'' +
                        ",readerIp = '" + readerIp + '\'' +
                        ",btn-nombre-2 = '" + btnNombre2 + '\'' +
                        ",btn-nombre-1 = '" + btnNombre1 + '\'' +
                        ",remoteDesktopURLs = '" + remoteDesktopURLs + '\'' +
                        ",btn-formato-9 = '" + btnFormato9 + '\'' +
                        ",btn-formato-8 = '" + btnFormato8 + '\'' +
                        ",btn-formato-7 = '" + btnFormato7 + '\'' +
                        ",btn-formato-6 = '" + btnFormato6 + '\'' +
                        ",images = '" + images + '\'' +
                        ",cIDTST = '" + cIDTST + '\'' +
                        ",btn-url-7 = '" + btnUrl7 + '\'' +
                        ",btn-url-8 = '" + btnUrl8 + '\'' +
                        ",btn-url-9 = '" + btnUrl9 + '\'' +
                        ",cIDRASSIST = '" + cIDRASSIST + '\'' +
                        ",btn-url-1 = '" + btnUrl1 + '\'' +
                        ",cIDRSOS = '" + cIDRSOS + '\'' +
                        ",btn-url-2 = '" + btnUrl2 + '\'' +
                        ",btn-url-3 = '" + btnUrl3 + '\'' +
                        ",btn-url-4 = '" + btnUrl4 + '\'' +
                        ",btn-url-5 = '" + btnUrl5 + '\'' +
                        ",btn-url-6 = '" + btnUrl6 + '\'' +
                        ",cIDRSOSDEMORADOI = '" + cIDRSOSDEMORADOI + '\'' +
                        ",trackingTrigger = '" + trackingTrigger + '\'' +
                        ",email = '" + email + '\'' +
                        ",readerPort = '" + readerPort + '\'' +
                        ",cIDESOSDEMORADOI = '" + cIDESOSDEMORADOI + '\'' +
                        ",bTNFIRE = '" + bTNFIRE + '\'' +
                        ",smsTel = '" + smsTel + '\'' +
                        ",cIDREAD = '" + cIDREAD + '\'' +
                        ",googleKey = '" + googleKey + '\'' +
                        ",tELCRA = '" + tELCRA + '\'' +
                        ",cIDEFIRE = '" + cIDEFIRE + '\'' +
                        ",btn-target-12 = '" + btnTarget12 + '\'' +
                        ",btn-target-11 = '" + btnTarget11 + '\'' +
                        ",btn-target-10 = '" + btnTarget10 + '\'' +
                        ",cIDESOSDEMORADOMIN = '" + cIDESOSDEMORADOMIN + '\'' +
                        ",btn-target-1 = '" + btnTarget1 + '\'' +
                        ",btn-target-2 = '" + btnTarget2 + '\'' +
                        ",btn-target-3 = '" + btnTarget3 + '\'' +
                        ",btn-url-12 = '" + btnUrl12 + '\'' +
                        ",btn-target-4 = '" + btnTarget4 + '\'' +
                        ",btn-target-5 = '" + btnTarget5 + '\'' +
                        ",aGREEMENT = '" + aGREEMENT + '\'' +
                        ",btn-target-6 = '" + btnTarget6 + '\'' +
                        ",btn-target-7 = '" + btnTarget7 + '\'' +
                        ",cIDEASSIST = '" + cIDEASSIST + '\'' +
                        ",btn-target-8 = '" + btnTarget8 + '\'' +
                        ",btn-target-9 = '" + btnTarget9 + '\'' +
                        ",btn-url-10 = '" + btnUrl10 + '\'' +
                        ",btn-url-11 = '" + btnUrl11 + '\'' +
                        ",cIDRSOSDEMORADO = '" + cIDRSOSDEMORADO + '\'' +
                        ",btn-formato-11 = '" + btnFormato11 + '\'' +
                        ",btn-nombre-9 = '" + btnNombre9 + '\'' +
                        ",btn-formato-12 = '" + btnFormato12 + '\'' +
                        ",btn-nombre-8 = '" + btnNombre8 + '\'' +
                        ",btn-nombre-12 = '" + btnNombre12 + '\'' +
                        ",btn-nombre-7 = '" + btnNombre7 + '\'' +
                        ",btn-formato-10 = '" + btnFormato10 + '\'' +
                        ",btn-nombre-6 = '" + btnNombre6 + '\'' +
                        ",btn-nombre-10 = '" + btnNombre10 + '\'' +
                        ",btn-nombre-5 = '" + btnNombre5 + '\'' +
                        ",btn-nombre-11 = '" + btnNombre11 + '\'' +
                        ",btn-nombre-4 = '" + btnNombre4 + '\'' +
                        ",btn-nombre-3 = '" + btnNombre3 + '\'' +
                        ",cIDRFIRE = '" + cIDRFIRE + '\'' +
                        ",dEFAULTIDCUENTA = '" + dEFAULTIDCUENTA + '\'' +
                        ",bTNASSIST = '" + bTNASSIST + '\'' +
                        "}";
    }

    /**
     * The Sort accessors pass the int through. Nothing here clamps or validates the values, and
     * negative numbers are kept.
     */
    public int getBtnMisAlarmasSort() {
        return btnMisAlarmasSort;
    }

    public void setBtnMisAlarmasSort(int btnMisAlarmasSort) {
        this.btnMisAlarmasSort = btnMisAlarmasSort;
    }

    public int getFuncMisCuentasSort() {
        return funcMisCuentasSort;
    }

    public void setFuncMisCuentasSort(int funcMisCuentasSort) {
        this.funcMisCuentasSort = funcMisCuentasSort;
    }

    public int getFuncMisMovilesSort() {
        return funcMisMovilesSort;
    }

    public void setFuncMisMovilesSort(int funcMisMovilesSort) {
        this.funcMisMovilesSort = funcMisMovilesSort;
    }

    public int getFuncMiGrupoSort() {
        return funcMiGrupoSort;
    }

    public void setFuncMiGrupoSort(int funcMiGrupoSort) {
        this.funcMiGrupoSort = funcMiGrupoSort;
    }

    public int getBtnMisMensajesSort() {
        return btnMisMensajesSort;
    }

    public void setBtnMisMensajesSort(int btnMisMensajesSort) {
        this.btnMisMensajesSort = btnMisMensajesSort;
    }

    public int getFuncMisCamarasSort() {
        return funcMisCamarasSort;
    }

    public void setFuncMisCamarasSort(int funcMisCamarasSort) {
        this.funcMisCamarasSort = funcMisCamarasSort;
    }

    /**
     * btnExtrasSort is the only Sort field with no setter. Within this class, only Gson's field
     * write changes it; otherwise it stays 0.
     */
    public int getBtnExtrasSort() {
        return btnExtrasSort;
    }

    /**
     * These three getters return 0 for a missing key, the same as for a sent 0, and have no
     * matching setters.
     */
    public int getBtnMenuMisContactos() {
        return btnMenuMisContactos;
    }

    public int getBtnConfigConexion() {
        return btnConfigConexion;
    }

    public int getBtnConfigMisAlarmas() {
        return btnConfigMisAlarmas;
    }

    /**
     * Returns -1 when the payload had no btnHomePanicoTipo key, because the field initializer is
     * kept. A value present in the JSON replaces it.
     */
    public int getBtnHomePanicoTipo() {
        return btnHomePanicoTipo;
    }

    /**
     * The Telefono and Url getters return null when their keys are absent. No fallback like the
     * one in getLandingMobileUrl is applied.
     */
    public String getBtnHomePanicoTelefono() {
        return btnHomePanicoTelefono;
    }

    public String getBtnHomePanicoUrl() {
        return btnHomePanicoUrl;
    }

    /**
     * Uses the same -1 default as the Panico type, as does getBtnHomeAsistenciaTipo below. A sent
     * 0 therefore reads as 0, not -1.
     */
    public int getBtnHomeFuegoTipo() {
        return btnHomeFuegoTipo;
    }

    public String getBtnHomeFuegoTelefono() {
        return btnHomeFuegoTelefono;
    }

    public String getBtnHomeFuegoUrl() {
        return btnHomeFuegoUrl;
    }

    public int getBtnHomeAsistenciaTipo() {
        return btnHomeAsistenciaTipo;
    }

    public String getBtnHomeAsistenciaTelefono() {
        return btnHomeAsistenciaTelefono;
    }

    public String getBtnHomeAsistenciaUrl() {
        return btnHomeAsistenciaUrl;
    }

    /**
     * The activity getters return the raw String, or null when the key is absent. There are no
     * setters, so these values come only from deserialization.
     */
    public String getBtnHomePanicoActividad() {
        return btnHomePanicoActividad;
    }

    public String getBtnHomeFuegoActividad() {
        return btnHomeFuegoActividad;
    }

    public String getBtnHomeAsistenciaActividad() {
        return btnHomeAsistenciaActividad;
    }
}
