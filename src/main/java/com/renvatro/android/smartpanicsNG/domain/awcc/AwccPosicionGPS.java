/*
 * Holds one GPS position record that Gson fills from JSON: id, coordinates, heading, accuracy,
 * speed, address, account id and several timestamps. Every value except the account id stays a raw
 * string, so callers parse numbers and dates themselves.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

public class AwccPosicionGPS{

    private final static String dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    /**
     * Public pattern with a literal T separator, second precision and no zone designator; this
     * class does not parse with it.
     */
    public final static String dateFormat2 = "yyyy-MM-dd'T'HH:mm:ss";

    @SerializedName("gps_iid")
    String id;

    public String getId() {
        return id;
    }

    /**
     * Latitude and longitude arrive as strings, so any numeric use needs the caller to parse them
     * and handle empty or null text.
     */
    @SerializedName("gps_rLatitud")
    String latitud;

    public String getLatitud() {
        return latitud;
    }

    @SerializedName("gps_rLongitud")
    String longitud;

    public String getLongitud() {
        return longitud;
    }

    @SerializedName("gps_iRumbo")
    String rumbo;

    public String getRumbo() {
        return rumbo;
    }

    @SerializedName("gps_rAccuracy")
    String accuracy;

    public String getAccuracy() {
        return accuracy;
    }

    @SerializedName("gps_isofechahora")
    String fechaHoraGPS;

    public String getFechaHoraGPS() {
        return fechaHoraGPS;
    }

    /**
     * A second timestamp string kept beside fechaHoraGPS; neither is converted here.
     */
    @SerializedName("gps_isorawfechahora")
    String rawFechaHoraGPS;

    public String getRawFechaHoraGPS() {
        return rawFechaHoraGPS;
    }


    /**
     * Read from an sta_-prefixed key rather than the gps_ prefix, and kept as an unparsed string.
     */
    @SerializedName("sta_dFechaUltimaAlerta")
    String fechaHoraUltimaAlarma;

    public String getFechaHoraUltimaAlarma() {
        return fechaHoraUltimaAlarma;
    }

    @SerializedName("gps_iVelocidad")
    String velocidad;

    public String getVelocidad() {
        return velocidad;
    }

    @SerializedName("gps_cDireccion")
    String direccion;

    public String getDireccion() {
        return direccion;
    }

    /**
     * The only primitive field, so if the JSON lacks gps_idCuenta it stays 0 rather than null.
     */
    @SerializedName("gps_idCuenta")
    int gpsIdCuenta;

    public int getGpsIdCuenta() {
        return gpsIdCuenta;
    }


}
