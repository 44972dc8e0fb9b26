/*
 * Holds one service-type record as plain strings. Gson can fill it through the SerializedName
 * keys, or parseJson can fill it from an org.json object. It moves between Android components as a
 * Parcelable: writeToParcel and the Parcel constructor carry the nine mapped fields in one fixed
 * order. The json text is kept only by parseJson and is not part of the parcel. toString gives the
 * trimmed description.
 */
package com.renvatro.android.smartpanicsNG.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestServiceService implements Parcelable {

    @SerializedName("RowNumber")
    private String RowNumber;
    @SerializedName("Id")
    private String id;
    @SerializedName("tip_ccodigo")
    private String tip_ccodigo;
    @SerializedName("tip_cdescripcion")
    private String tip_cdescripcion;
    @SerializedName("tip_yvalor")
    private String tip_yvalor;
    @SerializedName("tip_ndias")
    private String tip_ndias;
    @SerializedName("tip_nvto")
    private String tip_nvto;
    @SerializedName("tip_idKey")
    private String tip_idKey;
    @SerializedName("tip_ntipo")
    private String tip_ntipo;
    /**
     * Text of the object last passed to parseJson. It is not written to the parcel, so an instance
     * rebuilt from a parcel has it null.
     */
    private String json;

    public RequestServiceService() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or moving a field
     * needs the same change on both sides, or values shift into the wrong fields.
     */
    protected RequestServiceService(Parcel in) {
        RowNumber = in.readString();
        id = in.readString();
        tip_ccodigo = in.readString();
        tip_cdescripcion = in.readString();
        tip_yvalor = in.readString();
        tip_ndias = in.readString();
        tip_nvto = in.readString();
        tip_idKey = in.readString();
        tip_ntipo = in.readString();
    }

    /**
     * Parcelable needs this so the platform can rebuild single instances and arrays from a parcel.
     */
    public static final Creator<RequestServiceService> CREATOR = new Creator<RequestServiceService>() {
        @Override
        public RequestServiceService createFromParcel(Parcel in) {
            return new RequestServiceService(in);
        }

        @Override
        public RequestServiceService[] newArray(int size) {
            return new RequestServiceService[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(RowNumber);
        parcel.writeString(id);
        parcel.writeString(tip_ccodigo);
        parcel.writeString(tip_cdescripcion);
        parcel.writeString(tip_yvalor);
        parcel.writeString(tip_ndias);
        parcel.writeString(tip_nvto);
        parcel.writeString(tip_idKey);
        parcel.writeString(tip_ntipo);
    }

    /**
     * Fills the fields from jo and returns true. It returns false when a required key is missing
     * or cannot be converted, and fields assigned before the failing key keep their new values.
     * Only tip_ccodigo is optional, and it defaults to empty text.
     */
    public boolean parseJson(JSONObject jo) {

        this.json = jo.toString();

        try {

            this.RowNumber = jo.getString("RowNumber");
            // getLong accepts a number or a numeric string, so an Id of 42 is stored as "42".
            this.id = String.valueOf(jo.getLong("Id"));
            this.tip_ccodigo = jo.optString("tip_ccodigo", "");
            this.tip_cdescripcion = jo.getString("tip_cdescripcion");
            this.tip_yvalor = jo.getString("tip_yvalor");
            this.tip_ndias = jo.getString("tip_ndias");
            this.tip_nvto = jo.getString("tip_nvto");
            this.tip_idKey = jo.getString("tip_idKey");
            this.tip_ntipo = jo.getString("tip_ntipo");

            return true;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public String getRowNumber() {
        return RowNumber;
    }

    public void setRowNumber(String rowNumber) {
        RowNumber = rowNumber;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTip_ccodigo() {
        return tip_ccodigo;
    }

    public void setTip_ccodigo(String tip_ccodigo) {
        this.tip_ccodigo = tip_ccodigo;
    }

    public String getTip_cdescripcion() {
        return tip_cdescripcion;
    }

    public void setTip_cdescripcion(String tip_cdescripcion) {
        this.tip_cdescripcion = tip_cdescripcion;
    }

    public String getTip_yvalor() {
        return tip_yvalor;
    }

    public void setTip_yvalor(String tip_yvalor) {
        this.tip_yvalor = tip_yvalor;
    }

    public String getTip_ndias() {
        return tip_ndias;
    }

    public void setTip_ndias(String tip_ndias) {
        this.tip_ndias = tip_ndias;
    }

    public String getTip_nvto() {
        return tip_nvto;
    }

    public void setTip_nvto(String tip_nvto) {
        this.tip_nvto = tip_nvto;
    }

    public String getTip_idKey() {
        return tip_idKey;
    }

    public void setTip_idKey(String tip_idKey) {
        this.tip_idKey = tip_idKey;
    }

    public String getTip_ntipo() {
        return tip_ntipo;
    }

    public void setTip_ntipo(String tip_ntipo) {
        this.tip_ntipo = tip_ntipo;
    }

    /**
     * Expects tip_cdescripcion to be set, by parseJson or its setter. Surrounding spaces are
     * dropped, so " Gas " shows as "Gas".
     */
    @Override
    public String toString() {
        return tip_cdescripcion.trim();
    }
}
