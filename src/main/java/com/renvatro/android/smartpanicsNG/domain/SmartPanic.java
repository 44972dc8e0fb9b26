/*
 * Models one registered panic device with its linked user and the configuration flags for
 * grouping, tracking, home buttons and multimedia sending. parseJson is the main entry: it keeps
 * the raw JSON and reads the required device and user keys. It then parses the nested Config text
 * and falls back to loadConfig when that parse fails. The Parcel constructor and writeToParcel
 * carry every field except photoName in one fixed order. getJsonLinkImageWithUser rebuilds a JSON
 * text from the user fields.
 */
package com.renvatro.android.smartpanicsNG.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartPanic implements Parcelable {

    private String id;
    private String name;
    private String cuentaId;
    private String imei;
    private String marca;
    private String modelo;
    private String nombre;
    private String telefono;
    private String tipo;
    private String version;
    /**
     * Config-driven ints start at 0, while the four btnHome flags start at 1, so absent Config
     * keys leave those buttons at 1 after parsing.
     */
    private int groupEnabled = 0;
    private int groupMax = 0;
    private int trackingEnabled = 0;
    private int trackingTime = 0;
    private int trackingDistance = 0;
    private int btnHomePanico = 1;
    private int btnHomeFuego = 1;
    private int btnHomeAsistencia = 1;
    private int btnHomeEnCamino = 1;
    /**
     * Both start as empty text rather than null, and parseJson only ever assigns non-null text to
     * them.
     */
    private String awccUser = "";
    private String pushToken = "";
    /**
     * Text of the object last passed to parseJson. getJson turns null into empty text.
     */
    private String json;
    private boolean isEnviado = false;

    private String usuiIdCuenta;
    private String usuiCodigo;
    private String usucNombre;
    private String usuiId;
    private String usucClave;
    private String usunTipo;
    private String usucImagen;
    private String usumObservacion;
    private String usucIdExtendido;
    private String usuIdKey;
    private int habilitarMultimedia;
    private int envioAudioAuto;
    private int envioVideoAuto;
    private String photoName;

    public SmartPanic() {
    }


    /**
     * Reads in exactly the order writeToParcel writes. usuiId is read twice to match its two
     * writes, and the later read is the value kept. Any change on one side must be mirrored on the
     * other, or later fields receive the wrong values.
     */
    protected SmartPanic(Parcel in) {
        id = in.readString();
        name = in.readString();
        cuentaId = in.readString();
        imei = in.readString();
        marca = in.readString();
        modelo = in.readString();
        nombre = in.readString();
        telefono = in.readString();
        groupEnabled = in.readInt();
        groupMax = in.readInt();
        trackingEnabled = in.readInt();
        trackingTime = in.readInt();
        trackingDistance = in.readInt();
        btnHomePanico = in.readInt();
        btnHomeFuego = in.readInt();
        btnHomeAsistencia = in.readInt();
        btnHomeEnCamino = in.readInt();
        awccUser = in.readString();
        pushToken = in.readString();
        // The boolean travels as a single byte: 1 for true, 0 for false.
        isEnviado = in.readByte() != 0;
        json = in.readString();
        tipo = in.readString();
        version = in.readString();
        usuiIdCuenta = in.readString();
        usuiCodigo = in.readString();
        usucNombre = in.readString();
        usuiId = in.readString();
        usucClave = in.readString();
        usunTipo = in.readString();
        usucImagen = in.readString();
        usumObservacion = in.readString();
        usucIdExtendido = in.readString();
        usuiId = in.readString();
        usuIdKey = in.readString();
        habilitarMultimedia = in.readInt();
        envioAudioAuto = in.readInt();
        envioVideoAuto = in.readInt();
    }

    /**
     * Parcelable needs this so the platform can rebuild instances and arrays from a parcel.
     */
    public static final Creator<SmartPanic> CREATOR = new Creator<SmartPanic>() {
        @Override
        public SmartPanic createFromParcel(Parcel in) {
            return new SmartPanic(in);
        }

        @Override
        public SmartPanic[] newArray(int size) {
            return new SmartPanic[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(cuentaId);
        parcel.writeString(imei);
        parcel.writeString(marca);
        parcel.writeString(modelo);
        parcel.writeString(nombre);
        parcel.writeString(telefono);
        parcel.writeInt(groupEnabled);
        parcel.writeInt(groupMax);
        parcel.writeInt(trackingEnabled);
        parcel.writeInt(trackingTime);
        parcel.writeInt(trackingDistance);
        parcel.writeInt(btnHomePanico);
        parcel.writeInt(btnHomeFuego);
        parcel.writeInt(btnHomeAsistencia);
        parcel.writeInt(btnHomeEnCamino);
        parcel.writeString(awccUser);
        parcel.writeString(pushToken);
        parcel.writeByte((byte) (isEnviado ? 1 : 0));
        parcel.writeString(json);
        parcel.writeString(tipo);
        parcel.writeString(version);
        parcel.writeString(usuiIdCuenta);
        parcel.writeString(usuiCodigo);
        parcel.writeString(usucNombre);
        parcel.writeString(usuiId);
        parcel.writeString(usucClave);
        parcel.writeString(usunTipo);
        parcel.writeString(usucImagen);
        parcel.writeString(usumObservacion);
        parcel.writeString(usucIdExtendido);
        parcel.writeString(usuiId);
        parcel.writeString(usuIdKey);
        parcel.writeInt(habilitarMultimedia);
        parcel.writeInt(envioAudioAuto);
        parcel.writeInt(envioVideoAuto);
    }

    /**
     * Returns false when any required key is missing or cannot be converted: Id, CuentaId, Imei,
     * Marca, Modelo, Nombre, Telefono, Tipo, Version or any usu_ key. By then json has already
     * been replaced, and fields set before that key keep their new values. Problems inside Config
     * never make it return false.
     */
    public boolean parseJson(JSONObject jo) {

        this.json = jo.toString();

        try {

            // getLong accepts a number or a numeric string, so an Id of 42 becomes "42"; CuentaId
            // is handled the same way.
            this.id = String.valueOf(jo.getLong("Id"));
            this.name = jo.optString("Name", "");
            this.cuentaId = String.valueOf(jo.getLong("CuentaId"));
            this.imei = jo.getString("Imei");
            this.marca = jo.getString("Marca");
            this.modelo = jo.getString("Modelo");
            this.nombre = jo.getString("Nombre");
            this.telefono = jo.getString("Telefono");
            this.tipo = jo.getString("Tipo");
            this.version = jo.getString("Version");
            // Without udw_usuario, awccUser keeps its previous value, which is empty for a new
            // instance.
            if (jo.has("udw_usuario")) {
                this.awccUser = jo.getString("udw_usuario");
            }

            // A missing key yields empty text. optString turns a JSON null into the text null, so
            // that text is then mapped to empty as well.
            this.setPushToken(jo.optString("pushToken", ""));
            if (this.getPushToken().equals("null")) {
                this.setPushToken("");
            }


            this.usuiIdCuenta = jo.getString("usu_iidcuenta");
            this.usuiCodigo = jo.getString("usu_icodigo");
            this.usucNombre = jo.getString("usu_cnombre");
            this.usuiId = jo.getString("usu_iid");
            this.usucClave = jo.getString("usu_cclave");
            this.usunTipo = jo.getString("usu_ntipo");
            this.usucImagen = jo.getString("usu_cimagen");
            this.usumObservacion = jo.getString("usu_mobservacion");
            this.usucIdExtendido = jo.getString("usu_cIdExtendido");
            this.usuIdKey = jo.getString("usu_idKey");

            try {
                // A missing Config gives "{}", and an empty string is treated the same way, so all
                // flags keep their current values.
                String config = jo.optString("Config", "{}");
                if (config.isEmpty()) {
                    config = "{}";
                }
                // Removes each backslash followed by n (two characters, not a newline) before
                // parsing.
                config = config.replace("\\n", "");
                Log.d("domain/SmartPanic", "config: " + config);
                JSONObject joConfig = new JSONObject(config);
                // A key is applied only when it is present and not null; optInt then gives 0 for a
                // value it cannot read as a number. For example, btnHomeFuego missing stays 1, "x"
                // becomes 0, and 2 becomes 2.
                if (joConfig.has("groupEnabled") && !joConfig.isNull("groupEnabled")) {
                    this.groupEnabled = joConfig.optInt("groupEnabled", 0);
                }
                if (joConfig.has("groupMax") && !joConfig.isNull("groupMax")) {
                    this.groupMax = joConfig.optInt("groupMax", 0);
                }
                if (joConfig.has("trackingEnabled") && !joConfig.isNull("trackingEnabled")) {
                    this.trackingEnabled = joConfig.optInt("trackingEnabled", 0);
                }
                if (joConfig.has("trackingTime") && !joConfig.isNull("trackingTime")) {
                    this.trackingTime = joConfig.optInt("trackingTime", 0);
                }
                if (joConfig.has("trackingDistance") && !joConfig.isNull("trackingDistance")) {
                    this.trackingDistance = joConfig.optInt("trackingDistance", 0);
                }
                if (joConfig.has("btnHomePanico") && !joConfig.isNull("btnHomePanico")) {
                    this.btnHomePanico = joConfig.optInt("btnHomePanico", 0);
                }
                if (joConfig.has("btnHomeFuego") && !joConfig.isNull("btnHomeFuego")) {
                    this.btnHomeFuego = joConfig.optInt("btnHomeFuego", 0);
                }
                if (joConfig.has("btnHomeAsistencia") && !joConfig.isNull("btnHomeAsistencia")) {
                    this.btnHomeAsistencia = joConfig.optInt("btnHomeAsistencia", 0);
                }
                if (joConfig.has("btnHomeEnCamino") && !joConfig.isNull("btnHomeEnCamino")) {
                    this.btnHomeEnCamino = joConfig.optInt("btnHomeEnCamino", 0);
                }
                // Unlike the flags above, these three are always assigned, so an absent key resets
                // them to 0.
                this.habilitarMultimedia = joConfig.optInt("habilitarMultimedia", 0);
                this.envioAudioAuto = joConfig.optInt("envioAudioAuto", 0);
                this.envioVideoAuto = joConfig.optInt("envioVideoAuto", 0);
            } catch (JSONException e) {
                e.printStackTrace();
                // Retry with the raw config string
                if (jo.has("Config")) {
                    // loadConfig parses the Config text without the backslash-n removal. Even if
                    // that also fails, the method returns true, and the three multimedia values
                    // keep whatever they held before.
                    loadConfig(jo.optString("Config", "{}"));
                }
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Applies the same present-and-not-null rule as parseJson to the nine group, tracking and
     * button flags, but never touches the multimedia values. Null or empty input does nothing, and
     * a parse error is printed and swallowed.
     */
    private void loadConfig(String config) {
        if (config != null && !config.isEmpty()) {
            try {
                if (config.contains("\\n")) {
                    // replaceAll takes a regex, and this pattern matches newline characters, which
                    // are removed.
                    config = config.replaceAll("\\n", "");
                }
                Log.d("@-SmartPanic", config);

                JSONObject jsonObject = new JSONObject(config);
                if (jsonObject.has("groupEnabled") && !jsonObject.isNull("groupEnabled")) {
                    this.groupEnabled = jsonObject.optInt("groupEnabled", 0);
                }
                if (jsonObject.has("groupMax") && !jsonObject.isNull("groupMax")) {
                    this.groupMax = jsonObject.optInt("groupMax", 0);
                }
                if (jsonObject.has("trackingEnabled") && !jsonObject.isNull("trackingEnabled")) {
                    this.trackingEnabled = jsonObject.optInt("trackingEnabled", 0);
                }
                if (jsonObject.has("trackingTime") && !jsonObject.isNull("trackingTime")) {
                    this.trackingTime = jsonObject.optInt("trackingTime", 0);
                }
                if (jsonObject.has("trackingDistance") && !jsonObject.isNull("trackingDistance")) {
                    this.trackingDistance = jsonObject.optInt("trackingDistance", 0);
                }
                if (jsonObject.has("btnHomePanico") && !jsonObject.isNull("btnHomePanico")) {
                    this.btnHomePanico = jsonObject.optInt("btnHomePanico", 0);
                }
                if (jsonObject.has("btnHomeFuego") && !jsonObject.isNull("btnHomeFuego")) {
                    this.btnHomeFuego = jsonObject.optInt("btnHomeFuego", 0);
                }
                if (jsonObject.has("btnHomeAsistencia") && !jsonObject.isNull("btnHomeAsistencia")) {
                    this.btnHomeAsistencia = jsonObject.optInt("btnHomeAsistencia", 0);
                }
                if (jsonObject.has("btnHomeEnCamino") && !jsonObject.isNull("btnHomeEnCamino")) {
                    this.btnHomeEnCamino = jsonObject.optInt("btnHomeEnCamino", 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the text by concatenation, placing each value between quotes exactly as stored. A
     * null field appears as the word null inside quotes, and Name is always empty. For example,
     * usuiId "7" gives "usu_iid":"7".
     */
    public String getJsonLinkImageWithUser() {
        String json = "{" +
                "\"usu_iidcuenta\":\"" + usuiIdCuenta + "\", " +
                "\"usu_icodigo\":\"" + usuiCodigo + "\", " +
                "\"usu_cnombre\":\"" + usucNombre + "\", " +
                "\"usu_iid\":\"" + usuiId + "\"," +
                "\"usu_ntipo\":\"" + usunTipo + "\"," +
                "\"usu_cimagen\":\"" + usucImagen + "\"," +
                "\"usu_idKey\":\"" + usuIdKey + "\"," +
                "\"Name\":\"\"," +
                "\"usu_cclave\":\"" + usucClave + "\"," +
                "\"usu_mobservacion\":\"" + usumObservacion + "\"," +
                "\"usu_cIdExtendido\":\"" + usucIdExtendido + "\"" +
                "}";
        return json;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCuentaId() {
        return cuentaId;
    }

    public void setCuentaId(String cuentaId) {
        this.cuentaId = cuentaId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Filled from Config by parseJson or loadConfig. It is 0 when Config lacks the key or holds
     * null.
     */
    public int getGroupEnabled() {
        return groupEnabled;
    }

    public int getGroupMax() {
        return groupMax;
    }

    public int getTrackingEnabled() {
        return trackingEnabled;
    }

    public int getTrackingTime() {
        return trackingTime;
    }

    public int getTrackingDistance() {
        return trackingDistance;
    }

    /**
     * Defaults to 1. Config can set it to 0 or to any other int.
     */
    public int getBtnHomePanico() {
        return btnHomePanico;
    }

    public int getBtnHomeFuego() {
        return btnHomeFuego;
    }

    public int getBtnHomeAsistencia() {
        return btnHomeAsistencia;
    }

    public int getBtnHomeEnCamino() {
        return btnHomeEnCamino;
    }

    /**
     * Holds udw_usuario from the last parse, or empty text if that key never appeared.
     */
    public String getAwccUser() {
        return awccUser;
    }

    /**
     * Never returns null: an instance never parsed gives empty text.
     */
    public String getJson() {
        if (this.json != null) {
            return this.json;
        }
        return "";
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setGroupEnabled(int groupEnabled) {
        this.groupEnabled = groupEnabled;
    }

    public boolean isEnviado() {
        return isEnviado;
    }

    public void setEnviado(boolean enviado) {
        isEnviado = enviado;
    }

    /**
     * parseJson fills this and the other usu_ fields as text. getJsonLinkImageWithUser writes them
     * back under the same keys.
     */
    public String getUsuiIdCuenta() {
        return usuiIdCuenta;
    }

    public void setUsuiIdCuenta(String usuiIdCuenta) {
        this.usuiIdCuenta = usuiIdCuenta;
    }

    public String getUsuiCodigo() {
        return usuiCodigo;
    }

    public void setUsuiCodigo(String usuiCodigo) {
        this.usuiCodigo = usuiCodigo;
    }

    public String getUsucNombre() {
        return usucNombre;
    }

    public void setUsucNombre(String usucNombre) {
        this.usucNombre = usucNombre;
    }

    public String getUsuiId() {
        return usuiId;
    }

    public void setUsuiId(String usuiId) {
        this.usuiId = usuiId;
    }

    public String getUsucClave() {
        return usucClave;
    }

    public void setUsucClave(String usucClave) {
        this.usucClave = usucClave;
    }

    public String getUsunTipo() {
        return usunTipo;
    }

    public void setUsunTipo(String usunTipo) {
        this.usunTipo = usunTipo;
    }

    public String getUsucImagen() {
        return usucImagen;
    }

    public void setUsucImagen(String usucImagen) {
        this.usucImagen = usucImagen;
    }

    public String getUsumObservacion() {
        return usumObservacion;
    }

    public void setUsumObservacion(String usumObservacion) {
        this.usumObservacion = usumObservacion;
    }

    public String getUsucIdExtendido() {
        return usucIdExtendido;
    }

    public void setUsucIdExtendido(String usucIdExtendido) {
        this.usucIdExtendido = usucIdExtendido;
    }

    public String getUsuIdKey() {
        return usuIdKey;
    }

    public void setUsuIdKey(String usuIdKey) {
        this.usuIdKey = usuIdKey;
    }

    /**
     * Set from Config by parseJson only, not by loadConfig. It is 0 when the key is absent.
     */
    public int getHabilitarMultimedia() {
        return habilitarMultimedia;
    }

    public void setHabilitarMultimedia(int habilitarMultimedia) {
        this.habilitarMultimedia = habilitarMultimedia;
    }

    public int getEnvioAudioAuto() {
        return envioAudioAuto;
    }

    public void setEnvioAudioAuto(int envioAudioAuto) {
        this.envioAudioAuto = envioAudioAuto;
    }

    public int getEnvioVideoAuto() {
        return envioVideoAuto;
    }

    public void setEnvioVideoAuto(int envioVideoAuto) {
        this.envioVideoAuto = envioVideoAuto;
    }
}
