/*
 * Holds one monitored account's record, with account, panel, GPS and receiver values mapped from
 * JSON keys, and classifies it into a display state from its last GPS fix and last alarm. Position
 * data arrives through updatePosition, and calculateState then turns the fix time, alarm time,
 * speed and heading into one of the state constants. Only part of the record travels through a
 * Parcel: the Parcel constructor and writeToParcel handle the same 25 values in the same order, so
 * the other fields come back with their declared empty defaults. The date getters parse the stored
 * strings again on every call instead of caching Date objects.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Implements Serializable, which writes every non-static field, and Parcelable, which carries only
 * the values handled in writeToParcel.
 */
public class Movil implements Serializable, Parcelable {
    public static final String TYPE_PETGUARD = "3";

    /**
     * Used by getFechaHoraGPS; no time zone is set on the formatter, so values are read in the
     * device's default zone.
     */
    private static final String dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    /**
     * Used by getFechaHoraUltimaAlarma. SimpleDateFormat.parse(String) stops at the end of the
     * pattern, so 2020-01-02T03:04:05.678 still parses and the fraction is ignored.
     */
    private static final String dateFormat2 = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String dateRawFormat = "MM/dd/yyyy h:mm:ss aaa";


    /**
     * Milliseconds per minute. calculateState divides millisecond differences by this with
     * truncation, so a fix 119 seconds old counts as 1 minute.
     */
    private static final long ONE_MINUTE = 60 * 1000;

    /**
     * Values stored in state by calculateState.
     */
    public static final int MOVING = 0;
    public static final int STOPPED = 1;
    public static final int OLD = 2;
    public static final int WITH_ALARM = 3;
    //OBTENGO DEL PANEL
    @SerializedName("cue_clinea")
    private String linea = "";

    @SerializedName("Id")
    private String movilId = "";

    @SerializedName("RowNumber")
    private String rowNumber = "";

    @SerializedName("lin_crazonsocial")
    private String lineaCRazonSocial = "";

    @SerializedName("cue_ncuenta")
    private String numeroCuenta = "";

    @SerializedName("cue_cnombre")
    private String nombre = "";

    @SerializedName("cue_ccalle")
    private String cCalle = "";

    @SerializedName("cue_clocalidad")
    private String cLocalidad = "";

    @SerializedName("cue_cprovincia")
    private String cProvincia = "";

    @SerializedName("cue_provincia")
    private String provincia = "";

    @SerializedName("cue_ccodigopostal")
    private String cCodigoPostal = "";

    @SerializedName("cue_cimei")
    private String cimei = "";

    @SerializedName("cue_ctelefono")
    private String cTelefono = "";

    @SerializedName("cue_dfechaalta")
    private String dFechaAlta = "";

    @SerializedName("cue_idKey")
    private String idKey = "";

    @SerializedName("cue_iidCuenta")
    private String iIdCuenta = "";

    @SerializedName("cue_iLicenciasSP")
    private String iLicenciasSP = "";

    @SerializedName("cue_cConfig")
    private String cConfig = "";

    @SerializedName("cue_cCustom")
    private String cCustom = "";

    @SerializedName("cue_iEngineStatus")
    private String iEngineStatus = "";

    @SerializedName("cue_iImportancia")
    private String iImportancia = "";

    @SerializedName("cue_iTeclado")
    private String iteclado = "";

    @SerializedName("cue_cUltimaAlarmaRecibida")
    private String cUltimaAlarmaRecibida = "";

    @SerializedName("cue_dFechaUltimaAlarmaRecibida")
    private String dFechaUltimaAlarmaRecibida = "";

    @SerializedName("cue_dFechaOPN")
    private String dFechaOPN = "";

    @SerializedName("cue_dFechaCLO")
    private String dFechaCLO = "";

    @SerializedName("cue_cHoraAperturaAutomonitoreo")
    private String cHoraAperturaAutomonitoreo = "";

    @SerializedName("cue_cHoraCierreAutomonitoreo")
    private String cHoraCierreAutomonitoreo = "";

    @SerializedName("cue_ilicenciapar")
    private String ilicenciapar = "";

    @SerializedName("Situacion")
    private String situacion = "";

    //est
    @SerializedName("est_nestado")
    private String estnEstado = "";

    //sta
    @SerializedName("sta_cultimaalarma")
    private String stacUltimaAlarma = "";

    @SerializedName("sta_dfechautimaalarma")
    private String stadFechaUtimaAlarma = "";

    @SerializedName("sta_cultimaalerta")
    private String stacUltimaAlerta = "";

    /**
     * Parsed by getFechaHoraUltimaAlarma with dateFormat2; its age in minutes decides whether
     * calculateState reports WITH_ALARM.
     */
    @SerializedName("sta_dfechaultimaalerta")
    private String fechaHoraUltimaAlarma = "";

    @SerializedName("sta_dfechaultimotst")
    private String stadFechaUltimoTst = "";

    @SerializedName("sta_dfechaultimo2dotst")
    private String stadFechaUltimo2doTst = "";

    //cod
    @SerializedName("cod_cdescripcion")
    private String codcDescripcion = "";

    @SerializedName("cod_nColorLetra")
    private String codnColorLetra = "";

    @SerializedName("cod_ncolor")
    private String codnColor = "";

    @SerializedName("sta_nestado")
    private String estado = "";

    @SerializedName("act_nestado")
    private String actnEstado = "";

    @SerializedName("Id1")
    private String id1 = "";

    @SerializedName("Name")
    private String name = "";

    //desde la Cuenta
    @SerializedName("cue_iid")
    private int cuentaId;

    @SerializedName("Brand")
    private String brand = "";

    @SerializedName("Model")
    private String model = "";

    //desde el Mobstat
    @SerializedName("Year")
    private String year = "";

    @SerializedName("Domain")
    String patente = "";

    @SerializedName("Colour")
    private String colour = "";

    @SerializedName("VehicleType")
    private String vehicleType = "";

    @SerializedName("Photo")
    private String photo = "";

    @SerializedName("PhotoType")
    private String photoType = "";

    //MobDat
    @SerializedName("VehicleBrand")
    private String vehicleBrandName = "";

    @SerializedName("VehicleModel")
    private String vehicleModel = "";

    @SerializedName("OwnerTypeId")
    private String ownerTypeId = "";

    @SerializedName("OwnerId")
    private String ownerId = "";

    @SerializedName("DriverTypeId")
    private String driverTypeId = "";

    @SerializedName("driverId")
    private String driverId = "";

    @SerializedName("SIM1")
    private String sim1 = "";

    @SerializedName("CompaniaSIM1")
    private String companiaSim1 = "";

    @SerializedName("SIM2")
    private String sim2 = "";

    @SerializedName("CompaniaSIM2")
    private String companiaSim2 = "";

    @SerializedName("NroMotor")
    private String nroMotor = "";

    @SerializedName("nroChasis")
    private String nroChasis = "";


    @SerializedName("PersonaDNI")
    private String personaDNI = "";

    @SerializedName("PersonaGenero")
    private String personaGenero = "";

    @SerializedName("PersonaFechaNacimiento")
    private String personaFechaNacimiento = "";

    @SerializedName("MascotaRaza")
    private String mascotaRaza = "";

    @SerializedName("MascotaFechaNacimiento")
    private String mascotaFechaNacimiento = "";

    @SerializedName("MascotaGenero")
    private String mascotaGenero = "";

    @SerializedName("MascotaColor")
    private String mascotaColor = "";

    @SerializedName("OtroTextolibre")
    private String otroTextolibre = "";

    //MobStat
    @SerializedName("MaxSpeed")
    private String maxSpeed = "";

    @SerializedName("OdometerDate")
    private String odometerDate = "";

    @SerializedName("Odometer")
    private String odometer = "";

    @SerializedName("BrandName")
    private String vehicleBrand = "";

    @SerializedName("ModelName")
    private String modelName = "";

    //tip
    @SerializedName("tip_ccodigo")
    private String tipcCodigo = "";

    @SerializedName("tip_cdescripcion")
    private String tipoDescripcion = "";

    @SerializedName("tip_curlimagen")
    private String tipcUrlimagen = "";

    @SerializedName("tip_cservicio")
    private String tipcServicio = "";

    @SerializedName("tip_nTipo")
    private String tipnTipo = "";

    @SerializedName("tip_nCondicion")
    private String tipnCondicion = "";

    @SerializedName("tip_idKey")
    private String tipIdKey = "";


    //DESDE aqui los datos de GPS
    @SerializedName("gps_tfechahora")
    private String gpstFechaHora ="";

    @SerializedName("gps_idRec")
    private String gpsidRec ="";

    /**
     * Stored as text. getLatitud and getLongitud return "0.0" in place of null or empty.
     */
    @SerializedName("gps_rLatitud")
    private String latitud ="";

    @SerializedName("gps_rLongitud")
    private String longitud ="";

    /**
     * calculateState parses this as an int; null, empty or decimal text such as "12.5" counts as
     * speed 0.
     */
    @SerializedName("gps_iVelocidad")
    private String velocidad ="";

    @SerializedName("gps_iOdometro")
    private String gpsiOdometro ="";

    /**
     * A null, empty or non-integer heading counts as 0, and calculateState then reports a moving
     * unit as OLD.
     */
    @SerializedName("gps_iRumbo")
    private String rumbo ="";

    @SerializedName("gps_cDireccion")
    private String gpscDireccion ="";

    /**
     * Read by getRawFechaHora only when tRawfechahoraOffset is null or empty.
     */
    @SerializedName("gps_tRawfechahora")
    private String rawFechaHora ="";

    @SerializedName("gps_iNivelSenial")
    private String gpsiNivelSenial ="";

    @SerializedName("gps_iSatelites")
    private String gpsiSatelites="";

    @SerializedName("gps_iExtBattery")
    private String gpsiExtBattery ="";

    @SerializedName("gps_iid")
    private String id ="";

    @SerializedName("ageAlarma")
    private String ageAlarma ="";

    //DESDE AQUI LOS DE RECEPTOR
    @SerializedName("rec_iid")
    private String reciId ="";

    @SerializedName("rec_cdescripcion")
    private String reccDescripcion ="";

    @SerializedName("rec_cdll")
    private String reccDll ="";

    @SerializedName("rec_ntcpip")
    private String recnTcpip ="";

    @SerializedName("rec_iEsIRS")
    private String reciEsIRS ="";

    @SerializedName("rec_cConfig")
    private String reccConfig ="";

    @SerializedName("rec_iEsGPS")
    private String reciEsGPS ="";
    
    @SerializedName("ageGps")
    private String ageGps ="";

    @SerializedName("cue_iEngineStatus1")
    private String cueiEngineStatus1 ="";

    @SerializedName("gps_iVelocidad1")
    private String gpsiVelocidad1 ="";
    
    /**
     * Parsed by getFechaHoraGPS. Its age is checked against maxGpsAge before anything else in
     * calculateState, and updatePosition only replaces it with a non-empty value.
     */
    @SerializedName("gps_isofechahora")
    private String fechaHoraGPS ="";
    
    @SerializedName("gps_tfechahora1")
    private String gpstFechaHora1="";

    @SerializedName("gps_iBattery")
    private String gpsiBattery ="";
    
    @SerializedName("AA")
    private String aa ="";
    
    @SerializedName("icon")
    private String icon ="";

    //desde el panico
    @SerializedName("pan_iidcuenta")
    private String paniIdcuenta ="";

    @SerializedName("pan_ccodigo")
    private String pancCodigo ="";

    @SerializedName("pan_mubicacion")
    private String panmUbicacion ="";

    @SerializedName("pan_ccallerid1")
    private String panccallerid1 ="";

    @SerializedName("pan_ccallerid2")
    private String panccallerid2 ="";

    @SerializedName("pan_ccallerid3")
    private String panccallerid3 ="";

    @SerializedName("pan_ccallerid4")
    private String panccallerid4 ="";

    @SerializedName("pan_ccallerid5")
    private String panccallerid5 ="";

    @SerializedName("pan_nmostrar")
    private String pannMostrar ="";

    @SerializedName("pan_csender")
    private String pancSender ="";

    @SerializedName("pan_idKey")
    private String panIdKey ="";

    @SerializedName("pan_cNroSim1")
    private String pancNroSim1 ="";

    @SerializedName("pan_cCompania1")
    private String pancCompania1 ="";

    @SerializedName("pan_cNroSim2")
    private String pancNroSim2 ="";

    @SerializedName("pan_cCompania2")
    private String pancCompania2 ="";

    @SerializedName("pan_cGPRS")
    private String pancGPRS ="";

    @SerializedName("pan_iReceptor")
    private String paniReceptor ="";

    @SerializedName("pan_cRemoteIP")
    private String pancRemoteIP ="";

    @SerializedName("pan_iRemotePort")
    private String paniRemotePort ="";

    @SerializedName("pan_cConfig")
    private String pancConfig ="";

    @SerializedName("pan_rpmidKey")
    private String panRpmidKey ="";
    @SerializedName("gps_Rumbo")
    private String gpsRumbo = "";
    @SerializedName("gps_rAccuracy")
    String accuracy ="";
    /**
     * Not mapped from JSON. calculateState sets it, or a Parcel restores it. Until then it is 0,
     * the same value as MOVING.
     */
    int state;
    /**
     * When non-empty, getRawFechaHora uses this in preference to rawFechaHora.
     */
    @SerializedName("_tRawfechahoraOffset")
    String tRawfechahoraOffset ="";
    /**
     * Reads back the 25 values from writeToParcel in the same order, including the two ints. A new
     * field must go at the same position in both methods, or every later read shifts. Fields not
     * read here keep their declared initializers.
     */
    protected Movil(Parcel in) {
        id = in.readString();
        latitud = in.readString();
        longitud = in.readString();
        rumbo = in.readString();
        accuracy = in.readString();
        fechaHoraGPS = in.readString();
        rawFechaHora = in.readString();
        nombre = in.readString();
        cuentaId = in.readInt();
        estado = in.readString();
        patente = in.readString();
        velocidad = in.readString();
        fechaHoraUltimaAlarma = in.readString();
        linea = in.readString();
        numeroCuenta = in.readString();
        modelName = in.readString();
        year = in.readString();
        vehicleBrand = in.readString();
        vehicleType = in.readString();
        colour = in.readString();
        photo = in.readString();
        tipoDescripcion = in.readString();
        movilId = in.readString();
        state = in.readInt();
        tRawfechahoraOffset = in.readString();
    }

    /**
     * The Android Parcelable contract requires this to rebuild single instances and typed arrays;
     * newArray returns an array of nulls for the framework to fill.
     */
    public static final Creator<Movil> CREATOR = new Creator<Movil>() {
        @Override
        public Movil createFromParcel(Parcel in) {
            return new Movil(in);
        }

        @Override
        public Movil[] newArray(int size) {
            return new Movil[size];
        }
    };

    public String getMovilId() {
        return movilId;
    }

    public String getLinea() {
        return linea;
    }

    public String getNumeroCuenta() {
        return numeroCuenta;
    }

    public String getLatitud() {
        // Falls back to "0.0" for null or empty, so code that parses the coordinate gets 0 and no
        // exception. After the no-argument updatePosition(), both coordinates read as "0.0".
        return latitud != null && !latitud.isEmpty()?latitud:"0.0";
    }

    public String getLongitud() {
        return longitud != null && !longitud.isEmpty()?longitud:"0.0";
    }

    public String getRumbo() {
        return rumbo;
    }

    public String getAccuracy() {
        // Uses the same "0.0" fallback as the coordinates.
        return accuracy != null && !accuracy.isEmpty()?accuracy:"0.0";
    }

    /**
     * Expects milliseconds, for example 2020-01-02T03:04:05.678. A value without them, an
     * unparseable value or an empty one returns null. A null field also returns null.
     */
    public Date getFechaHoraGPS() {
        // A new formatter is made on each call because a SimpleDateFormat instance must not be
        // shared across threads without locking.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        try {
            return this.fechaHoraGPS != null ? sdf.parse(this.fechaHoraGPS) : null;
        } catch (ParseException e) {

        }
        return null;
    }

    public String getTRawfechahoraOffset() {
        return tRawfechahoraOffset;
    }

    /**
     * Parses tRawfechahoraOffset when it is present, otherwise rawFechaHora, with a month/day/year
     * 12-hour pattern such as 1/2/2020 3:04:05 PM. Unlike the other date getters, it never returns
     * null.
     */
    public Date getRawFechaHora() {
        SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US);
        Date d;
        try {

            if (tRawfechahoraOffset!=null && !tRawfechahoraOffset.equals("")) {
                d = sdf.parse(tRawfechahoraOffset);
            } else {
                // An empty or null raw value goes to sdf.parse(""), which throws ParseException,
                // so the result then comes from the catch.
                d = rawFechaHora != null && !rawFechaHora.equals("") ? sdf.parse(rawFechaHora)  : sdf.parse("");
            }

        } catch (ParseException e) {

            // Any parse failure, including the empty case, returns the time of the call in place
            // of a missing date.
            d = new Date();
        }

        return d;
    }

    public void setRawFechaHora(String rawFechaHora) {
        this.rawFechaHora = rawFechaHora;
    }

    /**
     * Returns null when the field is null, empty or unparseable, and calculateState then treats
     * the alarm age as minutes since the epoch.
     */
    public Date getFechaHoraUltimaAlarma() {
        if (fechaHoraUltimaAlarma != null && !fechaHoraUltimaAlarma.equals("")) {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat2, Locale.US);
            try {
                return sdf.parse(fechaHoraUltimaAlarma);
            } catch (ParseException e) {
            }
        }
        return null;
    }

    public String getNombre() {
        return nombre;
    }

    public String getEstado() {
        return estado;
    }

    public String getPatente() {
        return patente;
    }

    public String getVelocidad() {
        return velocidad;
    }

    public String getId() {
        return id;
    }

    /**
     * Sets speed, coordinates, heading and accuracy to empty strings. The coordinate and accuracy
     * getters then report "0.0", and calculateState reads speed 0, which gives STOPPED when the
     * fix is fresh and no alarm is recent.
     */
    public void updatePosition() {
        updatePosition("", "", "", "","");
    }
    /**
     * Overwrites the five position fields exactly as given, nulls included, and leaves the
     * timestamps and state unchanged.
     */
    public void updatePosition(String velocidad, String latitud, String longitud, String rumbo, String accuracy) {
        this.velocidad = velocidad;
        this.latitud = latitud;
        this.longitud = longitud;
        this.rumbo = rumbo;
        this.accuracy = accuracy;
    }

    /**
     * Copies a fetched fix and turns null values into empty strings. Each timestamp is replaced
     * only when the incoming one is non-empty, so an update without a time keeps the previous
     * time. state is not recomputed here, so call calculateState afterwards for getState to
     * reflect the new data.
     */
    public void updatePosition(AwccPosicionGPS t) {
        velocidad = t.getVelocidad() == null ? "" : t.getVelocidad();
        latitud = t.getLatitud() == null ? "" : t.getLatitud();
        longitud = t.getLongitud() == null ? "" : t.getLongitud();
        rumbo = t.getRumbo() == null ? "" : t.getRumbo();
        accuracy = t.getAccuracy() == null ? "" : t.getAccuracy();

        if (!t.getFechaHoraGPS().equals(""))
            fechaHoraGPS = t.getFechaHoraGPS();

        if (!t.getFechaHoraUltimaAlarma().equals(""))
            fechaHoraUltimaAlarma = t.getFechaHoraUltimaAlarma();
        Log.d("Movil", getNombre()
                + " - lat: " + getLatitud()
                + " - lon: " + getLongitud()
                + " - "
                + " - vel:" + getVelocidad()
                + " - rmb " + getRumbo()
                + " - state: " + state);
    }

    public int getState() {
        return state;
    }

    /**
     * Converts both ages to whole minutes and picks a state. Example with maxGpsAge 10 and
     * maxAlarmAge 5: a fix 3 minutes old, an alarm 30 minutes old, speed "40" and heading "90"
     * give MOVING. The same with speed "0" gives STOPPED. An alarm 2 minutes old gives WITH_ALARM.
     * A fix 11 minutes old gives OLD whatever the rest is.
     */
    public void calculateState(int maxGpsAge, int maxAlarmAge) {
        long ageGps = 0;
        long ageAlarm = 0;

        int velocidad = 0, rumbo = 0;
        Date current = new Date();
        long now = current.getTime();

        if (this.getFechaHoraUltimaAlarma() != null) {
            ageAlarm = (now - this.getFechaHoraUltimaAlarma().getTime()) / ONE_MINUTE;
        } else {
            ageAlarm = now/ONE_MINUTE;
        }

        if (this.getFechaHoraGPS() != null) {
            // A timestamp in the future gives a negative age, which counts as fresh.
            ageGps = (now - this.getFechaHoraGPS().getTime()) / ONE_MINUTE;
        } else {
            // A missing or unparseable fix time also becomes minutes since the epoch, which
            // exceeds any maxGpsAge below that count, so the unit is OLD.
            ageGps = now/ONE_MINUTE;
        }

        try {
            // Integer.parseInt throws on null, empty or decimal text, and the empty catch leaves
            // speed at 0.
            velocidad = Integer.parseInt(this.getVelocidad());
        } catch (Exception e) {

        }

        try {
            // A heading that fails to parse stays 0, which makes a moving unit OLD below.
            rumbo = Integer.parseInt(this.getRumbo());
        } catch (Exception e) {

        }

        // A stale GPS fix takes precedence. If the fix is fresh but the last alarm is younger than
        // maxAlarmAge, the state is WITH_ALARM. Moving with heading 0 or a negative heading is
        // treated as OLD.
        if (ageGps > maxGpsAge) {
            state = OLD;
        } else if (ageAlarm >= maxAlarmAge) {
            if (velocidad == 0) {
                state = STOPPED;
            } else if (rumbo > 0) {
                state = MOVING;
            } else {
                state = OLD;
            }
        } else {
            state = WITH_ALARM;
        }

        Log.d("Movil", getNombre()
                + " - ageGPS: " + ageGps
                + " - ageAlarm: " + ageAlarm
                + " - " + maxGpsAge
                + " - lifeTime: " + maxAlarmAge
                + " - vel:" + this.getVelocidad()
                + " - rmb " + this.getRumbo()
                + " - state: " + state
                + " - lat: " + this.getLatitud()
                + " - lon: " + this.getLongitud());

    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getVehicleBrand() {
        return vehicleBrand;
    }

    public void setVehicleBrand(String vehicleBrand) {
        this.vehicleBrand = vehicleBrand;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    /**
     * Replaces a null photo with an empty string in the field itself as well as in the return
     * value.
     */
    public String getPhoto() {
        if (photo == null) {
            photo = "";
        }
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getTipoDescripcion() {
        return tipoDescripcion;
    }

    public void setTipoDescripcion(String tipoDescripcion) {
        this.tipoDescripcion = tipoDescripcion;
    }

    public int getCuentaId() {
        return cuentaId;
    }
    public void setCuentaId(int id){
        this.cuentaId = id;
    }

    /**
     * Returns 0 because the parceled values contain no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the same 25 values in the order the Parcel constructor reads them. The order and the
     * int or String kind of each entry must stay matched on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(latitud);
        dest.writeString(longitud);
        dest.writeString(rumbo);
        dest.writeString(accuracy);
        dest.writeString(fechaHoraGPS);
        dest.writeString(rawFechaHora);
        dest.writeString(nombre);
        dest.writeInt(cuentaId);
        dest.writeString(estado);
        dest.writeString(patente);
        dest.writeString(velocidad);
        dest.writeString(fechaHoraUltimaAlarma);
        dest.writeString(linea);
        dest.writeString(numeroCuenta);
        dest.writeString(modelName);
        dest.writeString(year);
        dest.writeString(vehicleBrand);
        dest.writeString(vehicleType);
        dest.writeString(colour);
        dest.writeString(photo);
        dest.writeString(tipoDescripcion);
        dest.writeString(movilId);
        dest.writeInt(state);
        dest.writeString(tRawfechahoraOffset);
    }
    /**
     * Builds a two-key JSON object by string concatenation; for example, movilId 12 and an empty
     * photo give {"Id": "12","Photo": ""}. The photo field is read directly, so a null photo
     * appears as the text null inside the quotes.
     */
    public String getJsonLinkWithMovil(){
        return "{"
                + "\"Id\": \"" + movilId + "\","
                + "\"Photo\": \"" + photo + "\""
                + "}";
    }

    public String getTipnTipo() {
        return tipnTipo;
    }
}
