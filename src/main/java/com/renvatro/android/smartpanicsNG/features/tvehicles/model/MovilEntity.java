/*
 * Holds one tracked unit as read from JSON, with Gson mapping each wire key to a field through
 * @SerializedName, and carries it between Android components as a Parcelable. Timestamps arrive as
 * strings. The date getters parse them on demand, each building its own SimpleDateFormat with
 * Locale.US, and return null when the text is missing or does not parse. calculateState combines
 * those dates with speed and heading into one of the state codes kept in the state field, and
 * getState returns that field. One branch leaves the field unchanged, so the value reflects the
 * last call to calculateState.
 */
package com.renvatro.android.smartpanicsNG.features.tvehicles.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MovilEntity implements Parcelable {

    /**
     * Patterns for the three wire formats: dateFormat for the GPS time with milliseconds,
     * dateFormat2 for the last alarm time without them, dateRawFormat for the raw fix time in
     * 12-hour US form with an AM/PM marker.
     */
    private static final String dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    private static final String dateFormat2 = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String dateRawFormat = "MM/dd/yyyy h:mm:ss aaa";
    /**
     * Milliseconds per minute, used to turn time differences into whole minutes.
     */
    private static final long ONE_MINUTE = 1000 * 60;
    public static final String TYPE_PETGUARD = "3";
    /**
     * State codes written to state by calculateState; a new instance holds 0, which equals MOVING,
     * until calculateState runs.
     */
    public static final int MOVING = 0;
    public static final int STOPPED = 1;
    public static final int OLD = 2;
    public static final int WITH_ALARM = 3;

    @SerializedName("Id")
    private String movilId;
    @SerializedName("cue_iid")
    private int cuentaId;
    @SerializedName("cue_clinea")
    private String linea;
    @SerializedName("cue_ncuenta")
    private String numeroCuenta;
    @SerializedName("cue_cnombre")
    private String nombre;
    @SerializedName("cue_cimei")
    private String imei;
    @SerializedName("sta_nestado")
    private String estado;
    @SerializedName("sta_dfechaultimaalerta")
    private String fechaHoraUltimaAlarma;
    @SerializedName("Year")
    private String year;
    @SerializedName("Domain")
    private String patente;
    @SerializedName("Colour")
    private String colour;
    @SerializedName("VehicleType")
    private String vehicleType;
    @SerializedName("Photo")
    private String photo;
    @SerializedName("BrandName")
    private String vehicleBrand;
    @SerializedName("ModelName")
    private String modelName;
    @SerializedName("tip_cdescripcion")
    private String tipoDescripcion;
    @SerializedName("gps_rLatitud")
    private String latitud;
    @SerializedName("gps_rLongitud")
    private String longitud;
    @SerializedName("gps_iVelocidad")
    private String velocidad;
    @SerializedName("gps_iRumbo")
    private String rumbo;
    @SerializedName("gps_tRawfechahora")
    private String rawFechaHora;
    @SerializedName("gps_iid")
    private String id;
    @SerializedName("gps_rAccuracy")
    private String accuracy;
    @SerializedName("gps_isofechahora")
    private String fechaHoraGPS;

    /**
     * Not written to the Parcel, so a copy rebuilt through CREATOR starts at 0 (MOVING) until
     * calculateState runs on it.
     */
    int state;

    public Date getFechaHoraGPS() {

        if (fechaHoraGPS == null) {
            return null;
        }

        // The local formatter shadows the static pattern of the same name, hence the
        // class-qualified reference; creating a formatter per call means no SimpleDateFormat
        // instance is shared between calls.
        SimpleDateFormat dateFormat = new SimpleDateFormat(MovilEntity.dateFormat, Locale.US);

        try {

            // DateFormat.parse reads from the start of the text and need not consume all of it;
            // text whose start does not match the pattern raises ParseException and yields null.
            return dateFormat.parse(fechaHoraGPS);

        } catch (ParseException e) {
            return null;
        }
    }

    public Date getRawFechaHora() {
        // Parses text shaped like MM/dd/yyyy h:mm:ss followed by an AM or PM marker; unlike the
        // other date getters it prints the stack trace before returning null on a parse failure.
        SimpleDateFormat dateFormat = new SimpleDateFormat(MovilEntity.dateRawFormat, Locale.US);

        try {

            return dateFormat.parse(rawFechaHora);

        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setRawFechaHora(String rawFechaHora) {
        this.rawFechaHora = rawFechaHora;
    }

    public Date getFechaHoraUltimaAlarma() {

        // An empty string counts as a missing value, so no alarm time is reported.
        if (fechaHoraUltimaAlarma == null || fechaHoraUltimaAlarma.equals("")) {
            return null;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat(MovilEntity.dateFormat2, Locale.US);

        try {

            return dateFormat.parse(fechaHoraUltimaAlarma);

        } catch (ParseException e) {
            return null;
        }

    }

    /**
     * Both ages are whole minutes by integer division, so a difference of 150000 ms gives 150000 /
     * 60000 = 2. minutos is the GPS age above which the unit is OLD; alertLifetime is how many
     * minutes an alarm keeps the current state unchanged.
     */
    public void calculateState(int minutos, int alertLifetime) {

        long millisNow = new Date().getTime();

        long ageAlarm, ageGPS;

        // Without an alarm date the age becomes the minutes since the epoch, far above any
        // realistic lifetime, so a unit with no alarm falls through to the speed checks.
        if (getFechaHoraUltimaAlarma() != null) {
            ageAlarm = (millisNow - getFechaHoraUltimaAlarma().getTime()) / ONE_MINUTE;
        } else {
            ageAlarm = millisNow / ONE_MINUTE;
        }

        if (getFechaHoraGPS() != null) {
            ageGPS = (millisNow - getFechaHoraGPS().getTime()) / ONE_MINUTE;
        } else {
            // Likewise a missing or unparseable GPS time gives a huge age, which makes the unit
            // OLD for any ordinary minutos.
            ageGPS = millisNow / ONE_MINUTE;
        }

        int speed, heading;

        // Null or non-integer text, such as a decimal number, throws during parsing and is read as
        // 0; the heading below is handled the same way.
        try {
            speed = Integer.parseInt(getVelocidad());
        } catch (Exception e) {
            speed = 0;
        }

        try {
            heading = Integer.parseInt(getRumbo());
        } catch (Exception e) {
            heading = 0;
        }

        // While an alarm is still within its lifetime the previous state is kept
        if (ageGPS > minutos) {
            // A stale fix takes precedence over everything else, even an active alarm; with
            // minutos 10, a fix 12 minutes old gives OLD.
            state = OLD;
        } else if (ageAlarm >= alertLifetime) {
            // Once the alarm has expired, zero speed means STOPPED; a nonzero speed is MOVING only
            // with a positive heading, so speed 40 with heading 0 gives OLD.
            if (speed == 0) {
                state = STOPPED;
            } else {
                if (heading > 0) {
                    state = MOVING;
                } else {
                    state = OLD;
                }
            }
        }

        // Logs every input and the resulting state under the tag Movil.
        Log.d("Movil", getNombre() + " - " + "ageGPS: " + ageGPS + " - ageAlarm: " + ageAlarm + " - " + minutos + " - lifeTime: " + alertLifetime + " - vel:" + getVelocidad() + " - rmb " + getRumbo() + " - state: " + state + " - lat: " + getLatitud() + " - lon: " + getLongitud());

    }

    public int getState() {
        return state;
    }

    public String getMovilId() {
        return movilId;
    }

    public int getCuentaId() {
        return cuentaId;
    }

    public String getLinea() {
        return linea;
    }

    public String getNumeroCuenta() {
        return numeroCuenta;
    }

    public String getNombre() {
        return nombre;
    }

    public String getImei() {
        return imei;
    }

    public String getEstado() {
        return estado;
    }

    public String getYear() {
        return year;
    }

    public String getPatente() {
        return patente;
    }

    public String getColour() {
        return colour;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getPhoto() {
        return photo;
    }

    public String getVehicleBrand() {
        return vehicleBrand;
    }

    public String getModelName() {
        return modelName;
    }

    public String getTipoDescripcion() {
        return tipoDescripcion;
    }

    public String getLatitud() {
        return latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public String getVelocidad() {
        return velocidad;
    }

    public String getRumbo() {
        return rumbo;
    }

    public String getId() {
        return id;
    }

    public String getAccuracy() {
        return accuracy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values carry no names, so this write order must match the read order in the
        // Parcel constructor field for field.
        dest.writeString(this.movilId);
        dest.writeInt(this.cuentaId);
        dest.writeString(this.linea);
        dest.writeString(this.numeroCuenta);
        dest.writeString(this.nombre);
        dest.writeString(this.imei);
        dest.writeString(this.estado);
        dest.writeString(this.fechaHoraUltimaAlarma);
        dest.writeString(this.year);
        dest.writeString(this.patente);
        dest.writeString(this.colour);
        dest.writeString(this.vehicleType);
        dest.writeString(this.photo);
        dest.writeString(this.vehicleBrand);
        dest.writeString(this.modelName);
        dest.writeString(this.tipoDescripcion);
        dest.writeString(this.latitud);
        dest.writeString(this.longitud);
        dest.writeString(this.velocidad);
        dest.writeString(this.rumbo);
        dest.writeString(this.rawFechaHora);
        dest.writeString(this.id);
        dest.writeString(this.accuracy);
        dest.writeString(this.fechaHoraGPS);
    }

    /**
     * Rebuilds an instance by reading the values in exactly the order writeToParcel wrote them.
     */
    protected MovilEntity(Parcel in) {
        this.movilId = in.readString();
        this.cuentaId = in.readInt();
        this.linea = in.readString();
        this.numeroCuenta = in.readString();
        this.nombre = in.readString();
        this.imei = in.readString();
        this.estado = in.readString();
        this.fechaHoraUltimaAlarma = in.readString();
        this.year = in.readString();
        this.patente = in.readString();
        this.colour = in.readString();
        this.vehicleType = in.readString();
        this.photo = in.readString();
        this.vehicleBrand = in.readString();
        this.modelName = in.readString();
        this.tipoDescripcion = in.readString();
        this.latitud = in.readString();
        this.longitud = in.readString();
        this.velocidad = in.readString();
        this.rumbo = in.readString();
        this.rawFechaHora = in.readString();
        this.id = in.readString();
        this.accuracy = in.readString();
        this.fechaHoraGPS = in.readString();
    }

    /**
     * Lets Android recreate instances and arrays from a Parcel, delegating to the protected
     * constructor.
     */
    public static final Parcelable.Creator<MovilEntity> CREATOR = new Parcelable.Creator<MovilEntity>() {
        @Override
        public MovilEntity createFromParcel(Parcel source) {
            return new MovilEntity(source);
        }

        @Override
        public MovilEntity[] newArray(int size) {
            return new MovilEntity[size];
        }
    };
}
