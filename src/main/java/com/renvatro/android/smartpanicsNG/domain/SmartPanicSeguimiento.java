/*
 * Tracked-device record filled by Gson from the JSON keys on its fields, with a Config string that
 * parseConfig unpacks into int settings for groups, tracking, home buttons and multimedia. The
 * class is Parcelable: the Parcel constructor reads exactly the sequence writeToParcel writes, so
 * the two must change together. Nullable Double and Long fields travel as a presence byte followed
 * by the value. The Config string itself is not written to the parcel, but the parsed ints are,
 * and until parseConfig runs those ints keep their zero defaults. The getters for date, accuracy
 * and image name derive their values rather than returning raw fields.
 */
package com.renvatro.android.smartpanicsNG.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartPanicSeguimiento implements Parcelable {
    @SerializedName("Id")
    String id;
    @SerializedName("CuentaId")
    String cuentaId;
    @SerializedName("Imei")
    String imei;
    @SerializedName("Marca")
    String marca;
    @SerializedName("Modelo")
    String modelo;
    @SerializedName("Nombre")
    String nombre;
    @SerializedName("Telefono")
    String telefono;
    @SerializedName("Config")
    String config;
    @SerializedName("sp_rLatitud")
    Double latitud;
    @SerializedName("sp_rLongitud")
    Double longitud;
    @SerializedName("sp_tfechahora")
    String fechaHora;
    /**
     * Filled from either JSON key; getFechaHora prefers this value over fechaHora whenever it is
     * non-empty.
     */
    @SerializedName(value = "_tfechahoraOffset", alternate = "_tRawfechahoraOffset")
    String fechaHoraOffset;
    @SerializedName("sp_rAccuracy")
    Double accuracy;
    @SerializedName("sp_iBatt")
    Long bateria;
    @SerializedName("sp_iRumbo")
    Long rumbo;
    @SerializedName("pushToken")
    String pushToken;
    @SerializedName("usu_iidcuenta")
    String usuiIdCuenta;
    @SerializedName("usu_iid")
    String usuiId;
    /**
     * parseConfig fills these from the Config string; Java starts all of them at 0, including the
     * three below that have no initializer.
     */
    private int groupEnabled = 0;
    private int groupMax = 0;
    private int trackingEnabled = 0;
    private int trackingTime = 0;
    private int trackingDistance = 0;
    private int btnHomePanico = 0;
    private int btnHomeFuego = 0;
    private int btnHomeAsistencia = 0;
    private int btnHomeEnCamino = 0;
    private int habilitarMultimedia;
    private int envioAudioAuto;
    private int envioVideoAuto;
    @SerializedName("usu_cimagen")
    String usuCimagen;

    /**
     * Reads in the exact order writeToParcel writes, so one mismatch shifts every later field;
     * each nullable number is preceded by a byte that is 0 for null.
     */
    protected SmartPanicSeguimiento(Parcel in) {
        id = in.readString();
        cuentaId = in.readString();
        imei = in.readString();
        marca = in.readString();
        modelo = in.readString();
        nombre = in.readString();
        telefono = in.readString();
        if (in.readByte() == 0) {
            latitud = null;
        } else {
            latitud = in.readDouble();
        }
        if (in.readByte() == 0) {
            longitud = null;
        } else {
            longitud = in.readDouble();
        }
        fechaHora = in.readString();
        fechaHoraOffset = in.readString();
        if (in.readByte() == 0) {
            accuracy = null;
        } else {
            accuracy = in.readDouble();
        }
        if (in.readByte() == 0) {
            bateria = null;
        } else {
            bateria = in.readLong();
        }
        if (in.readByte() == 0) {
            rumbo = null;
        } else {
            rumbo = in.readLong();
        }
        pushToken = in.readString();
        usuiIdCuenta = in.readString();
        usuiId = in.readString();
        // The config-derived ints are restored directly, so a restored object has them without
        // calling parseConfig again.
        groupEnabled = in.readInt();
        groupMax = in.readInt();
        trackingEnabled = in.readInt();
        trackingTime = in.readInt();
        trackingDistance = in.readInt();
        btnHomePanico = in.readInt();
        btnHomeFuego = in.readInt();
        btnHomeAsistencia = in.readInt();
        btnHomeEnCamino = in.readInt();
        habilitarMultimedia = in.readInt();
        envioAudioAuto = in.readInt();
        envioVideoAuto = in.readInt();
        usuCimagen = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate typed arrays of them.
     */
    public static final Creator<SmartPanicSeguimiento> CREATOR = new Creator<SmartPanicSeguimiento>() {
        @Override
        public SmartPanicSeguimiento createFromParcel(Parcel in) {
            return new SmartPanicSeguimiento(in);
        }

        @Override
        public SmartPanicSeguimiento[] newArray(int size) {
            return new SmartPanicSeguimiento[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(cuentaId);
        dest.writeString(imei);
        dest.writeString(marca);
        dest.writeString(modelo);
        dest.writeString(nombre);
        dest.writeString(telefono);
        // Writes 0 for null, or 1 followed by the value, matching the reads in the Parcel
        // constructor.
        if (latitud == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(latitud);
        }
        if (longitud == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(longitud);
        }
        dest.writeString(fechaHora);
        dest.writeString(fechaHoraOffset);
        if (accuracy == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(accuracy);
        }
        if (bateria == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(bateria);
        }
        if (rumbo == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(rumbo);
        }
        dest.writeString(pushToken);
        dest.writeString(usuiIdCuenta);
        dest.writeString(usuiId);
        dest.writeInt(groupEnabled);
        dest.writeInt(groupMax);
        dest.writeInt(trackingEnabled);
        dest.writeInt(trackingTime);
        dest.writeInt(trackingDistance);
        dest.writeInt(btnHomePanico);
        dest.writeInt(btnHomeFuego);
        dest.writeInt(btnHomeAsistencia);
        dest.writeInt(btnHomeEnCamino);
        dest.writeInt(habilitarMultimedia);
        dest.writeInt(envioAudioAuto);
        dest.writeInt(envioVideoAuto);
        dest.writeString(usuCimagen);
    }

    public String getId() {
        return id;
    }

    public String getCuentaId() {
        return cuentaId;
    }

    public String getImei() {
        return imei;
    }

    public String getMarca() {
        return marca;
    }

    public String getModelo() {
        return modelo;
    }

    public String getNombre() {
        return nombre;
    }

    public String getTelefono() {
        return telefono;
    }

    public Double getLatitud() {
        return latitud;
    }

    public Double getLongitud() {
        return longitud;
    }

    /**
     * Parses text such as "3/7/2021 4:05:09 PM" with the US locale.
     */
    public Date getFechaHora() {
        SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US);
        try {
            // A null or empty offset string falls back to the plain fechaHora text.
            if (fechaHoraOffset != null && !fechaHoraOffset.equals(""))
                return sdf.parse(fechaHoraOffset);
            else
                return sdf.parse(fechaHora);
        } catch (ParseException e) {
            // Text in another layout yields the current time rather than null, so callers cannot
            // tell a parse failure from the present moment.
            return new Date();
        }
    }

    public Long getAccuracy() {
        // Rounds up to a whole number, so 12.1 gives 13 and 12.0 stays 12.
        double number = accuracy;
        return (long) Math.ceil(number);
    }

    public Long getBateria() {
        return bateria;
    }

    public Long getRumbo() {
        return rumbo;
    }

    public String getPushToken() {
        return pushToken;
    }

    public String getUsuiIdCuenta() {
        return usuiIdCuenta;
    }

    public String getUsuiId() {
        return usuiId;
    }

    /**
     * Uses the explicit image name when it is non-empty; otherwise it builds a name from the two
     * ids, so usuiIdCuenta "7" and usuiId "42" give "7_42.jpg", and it returns null when either id
     * is empty.
     */
    public String getImageName() {
        if (usuCimagen != null && !usuCimagen.isEmpty()) {
            return usuCimagen;
        } else if (!usuiIdCuenta.isEmpty() && !usuiId.isEmpty()) {
            return usuiIdCuenta + "_" + usuiId + ".jpg";
        } else return null;
    }

    public void parseConfig() {
        // A missing config is treated as an empty object, so the parse below succeeds; then only
        // the last three settings are reset to 0.
        if (config == null || config.isEmpty()) {
            config = "{}";
        }
        // Removes literal backslash-n pairs (two characters, not newline characters), because such
        // a pair outside a JSON string would make the parse fail.
        config = config.replace("\\n", "");
        Log.d("domain/SmartPanic", "config: " + config);
        try {
            // Invalid JSON throws here, before any field is assigned, so all settings keep their
            // previous values.
            JSONObject json = new JSONObject(config);
            // A key that is absent or JSON null leaves the current value untouched, so repeated
            // calls merge rather than reset.
            if (json.has("groupEnabled") && !json.isNull("groupEnabled"))
                groupEnabled = json.optInt("groupEnabled", 0);
            if (json.has("groupMax") && !json.isNull("groupMax"))
                groupMax = json.optInt("groupMax", 0);
            if (json.has("trackingEnabled") && !json.isNull("trackingEnabled"))
                trackingEnabled = json.optInt("trackingEnabled", 0);
            if (json.has("trackingTime") && !json.isNull("trackingTime"))
                trackingTime = json.optInt("trackingTime", 0);
            if (json.has("trackingDistance") && !json.isNull("trackingDistance"))
                trackingDistance = json.optInt("trackingDistance", 0);
            if (json.has("btnHomePanico") && !json.isNull("btnHomePanico"))
                btnHomePanico = json.optInt("btnHomePanico", 0);
            if (json.has("btnHomeFuego") && !json.isNull("btnHomeFuego"))
                btnHomeFuego = json.optInt("btnHomeFuego", 0);
            if (json.has("btnHomeAsistencia") && !json.isNull("btnHomeAsistencia"))
                btnHomeAsistencia = json.optInt("btnHomeAsistencia", 0);
            if (json.has("btnHomeEnCamino") && !json.isNull("btnHomeEnCamino"))
                btnHomeEnCamino = json.optInt("btnHomeEnCamino", 0);
            // Unlike the guarded keys above, these three are always assigned and fall back to 0
            // when absent.
            habilitarMultimedia = json.optInt("habilitarMultimedia", 0);
            envioAudioAuto = json.optInt("envioAudioAuto", 0);
            envioVideoAuto = json.optInt("envioVideoAuto", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 until parseConfig or a parcel supplies a value; the same holds for the other
     * config getters.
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

    public int getBtnHomePanico() {
        return btnHomePanico;
    }

    public int getBtnHomeFuego() {
        return btnHomeFuego;
    }

    public int getBtnHomeAsistencia() {
        return btnHomeAsistencia;
    }

    public int getHabilitarMultimedia() {
        return habilitarMultimedia;
    }

    public int getEnvioAudioAuto() {
        return envioAudioAuto;
    }

    public int getEnvioVideoAuto() {
        return envioVideoAuto;
    }

    public String getUsuCimagen() {
        return usuCimagen;
    }

    public int getBtnHomeEnCamino() {
        return btnHomeEnCamino;
    }
}
