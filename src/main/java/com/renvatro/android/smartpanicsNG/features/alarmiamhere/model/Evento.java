/*
 * Holds one event record received through Gson, with coordinates, accuracy, observations, user
 * names and timestamps all kept as strings, and passes it between Android components as a
 * Parcelable. The parcel constructor and writeToParcel mirror each other field by field, so the
 * read order must match the write order exactly. The derived getters choose between paired fields:
 * a non-empty offset timestamp wins over rec_tfechahora, and a non-empty usuario_cnombre wins over
 * usu_cnombre. getText builds a one-line summary from the chosen timestamp plus every tagged
 * observation line.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Evento implements Parcelable {

    @SerializedName("Id")
    @Expose
    private String id;
    @SerializedName("rec_cObservaciones")
    @Expose
    private String recCObservaciones;
    @SerializedName("gps_rLatitud")
    @Expose
    private String gpsRLatitud;
    @SerializedName("gps_rLongitud")
    @Expose
    private String gpsRLongitud;
    @SerializedName("gps_rAccuracy")
    @Expose
    private String gpsRAccuracy;
    @SerializedName("usu_cnombre")
    @Expose
    private String usuCnombre;
    @SerializedName("usuario_cnombre")
    @Expose
    private String usuarioCnombre;
    @SerializedName("rec_isoFechaHora")
    @Expose
    private String recIsoFechaHora;
    @SerializedName("rec_tfechahora")
    @Expose
    private String recTFechaHora;

    /**
     * Has no serialization annotations and no accessor here; its value only moves through
     * writeToParcel and the parcel constructor.
     */
    private String fechaHoraFormatted;

    @SerializedName("_tfechahoraOffset")
    @Expose
    private String fechaHoraOffset;

    /**
     * Reads the eleven strings in the same order writeToParcel writes them. Adding or moving a
     * field means changing both methods in step, or every later field is read into the wrong
     * member.
     */
    protected Evento(Parcel in) {
        id = in.readString();
        recCObservaciones = in.readString();
        gpsRLatitud = in.readString();
        gpsRLongitud = in.readString();
        gpsRAccuracy = in.readString();
        usuCnombre = in.readString();
        usuarioCnombre = in.readString();
        recIsoFechaHora = in.readString();
        recTFechaHora = in.readString();
        fechaHoraFormatted = in.readString();
        fechaHoraOffset = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(recCObservaciones);
        dest.writeString(gpsRLatitud);
        dest.writeString(gpsRLongitud);
        dest.writeString(gpsRAccuracy);
        dest.writeString(usuCnombre);
        dest.writeString(usuarioCnombre);
        dest.writeString(recIsoFechaHora);
        dest.writeString(recTFechaHora);
        dest.writeString(fechaHoraFormatted);
        dest.writeString(fechaHoraOffset);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Evento> CREATOR = new Creator<Evento>() {
        @Override
        public Evento createFromParcel(Parcel in) {
            return new Evento(in);
        }

        @Override
        public Evento[] newArray(int size) {
            return new Evento[size];
        }
    };

    /**
     * Parses the offset timestamp when it is non-empty, otherwise rec_tfechahora, with a 12-hour
     * month/day/year pattern. The US locale makes the AM/PM marker parse as English text. A string
     * that does not match the pattern yields the current time instead of an exception.
     */
    public Date getFechaHora(){
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
        try {
            if(fechaHoraOffset != null && !fechaHoraOffset.equals("")){
                return format.parse(fechaHoraOffset);
            } else {
                return format.parse(recTFechaHora);
            }
        } catch (ParseException e) {
            return new Date();
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRecCObservaciones() {
        return recCObservaciones;
    }

    public void setRecCObservaciones(String recCObservaciones) {
        this.recCObservaciones = recCObservaciones;
    }

    public String getGpsRLatitud() {
        return gpsRLatitud;
    }

    public void setGpsRLatitud(String gpsRLatitud) {
        this.gpsRLatitud = gpsRLatitud;
    }

    public String getGpsRLongitud() {
        return gpsRLongitud;
    }

    public void setGpsRLongitud(String gpsRLongitud) {
        this.gpsRLongitud = gpsRLongitud;
    }

    public String getGpsRAccuracy() {
        return gpsRAccuracy;
    }

    public void setGpsRAccuracy(String gpsRAccuracy) {
        this.gpsRAccuracy = gpsRAccuracy;
    }

    public String getUsuCnombre() {
        return usuCnombre;
    }

    public void setUsuCnombre(String usuCnombre) {
        this.usuCnombre = usuCnombre;
    }

    public String getUsuarioCnombre() {
        return usuarioCnombre;
    }

    public void setUsuarioCnombre(String usuarioCnombre) {
        this.usuarioCnombre = usuarioCnombre;
    }

    public String getRecIsoFechaHora() {
        return recIsoFechaHora;
    }

    public void setRecIsoFechaHora(String recIsoFechaHora) {
        this.recIsoFechaHora = recIsoFechaHora;
    }

    public String getRecTFechaHora() {
        return recTFechaHora;
    }

    public String getFechaHoraOffset() {
        return fechaHoraOffset;
    }

    public void setRecTFechaHora(String recTFechaHora) {
        this.recTFechaHora = recTFechaHora;
    }

    /**
     * Returns an empty string when there are no observations. Otherwise it starts with the same
     * timestamp choice as getFechaHora, left as unparsed text. It then appends the text after the
     * last [SmartPanics] tag of each line that contains one.
     */
    public String getText() {
        String observaciones = "";
        if (recCObservaciones != null && !recCObservaciones.equals("")) {
            String fechaHora;
            if(fechaHoraOffset != null && !fechaHoraOffset.equals("")){
                fechaHora = fechaHoraOffset;
            } else {
                fechaHora = recTFechaHora;
            }
            observaciones = fechaHora;
            // The regex matches a literal backslash followed by r, not a carriage-return
            // character, so lines are split on that two-character sequence as it appears in the
            // text.
            String[] lines = recCObservaciones.split("\\\\r");
            for (String line : lines) {
                if (line.contains("[SmartPanics]")) {
                    // 13 is the length of "[SmartPanics]", so the substring starts right after the
                    // last tag. For the line "x [SmartPanics] Arrived ", the summary gains " -
                    // Arrived".
                    observaciones += " - " + line.substring(line.lastIndexOf("[SmartPanics]") + 13, line.length()).trim();
                }
            }

        }

        return observaciones;
    }

    /**
     * Returns usu_cnombre only when usuario_cnombre is null or empty, and that fallback may itself
     * be null.
     */
    public String getCnombreOrUsuarioNombre(){
        if(usuarioCnombre != null && !usuarioCnombre.equals("")){
            return usuarioCnombre;
        } else {
            return usuCnombre;
        }
    }

}
