package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One account row of the account list, filled by Gson through the SerializedName keys (the same
 * cue_, sta_, est_, cod_ and tip_ keys as Movil) and passed between screens as Gson JSON. The id
 * is kept as text because the screens hand it on as a String extra.
 */
public class InfoCuenta {

    /**
     * The pattern has no zone, so the text is read in the device's default time zone.
     */
    private static final String dateFormat = "yyyy-MM-dd'T'HH:mm:ss";

    @SerializedName("cue_iid")
    private String id;

    @SerializedName("cue_cnombre")
    private String nombre;

    @SerializedName("cue_clinea")
    private String linea;

    @SerializedName("cue_ncuenta")
    private String numeroCuenta;

    @SerializedName("cue_ccalle")
    private String calle;

    @SerializedName("cue_clocalidad")
    private String localidad;

    @SerializedName("cue_cprovincia")
    private String provincia;

    @SerializedName("cue_ccodigopostal")
    private String codigoPostal;

    @SerializedName("tip_cdescripcion")
    private String tipo;

    /**
     * "1" open, "0" closed.
     */
    @SerializedName("est_nestado")
    private String estado = "";

    /**
     * "1", "2" or "3" mark a condition that the list shows in black instead of the open or
     * closed colour.
     */
    @SerializedName("tip_nCondicion")
    private String condicion = "";

    @SerializedName("sta_cultimaalarma")
    private String alarma;

    @SerializedName("sta_dfechautimaalarma")
    private String fechaAlarma;

    /**
     * Colours as stored by the panel: a decimal number with red in the low byte.
     */
    @SerializedName("cod_ncolor")
    private String backgroundColor;

    @SerializedName("cod_nColorLetra")
    private String colorLetra;

    public String getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getLinea() {
        return linea;
    }

    public String getNumeroCuenta() {
        return numeroCuenta;
    }

    public String getCalle() {
        return calle;
    }

    public String getLocalidad() {
        return localidad;
    }

    public String getProvincia() {
        return provincia;
    }

    public String getCodigoPostal() {
        return codigoPostal;
    }

    public String getTipo() {
        return tipo;
    }

    public String getEstado() {
        return estado;
    }

    public String getCondicion() {
        return condicion;
    }

    public String getAlarma() {
        return alarma;
    }

    public String getFechaAlarma() {
        return fechaAlarma;
    }

    /**
     * Parses the last alarm date, for example 2020-01-02T03:04:05; trailing milliseconds are
     * ignored. Returns null when the field is empty or unparseable.
     */
    public Date getFechaAlarmaDate() {
        // Checked first so that a missing or empty value returns null without going through a
        // parse exception.
        if (fechaAlarma == null || fechaAlarma.isEmpty())
            return null;
        try {
            // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
            // Locale.US keeps parsing independent of the device language.
            return new SimpleDateFormat(dateFormat, Locale.US).parse(fechaAlarma);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opaque Android colour of the row background; white when the field is missing or not a
     * number.
     */
    public int getBackgroundColor() {
        return toArgb(backgroundColor, 0xFFFFFFFF);
    }

    /**
     * Opaque Android colour of the row text; black when the field is missing or not a number.
     */
    public int getColorLetra() {
        return toArgb(colorLetra, 0xFF000000);
    }

    /**
     * Swaps the red and blue bytes of the panel's number and makes it opaque, so "255" (red)
     * becomes 0xFFFF0000.
     */
    private static int toArgb(String value, int fallback) {
        try {
            // trim accepts surrounding spaces. A null value throws here and falls back, the same
            // as non-numeric text.
            int c = Integer.parseInt(value.trim());
            // Only the low 24 bits count. Example: 12345678 is 0xBC614E, giving red 0x4E, green
            // 0x61 and blue 0xBC, so the result is 0xFF4E61BC.
            return 0xFF000000 | (c & 0xFF) << 16 | (c & 0xFF00) | (c >> 16) & 0xFF;
        } catch (Exception e) {
            return fallback;
        }
    }
}
