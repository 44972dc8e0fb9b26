/*
 * Maps a list response read from JSON by Gson: a success flag, a total count and the rows as Movil
 * objects. It is carried between Android components as a Parcelable.
 */
package com.renvatro.android.smartpanicsNG.features.tvehicles.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;

import java.util.ArrayList;

public class MovilesEntity implements Parcelable {

    @SerializedName("success")
    private boolean success;
    @SerializedName("total")
    private int total;
    @SerializedName("rows")
    private ArrayList<Movil> rows;

    public boolean isSuccess() {
        return success;
    }

    public int getTotal() {
        return total;
    }

    public ArrayList<Movil> getRows() {
        return rows;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // success travels as one byte, 1 or 0, and the constructor reads any nonzero byte as true;
        // the three values must be read back in this same order.
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeInt(this.total);
        // writeTypedList writes the list length before the items, or -1 for a null list, and
        // createTypedArrayList in the constructor reads that back through Movil.CREATOR.
        dest.writeTypedList(this.rows);
    }

    protected MovilesEntity(Parcel in) {
        this.success = in.readByte() != 0;
        this.total = in.readInt();
        this.rows = in.createTypedArrayList(Movil.CREATOR);
    }

    public static final Parcelable.Creator<MovilesEntity> CREATOR = new Parcelable.Creator<MovilesEntity>() {
        @Override
        public MovilesEntity createFromParcel(Parcel source) {
            return new MovilesEntity(source);
        }

        @Override
        public MovilesEntity[] newArray(int size) {
            return new MovilesEntity[size];
        }
    };
}
