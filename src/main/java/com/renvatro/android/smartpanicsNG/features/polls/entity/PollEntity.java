/*
 * Holds one poll record, filled by Gson from the JSON keys named in the SerializedName annotations
 * and passed between Android components as a Parcelable. All six fields are plain strings. The
 * parcel constructor reads them back in the same order writeToParcel writes them. Only the
 * registration date has a converting getter, which parses the stored text into a Date.
 */
package com.renvatro.android.smartpanicsNG.features.polls.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PollEntity implements Parcelable {

    /**
     * Rebuilds instances for the Android parcel machinery through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<PollEntity> CREATOR = new Parcelable.Creator<PollEntity>() {
        @NonNull
        @Override
        public PollEntity createFromParcel(Parcel source) {
            return new PollEntity(source);
        }

        @NonNull
        @Override
        public PollEntity[] newArray(int size) {
            return new PollEntity[size];
        }
    };

    /**
     * Status codes are compared as strings against the state field; PollsEntity counts the entries
     * equal to STATUS_NEW.
     */
    public static final String STATUS_NEW = "0";
    public static final String STATUS_STARTED = "1";
    public static final String STATUS_DONE = "2";

    @SerializedName("enr_idkey")
    private String enrIdKey;
    @SerializedName("enr_encidkey")
    private String enrEncIdKey;
    @SerializedName("enr_encname")
    private String enrEncName;
    @SerializedName("enr_fechaAlta")
    private String enrFechaAlta;
    @SerializedName("enc_descripcion")
    private String enrDescripcion;
    @SerializedName("enr_estado")
    private String enrEstado;

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so adding, removing or
     * reordering a field in only one of the two places shifts every later value.
     */
    protected PollEntity(Parcel in) {
        enrIdKey = in.readString();
        enrEncIdKey = in.readString();
        enrEncName = in.readString();
        enrFechaAlta = in.readString();
        enrDescripcion = in.readString();
        enrEstado = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(this.enrIdKey);
        dest.writeString(this.enrEncIdKey);
        dest.writeString(this.enrEncName);
        dest.writeString(this.enrFechaAlta);
        dest.writeString(this.enrDescripcion);
        dest.writeString(this.enrEstado);
    }

    /**
     * Parses the stored text with a US-locale pattern of month/day/year, a 12-hour clock and an
     * AM/PM marker. A null field yields the current time. Text that fails to parse also yields the
     * current time, because the Date made before the try is kept when parse throws. A new Date is
     * built on every call.
     */
    public Date getEnrFechaAlta() {
        SimpleDateFormat dateInputFormat = new SimpleDateFormat("M/d/yyyy hh:mm:ss a", Locale.US);
        Date date = new Date();

        try {
            if (enrFechaAlta != null) {
                date = dateInputFormat.parse(enrFechaAlta);
            } else {
                Calendar calendar = Calendar.getInstance();
                date = calendar.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public String getEnrIdKey() {
        return enrIdKey;
    }

    public void setEnrIdKey(String enrIdKey) {
        this.enrIdKey = enrIdKey;
    }

    public String getEnrEncIdKey() {
        return enrEncIdKey;
    }

    public void setEnrEncIdKey(String enrEncIdKey) {
        this.enrEncIdKey = enrEncIdKey;
    }

    public String getEnrEncName() {
        return enrEncName;
    }

    public void setEnrEncName(String enrEncName) {
        this.enrEncName = enrEncName;
    }

    public void setEnrFechaAlta(String enrFechaAlta) {
        this.enrFechaAlta = enrFechaAlta;
    }

    public String getEnrDescripcion() {
        return enrDescripcion;
    }

    public void setEnrDescripcion(String enrDescripcion) {
        this.enrDescripcion = enrDescripcion;
    }

    public String getEnrEstado() {
        return enrEstado;
    }

    public void setEnrEstado(String enrEstado) {
        this.enrEstado = enrEstado;
    }
}
