/*
 * Holds one tracked position, with battery, heading, speed and time, filled from one of two JSON
 * shapes. parseJsonMovil reads gps_ keys and sets type 1, while parseJson reads sp_ keys and sets
 * type 3. Both report success as a boolean and catch every exception, so after a failure the
 * fields set before the bad key keep their new values. The smartPanic reference is only set and
 * read through its accessors.
 */
package com.renvatro.android.smartpanicsNG.domain;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class PosicionSeguimiento {

    /**
     * These fields are package-private, so classes in this package can read them directly.
     */
    long accuracy;
    int bateria;
    Date fechaHora;
    Double latitud;
    Double longitud;
    int type;
    int rumbo;
    int velocidad;

    SmartPanic smartPanic;

    /**
     * Pattern for the raw offset timestamp read by parseJsonMovil: month/day/year with a 12-hour
     * clock and an AM/PM marker.
     */
    private final static String ISORAWFECHAHORA = "MM/dd/yyyy h:mm:ss aa";

    private final static String PRINTFECHAHORA = "dd/MM/yyyy hh:mm:ss";

    public boolean parseJsonMovil(JSONObject jsonObject) {
        try {
            // Every gps_ number is optional and falls back to 0, so this method can fail only at
            // the timestamp step.
            type = 1;

            bateria = jsonObject.optInt("gps_iExtBattery", 0);
            latitud = jsonObject.optDouble("gps_rLatitud", 0);
            longitud = jsonObject.optDouble("gps_rLongitud", 0);
            accuracy = jsonObject.optLong("gps_rAccuracy", 0);
            rumbo = jsonObject.optInt("gps_iRumbo", 0);
            velocidad = jsonObject.optInt("gps_iVelocidad", 0);

            String _tRawfechahoraOffset = jsonObject.optString("_tRawfechahoraOffset", "");

            if (!_tRawfechahoraOffset.isEmpty()){
                SimpleDateFormat format = new SimpleDateFormat(ISORAWFECHAHORA, Locale.US);
                fechaHora = format.parse(_tRawfechahoraOffset);
            }else {
                // No timestamp in the json: use the current time shifted by the local offset
                fechaHora = new Date(System.currentTimeMillis() + TimeZone.getDefault().getRawOffset());
            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean parseJson(JSONObject jsonObject) {
        try {
            // Unlike the gps_ form, battery, latitude, longitude, accuracy and heading are
            // required here; only speed defaults to 0.
            type = 3;

            bateria = jsonObject.getInt("sp_iBatt");
            latitud = jsonObject.getDouble("sp_rLatitud");
            longitud = jsonObject.getDouble("sp_rLongitud");
            accuracy = jsonObject.getLong("sp_rAccuracy");
            rumbo = jsonObject.getInt("sp_iRumbo");
            velocidad = jsonObject.optInt("sp_iVelocidad", 0);

            String _tfechahoraOffset = jsonObject.optString("_tfechahoraOffset");
            // optString without a fallback returns empty text for a missing key, so the empty
            // check sends that case to sp_tfechahora, which is then required.
            if (_tfechahoraOffset == null || _tfechahoraOffset.equals("")) {
                // The deprecated Date(String) constructor parses with Date.parse and throws
                // IllegalArgumentException on text it cannot read, which the catch below turns
                // into false.
                fechaHora = new Date(jsonObject.getString("sp_tfechahora"));
            } else {
                fechaHora = new Date(_tfechahoraOffset);
            }


            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public Double getLatitud() {
        return latitud;
    }

    public void setLatitud(Double latitud) {
        this.latitud = latitud;
    }

    public Double getLongitud() {
        return longitud;
    }

    public void setLongitud(Double longitud) {
        this.longitud = longitud;
    }

    public Date getFechaHora() {
        return fechaHora;
    }

    public void setFechaHora(Date fechaHora) {
        this.fechaHora = fechaHora;
    }

    public long getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(long accuracy) {
        this.accuracy = accuracy;
    }

    public int getBateria() {
        return bateria;
    }

    public void setBateria(int bateria) {
        this.bateria = bateria;
    }

    public SmartPanic getSmartPanic() {
        return smartPanic;
    }

    public void setSmartPanic(SmartPanic smartPanic) {
        this.smartPanic = smartPanic;
    }

    public int getRumbo() {
        return rumbo;
    }

    public void setRumbo(int rumbo) {
        this.rumbo = rumbo;
    }

    public int getVelocidad() {
        return velocidad;
    }
}
