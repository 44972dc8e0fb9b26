/*
 * Wraps one poll list response: a success flag, a total and the rows, each row turned into a
 * PollEntity by Gson. It travels as a Parcelable, with the flag as one byte, the total as an int
 * and the rows as a typed list rebuilt through PollEntity.CREATOR, and it counts the rows still in
 * the new state.
 */
package com.renvatro.android.smartpanicsNG.features.polls.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PollsEntity implements Parcelable {

    public static final Parcelable.Creator<PollsEntity> CREATOR = new Parcelable.Creator<PollsEntity>() {
        @NonNull
        @Override
        public PollsEntity createFromParcel(Parcel source) {
            return new PollsEntity(source);
        }

        @NonNull
        @Override
        public PollsEntity[] newArray(int size) {
            return new PollsEntity[size];
        }
    };

    @SerializedName("success")
    private boolean success;
    @SerializedName("total")
    private int total;
    @SerializedName("rows")
    private ArrayList<PollEntity> polls;

    protected PollsEntity(Parcel in) {
        // The flag is written as 1 or 0 by writeByte, and any non-zero byte reads back as true.
        this.success = in.readByte() != 0;
        this.total = in.readInt();
        this.polls = in.createTypedArrayList(PollEntity.CREATOR);
    }

    /**
     * Counts the rows whose state equals PollEntity.STATUS_NEW and returns 0 when the list is
     * null, so rows with states "0", "2" and "0" give 2. Each row's state is the receiver of
     * equals, so every row in the list needs a non-null state.
     */
    public int getEncuestasPendientes() {
        int count = 0;
        if (polls != null) {
            for (PollEntity poll : polls) {
                if (poll.getEnrEstado().equals(PollEntity.STATUS_NEW)) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeInt(this.total);
        dest.writeTypedList(this.polls);
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<PollEntity> getPolls() {
        return polls;
    }

    public void setPolls(ArrayList<PollEntity> polls) {
        this.polls = polls;
    }
}
