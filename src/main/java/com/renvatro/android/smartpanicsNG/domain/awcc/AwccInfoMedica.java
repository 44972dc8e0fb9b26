/*
 * Gson-mapped medical profile with text fields and Integer flags, also Parcelable so it can pass
 * between Android components. The Parcel constructor and writeToParcel both handle six strings and
 * then five ints in the same order, so the two must change together. The birth date stays as the
 * raw "/Date(...)/" string, and getFecha converts it on demand.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class AwccInfoMedica implements Parcelable {

    @SerializedName("mnf_casociado")
    String asociado;

    @SerializedName("mnf_cprotegido")
    String protegido;

    @SerializedName("mnf_tobservaciones")
    String observaciones;

    @SerializedName("mnf_dfechanacimiento")
    String fechaNac;

    @SerializedName("mnf_cdoctor")
    String doctor;

    @SerializedName("mnf_cobrasocial")
    String obraSocial;

    @SerializedName("mnf_nambulancia")
    Integer ambulancia;

    @SerializedName("mnf_ndiscapacitado")
    Integer discapacitado;

    @SerializedName("mnf_nedad")
    Integer edad;

    @SerializedName("mnf_nvivesolo")
    Integer viveSolo;

    @SerializedName("mnf_nsexo")
    Integer genero;

    /**
     * Reads the signed milliseconds out of a "/Date(ms)/" string with an optional sign offset,
     * for example "/Date(946684800000-0300)/" gives 946684800000 and "/Date(-31536000000-0300)/"
     * (before 1970) gives -31536000000. The offset is dropped. Returns null on any failure.
     */
    public Date getFecha() {
        try {
            // Strips the wrapper, so "/Date(946684800000+0100)/" becomes "946684800000+0100".
            String dateString = fechaNac.replace("/Date(", "").replace(")/", "");
            // Only a '-' after a digit starts the offset, so a leading minus sign stays.
            String[] dateParts = dateString.split("(?<=\\d)-");
            // With no minus-sign offset, the text is split on '+' instead, so "946684800000+0100"
            // gives "946684800000" and "0100"; text with no offset gives one part either way.
            if (dateParts.length == 1) {
                dateParts = dateString.split("\\+");

            }
            long startDate = Long.parseLong(dateParts[0]);
            return new Date(startDate);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads in the order writeToParcel writes; the Integer fields are read as int, so after a
     * round trip they are never null.
     */
    public AwccInfoMedica(Parcel in) {
        asociado = in.readString();
        protegido = in.readString();
        observaciones = in.readString();
        fechaNac = in.readString();
        doctor = in.readString();
        obraSocial = in.readString();
        ambulancia = in.readInt();
        discapacitado = in.readInt();
        edad = in.readInt();
        viveSolo = in.readInt();
        genero = in.readInt();
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate typed arrays of them.
     */
    public static Creator<AwccInfoMedica> CREATOR = new Creator<AwccInfoMedica>() {
        @Override
        public AwccInfoMedica createFromParcel(Parcel in) {
            return new AwccInfoMedica(in);
        }

        @Override
        public AwccInfoMedica[] newArray(int size) {
            return new AwccInfoMedica[size];
        }
    };

    public String getAsociado() {
        return asociado;
    }

    public String getProtegido() {
        return protegido;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public String getFechaNac() {
        return fechaNac;
    }

    public String getDoctor() {
        return doctor;
    }

    public String getObraSocial() {
        return obraSocial;
    }

    public Integer getAmbulancia() {
        return ambulancia;
    }

    public Integer getDiscapacitado() {
        return discapacitado;
    }

    public Integer getEdad() {
        return edad;
    }

    public Integer getViveSolo() {
        return viveSolo;
    }

    public Integer getGenero() {
        return genero;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(asociado);
        parcel.writeString(protegido);
        parcel.writeString(observaciones);
        parcel.writeString(fechaNac);
        parcel.writeString(doctor);
        parcel.writeString(obraSocial);
        // Each Integer is unboxed into an int here, in the same position the constructor reads it
        // back.
        parcel.writeInt(ambulancia);
        parcel.writeInt(discapacitado);
        parcel.writeInt(edad);
        parcel.writeInt(viveSolo);
        parcel.writeInt(genero);
    }
}
