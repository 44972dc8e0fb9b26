/*
 * Holds one contact entry of an account: an id, a name and eighteen tel_ fields, all kept as
 * strings. parseJson fills them by hand from a JSON object, and Gson can fill them through the
 * SerializedName keys, which match the same JSON names. The class is Parcelable so an instance can
 * be passed between Android components, and the Parcel constructor must read the twenty strings in
 * exactly the order writeToParcel writes them. The json field holds the raw text from parseJson
 * and is not written to the parcel, so it is null in an unparcelled copy.
 */
package com.renvatro.android.smartpanicsNG.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestServiceContact implements Parcelable {

    /**
     * Gson reads the upper-case Id key into this lower-case field.
     */
    @SerializedName("Id")
    private String id;

    @SerializedName("Name")
    private String Name;

    /**
     * Each tel_ field carries the JSON key of the same name, so Gson and parseJson read the same
     * keys.
     */
    @SerializedName("tel_cclave")
    private String tel_cclave;

    @SerializedName("tel_ccountrycode")
    private String tel_ccountrycode;

    @SerializedName("tel_cinternacional")
    private String tel_cinternacional;

    @SerializedName("tel_clista")
    private String tel_clista;

    @SerializedName("tel_cnombre")
    private String tel_cnombre;

    @SerializedName("tel_cobservacion")
    private String tel_cobservacion;

    @SerializedName("tel_cpermiso")
    private String tel_cpermiso;

    @SerializedName("tel_cpostdigito")
    private String tel_cpostdigito;

    @SerializedName("tel_cpredigito")
    private String tel_cpredigito;

    @SerializedName("tel_ctelefono")
    private String tel_ctelefono;

    /**
     * tel_iid through tel_ntr arrive as numbers in parseJson's input but are held as text here.
     */
    @SerializedName("tel_iid")
    private String tel_iid;

    @SerializedName("tel_iidcuenta")
    private String tel_iidcuenta;

    @SerializedName("tel_iismobile")
    private String tel_iismobile;

    @SerializedName("tel_ndiscado")
    private String tel_ndiscado;

    @SerializedName("tel_norden")
    private String tel_norden;

    @SerializedName("tel_nsms")
    private String tel_nsms;

    @SerializedName("tel_nsp")
    private String tel_nsp;

    @SerializedName("tel_ntr")
    private String tel_ntr;

    /**
     * Without SerializedName, Gson would look for a key named json; parseJson sets it from the
     * input text.
     */
    private String json;

    public RequestServiceContact() {
    }

    /**
     * Reads the same twenty strings, in the same order, that writeToParcel writes. Adding or
     * moving a field in one place without the other shifts every later value into the wrong field.
     */
    protected RequestServiceContact(Parcel in) {
        id = in.readString();
        Name = in.readString();
        tel_cclave = in.readString();
        tel_ccountrycode = in.readString();
        tel_cinternacional = in.readString();
        tel_clista = in.readString();
        tel_cnombre = in.readString();
        tel_cobservacion = in.readString();
        tel_cpermiso = in.readString();
        tel_cpostdigito = in.readString();
        tel_cpredigito = in.readString();
        tel_ctelefono = in.readString();
        tel_iid = in.readString();
        tel_iidcuenta = in.readString();
        tel_iismobile = in.readString();
        tel_ndiscado = in.readString();
        tel_norden = in.readString();
        tel_nsms = in.readString();
        tel_nsp = in.readString();
        tel_ntr = in.readString();
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild instances from a Parcel;
     * newArray only allocates an array of null slots.
     */
    public static final Creator<RequestServiceContact> CREATOR = new Creator<RequestServiceContact>() {
        @Override
        public RequestServiceContact createFromParcel(Parcel in) {
            return new RequestServiceContact(in);
        }

        @Override
        public RequestServiceContact[] newArray(int size) {
            return new RequestServiceContact[size];
        }
    };

    /**
     * Stores the raw text first, so json changes even when parsing fails. Id and the eight numeric
     * tel_ fields are read with getLong and kept as decimal text: 42 becomes "42" and 42.9 is
     * truncated to "42", while a value that cannot be read as a number throws. Only Name is
     * optional, defaulting to empty; any other missing key prints the stack trace and returns
     * false. Fields set before that key keep their new values.
     */
    public boolean parseJson(JSONObject jsonObject){
        json = jsonObject.toString();
        try{
            id = String.valueOf(jsonObject.getLong("Id"));
            Name = jsonObject.optString("Name","");
            // The tel_ text fields use getString, which in org.json also turns a number into its
            // text form.
            tel_cclave = jsonObject.getString("tel_cclave");
            tel_ccountrycode = jsonObject.getString("tel_ccountrycode");
            tel_cinternacional = jsonObject.getString("tel_cinternacional");
            tel_clista = jsonObject.getString("tel_clista");
            tel_cnombre = jsonObject.getString("tel_cnombre");
            tel_cobservacion = jsonObject.getString("tel_cobservacion");
            tel_cpermiso = jsonObject.getString("tel_cpermiso");
            tel_cpostdigito = jsonObject.getString("tel_cpostdigito");
            tel_cpredigito = jsonObject.getString("tel_cpredigito");
            tel_ctelefono = jsonObject.getString("tel_ctelefono");
            tel_iid = String.valueOf(jsonObject.getLong("tel_iid"));
            tel_iidcuenta = String.valueOf(jsonObject.getLong("tel_iidcuenta"));
            tel_iismobile = String.valueOf(jsonObject.getLong("tel_iismobile"));
            tel_ndiscado = String.valueOf(jsonObject.getLong("tel_ndiscado"));
            tel_norden = String.valueOf(jsonObject.getLong("tel_norden"));
            tel_nsms = String.valueOf(jsonObject.getLong("tel_nsms"));
            tel_nsp = String.valueOf(jsonObject.getLong("tel_nsp"));
            tel_ntr = String.valueOf(jsonObject.getLong("tel_ntr"));
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Holds decimal text when set by parseJson, or whatever string a setter, Gson or a parcel
     * supplied.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getTel_cclave() {
        return tel_cclave;
    }

    public void setTel_cclave(String tel_cclave) {
        this.tel_cclave = tel_cclave;
    }

    public String getTel_ccountrycode() {
        return tel_ccountrycode;
    }

    public void setTel_ccountrycode(String tel_ccountrycode) {
        this.tel_ccountrycode = tel_ccountrycode;
    }

    public String getTel_cinternacional() {
        return tel_cinternacional;
    }

    public void setTel_cinternacional(String tel_cinternacional) {
        this.tel_cinternacional = tel_cinternacional;
    }

    public String getTel_clista() {
        return tel_clista;
    }

    public void setTel_clista(String tel_clista) {
        this.tel_clista = tel_clista;
    }

    public String getTel_cnombre() {
        return tel_cnombre;
    }

    public void setTel_cnombre(String tel_cnombre) {
        this.tel_cnombre = tel_cnombre;
    }

    public String getTel_cobservacion() {
        return tel_cobservacion;
    }

    public void setTel_cobservacion(String tel_cobservacion) {
        this.tel_cobservacion = tel_cobservacion;
    }

    public String getTel_cpermiso() {
        return tel_cpermiso;
    }

    public void setTel_cpermiso(String tel_cpermiso) {
        this.tel_cpermiso = tel_cpermiso;
    }

    public String getTel_cpostdigito() {
        return tel_cpostdigito;
    }

    public void setTel_cpostdigito(String tel_cpostdigito) {
        this.tel_cpostdigito = tel_cpostdigito;
    }

    public String getTel_cpredigito() {
        return tel_cpredigito;
    }

    public void setTel_cpredigito(String tel_cpredigito) {
        this.tel_cpredigito = tel_cpredigito;
    }

    public String getTel_ctelefono() {
        return tel_ctelefono;
    }

    public void setTel_ctelefono(String tel_ctelefono) {
        this.tel_ctelefono = tel_ctelefono;
    }

    public String getTel_iid() {
        return tel_iid;
    }

    public void setTel_iid(String tel_iid) {
        this.tel_iid = tel_iid;
    }

    public String getTel_iidcuenta() {
        return tel_iidcuenta;
    }

    public void setTel_iidcuenta(String tel_iidcuenta) {
        this.tel_iidcuenta = tel_iidcuenta;
    }

    public String getTel_iismobile() {
        return tel_iismobile;
    }

    public void setTel_iismobile(String tel_iismobile) {
        this.tel_iismobile = tel_iismobile;
    }

    public String getTel_ndiscado() {
        return tel_ndiscado;
    }

    public void setTel_ndiscado(String tel_ndiscado) {
        this.tel_ndiscado = tel_ndiscado;
    }

    public String getTel_norden() {
        return tel_norden;
    }

    public void setTel_norden(String tel_norden) {
        this.tel_norden = tel_norden;
    }

    public String getTel_nsms() {
        return tel_nsms;
    }

    public void setTel_nsms(String tel_nsms) {
        this.tel_nsms = tel_nsms;
    }

    public String getTel_nsp() {
        return tel_nsp;
    }

    public void setTel_nsp(String tel_nsp) {
        this.tel_nsp = tel_nsp;
    }

    public String getTel_ntr() {
        return tel_ntr;
    }

    public void setTel_ntr(String tel_ntr) {
        this.tel_ntr = tel_ntr;
    }

    /**
     * The names the account contact list reads; they return the tel_ fields above.
     */
    public String getNombre() {
        return tel_cnombre;
    }

    public String getOrden() {
        return tel_norden;
    }

    public String getTelefono() {
        return tel_ctelefono;
    }

    public String getLista() {
        return tel_clista;
    }

    @Override
    public String toString() {
        // Gives the contact name without leading or trailing spaces, for example " Home " becomes
        // "Home".
        return  tel_cnombre.trim();
    }

    /**
     * 0 means the parcel carries no file descriptors; every field written is plain text.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes twenty strings in the order the Parcel constructor reads them back; a null field is
     * written as null and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(Name);
        dest.writeString(tel_cclave);
        dest.writeString(tel_ccountrycode);
        dest.writeString(tel_cinternacional);
        dest.writeString(tel_clista);
        dest.writeString(tel_cnombre);
        dest.writeString(tel_cobservacion);
        dest.writeString(tel_cpermiso);
        dest.writeString(tel_cpostdigito);
        dest.writeString(tel_cpredigito);
        dest.writeString(tel_ctelefono);
        dest.writeString(tel_iid);
        dest.writeString(tel_iidcuenta);
        dest.writeString(tel_iismobile);
        dest.writeString(tel_ndiscado);
        dest.writeString(tel_norden);
        dest.writeString(tel_nsms);
        dest.writeString(tel_nsp);
        dest.writeString(tel_ntr);
    }
}
