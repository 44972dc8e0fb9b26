/*
 * Holds one record as fifty string fields and moves it between three forms: an org.json
 * JSONObject, Gson mapping through the SerializedName keys, and an Android Parcel. parseJson fills
 * every field from a JSONObject and keeps that object's text in json. The Parcel constructor and
 * writeToParcel copy the same fifty fields in one fixed order, and CREATOR is the entry point
 * Android uses to rebuild an instance from a parcel. The json text is not written to the parcel.
 * Getters and setters read or replace a single field with no checks or conversion.
 */
package com.renvatro.android.smartpanicsNG.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is a String, even Id, which parseJson reads as a number and stores as decimal text,
 * so any numeric handling of these values is left to callers.
 */
public class RequestServiceServiceResponse implements Parcelable {

    /**
     * Each SerializedName key is spelled exactly like its field and like the key parseJson reads,
     * so Gson and parseJson fill the same field from the same JSON member; renaming a key in one
     * place but not the others makes the two paths disagree.
     */
    @SerializedName("Id")
    private String Id;
    @SerializedName("Name")
    private String Name;
    @SerializedName("stc_iid_cuenta")
    private String stc_iid_cuenta;
    @SerializedName("stc_inumero")
    private String stc_inumero;
    @SerializedName("stc_ctipo_servicio")
    private String stc_ctipo_servicio;
    @SerializedName("stc_mobservaciones")
    private String stc_mobservaciones;
    @SerializedName("stc_dfecha_desde_1")
    private String stc_dfecha_desde_1;
    @SerializedName("stc_dfecha_hasta_1")
    private String stc_dfecha_hasta_1;
    @SerializedName("stc_dfecha_desde_2")
    private String stc_dfecha_desde_2;
    @SerializedName("stc_dfecha_hasta_2")
    private String stc_dfecha_hasta_2;
    @SerializedName("stc_dfecha_desde_3")
    private String stc_dfecha_desde_3;
    @SerializedName("stc_dfecha_hasta_3")
    private String stc_dfecha_hasta_3;
    @SerializedName("stc_dfecha_cierre")
    private String stc_dfecha_cierre;
    @SerializedName("stc_ccontacto")
    private String stc_ccontacto;
    @SerializedName("stc_nestado")
    private String stc_nestado;
    /**
     * The five numbered stc_ctecnico fields are separate members, not an array; each is declared,
     * parcelled, parsed and exposed on its own, so adding another means touching the field list,
     * both parcel methods, parseJson and a new getter and setter.
     */
    @SerializedName("stc_ctecnico_1")
    private String stc_ctecnico_1;
    @SerializedName("stc_ctecnico_2")
    private String stc_ctecnico_2;
    @SerializedName("stc_ctecnico_3")
    private String stc_ctecnico_3;
    @SerializedName("stc_ctecnico_4")
    private String stc_ctecnico_4;
    @SerializedName("stc_ctecnico_5")
    private String stc_ctecnico_5;
    /**
     * JSON keys are case-sensitive, so the capital V in this key must match the incoming member
     * exactly, both here and in parseJson.
     */
    @SerializedName("stc_yValor")
    private String stc_yValor;
    /**
     * The numbered stc_nreclamo and stc_creclamo fields come in pairs that are kept adjacent in
     * every list in this class, including the parcel order, which is what the read and write
     * methods rely on.
     */
    @SerializedName("stc_nreclamo_1")
    private String stc_nreclamo_1;
    @SerializedName("stc_creclamo_1")
    private String stc_creclamo_1;
    @SerializedName("stc_nreclamo_2")
    private String stc_nreclamo_2;
    @SerializedName("stc_creclamo_2")
    private String stc_creclamo_2;
    @SerializedName("stc_nreclamo_3")
    private String stc_nreclamo_3;
    @SerializedName("stc_creclamo_3")
    private String stc_creclamo_3;
    @SerializedName("stc_nreclamo_4")
    private String stc_nreclamo_4;
    @SerializedName("stc_creclamo_4")
    private String stc_creclamo_4;
    @SerializedName("stc_nreclamo_5")
    private String stc_nreclamo_5;
    @SerializedName("stc_creclamo_5")
    private String stc_creclamo_5;
    @SerializedName("stc_cmovil_1")
    private String stc_cmovil_1;
    @SerializedName("stc_cmovil_2")
    private String stc_cmovil_2;
    @SerializedName("stc_dfecha_modificacion")
    private String stc_dfecha_modificacion;
    @SerializedName("stc_ioperador")
    private String stc_ioperador;
    @SerializedName("stc_minsumos")
    private String stc_minsumos;
    /**
     * The in and out fields are interleaved per number, 1 then 2 then 3, and the parcel order
     * follows this same interleaving.
     */
    @SerializedName("stc_dintecnico_1")
    private String stc_dintecnico_1;
    @SerializedName("stc_doutecnico_1")
    private String stc_doutecnico_1;
    @SerializedName("stc_dintecnico_2")
    private String stc_dintecnico_2;
    @SerializedName("stc_doutecnico_2")
    private String stc_doutecnico_2;
    @SerializedName("stc_dintecnico_3")
    private String stc_dintecnico_3;
    @SerializedName("stc_doutecnico_3")
    private String stc_doutecnico_3;
    @SerializedName("stc_cdeposito")
    private String stc_cdeposito;
    /**
     * This key and field use the stf_ prefix rather than stc_; parseJson, the parcel methods and
     * the getter and setter all use that same spelling.
     */
    @SerializedName("stf_dfecha_vto_orden")
    private String stf_dfecha_vto_orden;
    @SerializedName("stc_dsalida_al_cliente_DSS")
    private String stc_dsalida_al_cliente_DSS;
    @SerializedName("stc_darribo_al_cliente_DSS")
    private String stc_darribo_al_cliente_DSS;
    @SerializedName("stc_dsalida_desde_cliente_DSS")
    private String stc_dsalida_desde_cliente_DSS;
    @SerializedName("stc_iforma_viaje_DSS")
    private String stc_iforma_viaje_DSS;
    @SerializedName("stc_cconformidad_html")
    private String stc_cconformidad_html;
    /**
     * Last field in declaration order, in parseJson and in the parcel order; a new field placed
     * after it must be appended at the same position in both the Parcel constructor and
     * writeToParcel.
     */
    @SerializedName("stc_idorigenorden")
    private String stc_idorigenorden;

    /**
     * Raw text of the JSONObject last given to parseJson, or whatever setJson stored. It carries
     * no SerializedName and is neither written to nor read from the Parcel, so an instance built
     * by CREATOR starts with it null.
     */
    private String json;


    /**
     * Leaves every field null until parseJson, the setters or Gson fill them; Gson can create the
     * object through this no-argument constructor.
     */
    public RequestServiceServiceResponse() {
    }

    /**
     * Reads fifty strings in exactly the order writeToParcel writes them. Parcel values carry no
     * names, so a missing or swapped line shifts every later field; for example, dropping the Name
     * read would put the written Name value into stc_iid_cuenta, with every field after it one
     * slot off. readString returns null where null was written, so unset fields stay null after
     * the round trip.
     */
    protected RequestServiceServiceResponse(Parcel in) {
        Id = in.readString();
        Name = in.readString();
        stc_iid_cuenta = in.readString();
        stc_inumero = in.readString();
        stc_ctipo_servicio = in.readString();
        stc_mobservaciones = in.readString();
        stc_dfecha_desde_1 = in.readString();
        stc_dfecha_hasta_1 = in.readString();
        stc_dfecha_desde_2 = in.readString();
        stc_dfecha_hasta_2 = in.readString();
        stc_dfecha_desde_3 = in.readString();
        stc_dfecha_hasta_3 = in.readString();
        stc_dfecha_cierre = in.readString();
        stc_ccontacto = in.readString();
        stc_nestado = in.readString();
        stc_ctecnico_1 = in.readString();
        stc_ctecnico_2 = in.readString();
        stc_ctecnico_3 = in.readString();
        stc_ctecnico_4 = in.readString();
        stc_ctecnico_5 = in.readString();
        stc_yValor = in.readString();
        stc_nreclamo_1 = in.readString();
        stc_creclamo_1 = in.readString();
        stc_nreclamo_2 = in.readString();
        stc_creclamo_2 = in.readString();
        stc_nreclamo_3 = in.readString();
        stc_creclamo_3 = in.readString();
        stc_nreclamo_4 = in.readString();
        stc_creclamo_4 = in.readString();
        stc_nreclamo_5 = in.readString();
        stc_creclamo_5 = in.readString();
        stc_cmovil_1 = in.readString();
        stc_cmovil_2 = in.readString();
        stc_dfecha_modificacion = in.readString();
        stc_ioperador = in.readString();
        stc_minsumos = in.readString();
        stc_dintecnico_1 = in.readString();
        stc_doutecnico_1 = in.readString();
        stc_dintecnico_2 = in.readString();
        stc_doutecnico_2 = in.readString();
        stc_dintecnico_3 = in.readString();
        stc_doutecnico_3 = in.readString();
        stc_cdeposito = in.readString();
        stf_dfecha_vto_orden = in.readString();
        stc_dsalida_al_cliente_DSS = in.readString();
        stc_darribo_al_cliente_DSS = in.readString();
        stc_dsalida_desde_cliente_DSS = in.readString();
        stc_iforma_viaje_DSS = in.readString();
        stc_cconformidad_html = in.readString();
        stc_idorigenorden = in.readString();
    }

    /**
     * Writes the same fifty fields in the order the Parcel constructor reads them; flags is not
     * consulted. writeString accepts null, so fields that were never set are written as null
     * rather than causing an exception.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeString(Name);
        dest.writeString(stc_iid_cuenta);
        dest.writeString(stc_inumero);
        dest.writeString(stc_ctipo_servicio);
        dest.writeString(stc_mobservaciones);
        dest.writeString(stc_dfecha_desde_1);
        dest.writeString(stc_dfecha_hasta_1);
        dest.writeString(stc_dfecha_desde_2);
        dest.writeString(stc_dfecha_hasta_2);
        dest.writeString(stc_dfecha_desde_3);
        dest.writeString(stc_dfecha_hasta_3);
        dest.writeString(stc_dfecha_cierre);
        dest.writeString(stc_ccontacto);
        dest.writeString(stc_nestado);
        dest.writeString(stc_ctecnico_1);
        dest.writeString(stc_ctecnico_2);
        dest.writeString(stc_ctecnico_3);
        dest.writeString(stc_ctecnico_4);
        dest.writeString(stc_ctecnico_5);
        dest.writeString(stc_yValor);
        dest.writeString(stc_nreclamo_1);
        dest.writeString(stc_creclamo_1);
        dest.writeString(stc_nreclamo_2);
        dest.writeString(stc_creclamo_2);
        dest.writeString(stc_nreclamo_3);
        dest.writeString(stc_creclamo_3);
        dest.writeString(stc_nreclamo_4);
        dest.writeString(stc_creclamo_4);
        dest.writeString(stc_nreclamo_5);
        dest.writeString(stc_creclamo_5);
        dest.writeString(stc_cmovil_1);
        dest.writeString(stc_cmovil_2);
        dest.writeString(stc_dfecha_modificacion);
        dest.writeString(stc_ioperador);
        dest.writeString(stc_minsumos);
        dest.writeString(stc_dintecnico_1);
        dest.writeString(stc_doutecnico_1);
        dest.writeString(stc_dintecnico_2);
        dest.writeString(stc_doutecnico_2);
        dest.writeString(stc_dintecnico_3);
        dest.writeString(stc_doutecnico_3);
        dest.writeString(stc_cdeposito);
        dest.writeString(stf_dfecha_vto_orden);
        dest.writeString(stc_dsalida_al_cliente_DSS);
        dest.writeString(stc_darribo_al_cliente_DSS);
        dest.writeString(stc_dsalida_desde_cliente_DSS);
        dest.writeString(stc_iforma_viaje_DSS);
        dest.writeString(stc_cconformidad_html);
        dest.writeString(stc_idorigenorden);
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances.
     * createFromParcel delegates to the protected constructor, and newArray only allocates an
     * array of nulls of the requested size.
     */
    public static final Creator<RequestServiceServiceResponse> CREATOR = new Creator<RequestServiceServiceResponse>() {
        @Override
        public RequestServiceServiceResponse createFromParcel(Parcel in) {
            return new RequestServiceServiceResponse(in);
        }

        @Override
        public RequestServiceServiceResponse[] newArray(int size) {
            return new RequestServiceServiceResponse[size];
        }
    };

    /**
     * Copies every field from object and returns true, or returns false at the first required key
     * that is missing or cannot be converted. Fields are assigned one at a time, so after a false
     * result the fields before the failing key hold new values while the rest keep their previous
     * ones. object must not be null.
     */
    public boolean parseJson(JSONObject object) {
        // Runs before the try, so json holds the new text even when parsing later fails, and a
        // null object throws NullPointerException out of the method instead of returning false.
        json = object.toString();
        try {
            // getLong reads the member as a number and the result is stored as decimal text; for
            // example, an Id of 1057 becomes "1057". A missing Id throws, which ends the parse
            // with false before any other field changes.
            Id = String.valueOf(object.getLong("Id"));
            // Name is optional: optString returns the empty string when the key is absent, so a
            // record without Name still parses.
            Name = object.optString("Name", "");
            // From here on every key is required except stc_cconformidad_html; getString throws
            // JSONException for a missing key and returns the text form of non-string values such
            // as numbers.
            stc_iid_cuenta = object.getString("stc_iid_cuenta");
            stc_inumero = object.getString("stc_inumero");
            stc_ctipo_servicio = object.getString("stc_ctipo_servicio");
            stc_mobservaciones = object.getString("stc_mobservaciones");
            stc_dfecha_desde_1 = object.getString("stc_dfecha_desde_1");
            stc_dfecha_hasta_1 = object.getString("stc_dfecha_hasta_1");
            stc_dfecha_desde_2 = object.getString("stc_dfecha_desde_2");
            stc_dfecha_hasta_2 = object.getString("stc_dfecha_hasta_2");
            stc_dfecha_desde_3 = object.getString("stc_dfecha_desde_3");
            stc_dfecha_hasta_3 = object.getString("stc_dfecha_hasta_3");
            stc_dfecha_cierre = object.getString("stc_dfecha_cierre");
            stc_ccontacto = object.getString("stc_ccontacto");
            stc_nestado = object.getString("stc_nestado");
            stc_ctecnico_1 = object.getString("stc_ctecnico_1");
            stc_ctecnico_2 = object.getString("stc_ctecnico_2");
            stc_ctecnico_3 = object.getString("stc_ctecnico_3");
            stc_ctecnico_4 = object.getString("stc_ctecnico_4");
            stc_ctecnico_5 = object.getString("stc_ctecnico_5");
            stc_yValor = object.getString("stc_yValor");
            stc_nreclamo_1 = object.getString("stc_nreclamo_1");
            stc_creclamo_1 = object.getString("stc_creclamo_1");
            stc_nreclamo_2 = object.getString("stc_nreclamo_2");
            stc_creclamo_2 = object.getString("stc_creclamo_2");
            stc_nreclamo_3 = object.getString("stc_nreclamo_3");
            stc_creclamo_3 = object.getString("stc_creclamo_3");
            stc_nreclamo_4 = object.getString("stc_nreclamo_4");
            stc_creclamo_4 = object.getString("stc_creclamo_4");
            stc_nreclamo_5 = object.getString("stc_nreclamo_5");
            stc_creclamo_5 = object.getString("stc_creclamo_5");
            stc_cmovil_1 = object.getString("stc_cmovil_1");
            stc_cmovil_2 = object.getString("stc_cmovil_2");
            stc_dfecha_modificacion = object.getString("stc_dfecha_modificacion");
            stc_ioperador = object.getString("stc_ioperador");
            stc_minsumos = object.getString("stc_minsumos");
            stc_dintecnico_1 = object.getString("stc_dintecnico_1");
            stc_doutecnico_1 = object.getString("stc_doutecnico_1");
            stc_dintecnico_2 = object.getString("stc_dintecnico_2");
            stc_doutecnico_2 = object.getString("stc_doutecnico_2");
            stc_dintecnico_3 = object.getString("stc_dintecnico_3");
            stc_doutecnico_3 = object.getString("stc_doutecnico_3");
            stc_cdeposito = object.getString("stc_cdeposito");
            stf_dfecha_vto_orden = object.getString("stf_dfecha_vto_orden");
            stc_dsalida_al_cliente_DSS = object.getString("stc_dsalida_al_cliente_DSS");
            stc_darribo_al_cliente_DSS = object.getString("stc_darribo_al_cliente_DSS");
            stc_dsalida_desde_cliente_DSS = object.getString("stc_dsalida_desde_cliente_DSS");
            stc_iforma_viaje_DSS = object.getString("stc_iforma_viaje_DSS");
            // This field and Name are the only two read with optString. A record without this key
            // still parses, and the field becomes an empty string rather than null.
            stc_cconformidad_html = object.optString("stc_cconformidad_html", "");
            // Last key read, so a record missing only stc_idorigenorden returns false after all
            // forty-nine earlier fields have already been overwritten.
            stc_idorigenorden = object.getString("stc_idorigenorden");
            // Reached only after all fifty assignments succeed.
            return true;
        } catch (JSONException e) {
            // Only JSONException is caught; the stack trace goes to standard error and the failure
            // is reported through the return value rather than thrown.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Holds the decimal text produced by parseJson, or whatever string setId, Gson or the parcel
     * supplied; no format is enforced when reading it back.
     */
    public String getId() {
        return Id;
    }

    /**
     * Like every setter here, this changes only its field and leaves json untouched, so json keeps
     * showing the text from the last parseJson after any setter runs.
     */
    public void setId(String id) {
        Id = id;
    }

    /**
     * Returns the empty string, not null, after a parseJson whose object had no Name key; a
     * default-constructed instance returns null.
     */
    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    /**
     * Holds whatever text getString produced, so a numeric JSON member such as 15 comes back as
     * "15".
     */
    public String getStc_iid_cuenta() {
        return stc_iid_cuenta;
    }

    public void setStc_iid_cuenta(String stc_iid_cuenta) {
        this.stc_iid_cuenta = stc_iid_cuenta;
    }

    public String getStc_inumero() {
        return stc_inumero;
    }

    public void setStc_inumero(String stc_inumero) {
        this.stc_inumero = stc_inumero;
    }

    public String getStc_ctipo_servicio() {
        return stc_ctipo_servicio;
    }

    public void setStc_ctipo_servicio(String stc_ctipo_servicio) {
        this.stc_ctipo_servicio = stc_ctipo_servicio;
    }

    public String getStc_mobservaciones() {
        return stc_mobservaciones;
    }

    public void setStc_mobservaciones(String stc_mobservaciones) {
        this.stc_mobservaciones = stc_mobservaciones;
    }

    public String getStc_dfecha_desde_1() {
        return stc_dfecha_desde_1;
    }

    public void setStc_dfecha_desde_1(String stc_dfecha_desde_1) {
        this.stc_dfecha_desde_1 = stc_dfecha_desde_1;
    }

    public String getStc_dfecha_hasta_1() {
        return stc_dfecha_hasta_1;
    }

    public void setStc_dfecha_hasta_1(String stc_dfecha_hasta_1) {
        this.stc_dfecha_hasta_1 = stc_dfecha_hasta_1;
    }

    public String getStc_dfecha_desde_2() {
        return stc_dfecha_desde_2;
    }

    public void setStc_dfecha_desde_2(String stc_dfecha_desde_2) {
        this.stc_dfecha_desde_2 = stc_dfecha_desde_2;
    }

    public String getStc_dfecha_hasta_2() {
        return stc_dfecha_hasta_2;
    }

    public void setStc_dfecha_hasta_2(String stc_dfecha_hasta_2) {
        this.stc_dfecha_hasta_2 = stc_dfecha_hasta_2;
    }

    public String getStc_dfecha_desde_3() {
        return stc_dfecha_desde_3;
    }

    public void setStc_dfecha_desde_3(String stc_dfecha_desde_3) {
        this.stc_dfecha_desde_3 = stc_dfecha_desde_3;
    }

    public String getStc_dfecha_hasta_3() {
        return stc_dfecha_hasta_3;
    }

    public void setStc_dfecha_hasta_3(String stc_dfecha_hasta_3) {
        this.stc_dfecha_hasta_3 = stc_dfecha_hasta_3;
    }

    public String getStc_dfecha_cierre() {
        return stc_dfecha_cierre;
    }

    public void setStc_dfecha_cierre(String stc_dfecha_cierre) {
        this.stc_dfecha_cierre = stc_dfecha_cierre;
    }

    public String getStc_ccontacto() {
        return stc_ccontacto;
    }

    public void setStc_ccontacto(String stc_ccontacto) {
        this.stc_ccontacto = stc_ccontacto;
    }

    public String getStc_nestado() {
        return stc_nestado;
    }

    public void setStc_nestado(String stc_nestado) {
        this.stc_nestado = stc_nestado;
    }

    public String getStc_ctecnico_1() {
        return stc_ctecnico_1;
    }

    public void setStc_ctecnico_1(String stc_ctecnico_1) {
        this.stc_ctecnico_1 = stc_ctecnico_1;
    }

    public String getStc_ctecnico_2() {
        return stc_ctecnico_2;
    }

    public void setStc_ctecnico_2(String stc_ctecnico_2) {
        this.stc_ctecnico_2 = stc_ctecnico_2;
    }

    public String getStc_ctecnico_3() {
        return stc_ctecnico_3;
    }

    public void setStc_ctecnico_3(String stc_ctecnico_3) {
        this.stc_ctecnico_3 = stc_ctecnico_3;
    }

    public String getStc_ctecnico_4() {
        return stc_ctecnico_4;
    }

    public void setStc_ctecnico_4(String stc_ctecnico_4) {
        this.stc_ctecnico_4 = stc_ctecnico_4;
    }

    public String getStc_ctecnico_5() {
        return stc_ctecnico_5;
    }

    public void setStc_ctecnico_5(String stc_ctecnico_5) {
        this.stc_ctecnico_5 = stc_ctecnico_5;
    }

    public String getStc_yValor() {
        return stc_yValor;
    }

    public void setStc_yValor(String stc_yValor) {
        this.stc_yValor = stc_yValor;
    }

    public String getStc_nreclamo_1() {
        return stc_nreclamo_1;
    }

    public void setStc_nreclamo_1(String stc_nreclamo_1) {
        this.stc_nreclamo_1 = stc_nreclamo_1;
    }

    public String getStc_creclamo_1() {
        return stc_creclamo_1;
    }

    public void setStc_creclamo_1(String stc_creclamo_1) {
        this.stc_creclamo_1 = stc_creclamo_1;
    }

    public String getStc_nreclamo_2() {
        return stc_nreclamo_2;
    }

    public void setStc_nreclamo_2(String stc_nreclamo_2) {
        this.stc_nreclamo_2 = stc_nreclamo_2;
    }

    public String getStc_creclamo_2() {
        return stc_creclamo_2;
    }

    public void setStc_creclamo_2(String stc_creclamo_2) {
        this.stc_creclamo_2 = stc_creclamo_2;
    }

    public String getStc_nreclamo_3() {
        return stc_nreclamo_3;
    }

    public void setStc_nreclamo_3(String stc_nreclamo_3) {
        this.stc_nreclamo_3 = stc_nreclamo_3;
    }

    public String getStc_creclamo_3() {
        return stc_creclamo_3;
    }

    public void setStc_creclamo_3(String stc_creclamo_3) {
        this.stc_creclamo_3 = stc_creclamo_3;
    }

    public String getStc_nreclamo_4() {
        return stc_nreclamo_4;
    }

    public void setStc_nreclamo_4(String stc_nreclamo_4) {
        this.stc_nreclamo_4 = stc_nreclamo_4;
    }

    public String getStc_creclamo_4() {
        return stc_creclamo_4;
    }

    public void setStc_creclamo_4(String stc_creclamo_4) {
        this.stc_creclamo_4 = stc_creclamo_4;
    }

    public String getStc_nreclamo_5() {
        return stc_nreclamo_5;
    }

    public void setStc_nreclamo_5(String stc_nreclamo_5) {
        this.stc_nreclamo_5 = stc_nreclamo_5;
    }

    public String getStc_creclamo_5() {
        return stc_creclamo_5;
    }

    public void setStc_creclamo_5(String stc_creclamo_5) {
        this.stc_creclamo_5 = stc_creclamo_5;
    }

    public String getStc_cmovil_1() {
        return stc_cmovil_1;
    }

    public void setStc_cmovil_1(String stc_cmovil_1) {
        this.stc_cmovil_1 = stc_cmovil_1;
    }

    public String getStc_cmovil_2() {
        return stc_cmovil_2;
    }

    public void setStc_cmovil_2(String stc_cmovil_2) {
        this.stc_cmovil_2 = stc_cmovil_2;
    }

    public String getStc_dfecha_modificacion() {
        return stc_dfecha_modificacion;
    }

    public void setStc_dfecha_modificacion(String stc_dfecha_modificacion) {
        this.stc_dfecha_modificacion = stc_dfecha_modificacion;
    }

    public String getStc_ioperador() {
        return stc_ioperador;
    }

    public void setStc_ioperador(String stc_ioperador) {
        this.stc_ioperador = stc_ioperador;
    }

    public String getStc_minsumos() {
        return stc_minsumos;
    }

    public void setStc_minsumos(String stc_minsumos) {
        this.stc_minsumos = stc_minsumos;
    }

    public String getStc_dintecnico_1() {
        return stc_dintecnico_1;
    }

    public void setStc_dintecnico_1(String stc_dintecnico_1) {
        this.stc_dintecnico_1 = stc_dintecnico_1;
    }

    public String getStc_doutecnico_1() {
        return stc_doutecnico_1;
    }

    public void setStc_doutecnico_1(String stc_doutecnico_1) {
        this.stc_doutecnico_1 = stc_doutecnico_1;
    }

    public String getStc_dintecnico_2() {
        return stc_dintecnico_2;
    }

    public void setStc_dintecnico_2(String stc_dintecnico_2) {
        this.stc_dintecnico_2 = stc_dintecnico_2;
    }

    public String getStc_doutecnico_2() {
        return stc_doutecnico_2;
    }

    public void setStc_doutecnico_2(String stc_doutecnico_2) {
        this.stc_doutecnico_2 = stc_doutecnico_2;
    }

    public String getStc_dintecnico_3() {
        return stc_dintecnico_3;
    }

    public void setStc_dintecnico_3(String stc_dintecnico_3) {
        this.stc_dintecnico_3 = stc_dintecnico_3;
    }

    public String getStc_doutecnico_3() {
        return stc_doutecnico_3;
    }

    public void setStc_doutecnico_3(String stc_doutecnico_3) {
        this.stc_doutecnico_3 = stc_doutecnico_3;
    }

    public String getStc_cdeposito() {
        return stc_cdeposito;
    }

    public void setStc_cdeposito(String stc_cdeposito) {
        this.stc_cdeposito = stc_cdeposito;
    }

    /**
     * The getter and setter names follow the stf_ spelling of the field, not the stc_ prefix used
     * by the other accessors.
     */
    public String getStf_dfecha_vto_orden() {
        return stf_dfecha_vto_orden;
    }

    public void setStf_dfecha_vto_orden(String stf_dfecha_vto_orden) {
        this.stf_dfecha_vto_orden = stf_dfecha_vto_orden;
    }

    public String getStc_dsalida_al_cliente_DSS() {
        return stc_dsalida_al_cliente_DSS;
    }

    public void setStc_dsalida_al_cliente_DSS(String stc_dsalida_al_cliente_DSS) {
        this.stc_dsalida_al_cliente_DSS = stc_dsalida_al_cliente_DSS;
    }

    public String getStc_darribo_al_cliente_DSS() {
        return stc_darribo_al_cliente_DSS;
    }

    public void setStc_darribo_al_cliente_DSS(String stc_darribo_al_cliente_DSS) {
        this.stc_darribo_al_cliente_DSS = stc_darribo_al_cliente_DSS;
    }

    public String getStc_dsalida_desde_cliente_DSS() {
        return stc_dsalida_desde_cliente_DSS;
    }

    public void setStc_dsalida_desde_cliente_DSS(String stc_dsalida_desde_cliente_DSS) {
        this.stc_dsalida_desde_cliente_DSS = stc_dsalida_desde_cliente_DSS;
    }

    public String getStc_iforma_viaje_DSS() {
        return stc_iforma_viaje_DSS;
    }

    public void setStc_iforma_viaje_DSS(String stc_iforma_viaje_DSS) {
        this.stc_iforma_viaje_DSS = stc_iforma_viaje_DSS;
    }

    /**
     * Empty rather than null after a parseJson whose object lacked this key, because that key is
     * read with optString.
     */
    public String getStc_cconformidad_html() {
        return stc_cconformidad_html;
    }

    public void setStc_cconformidad_html(String stc_cconformidad_html) {
        this.stc_cconformidad_html = stc_cconformidad_html;
    }

    public String getStc_idorigenorden() {
        return stc_idorigenorden;
    }

    public void setStc_idorigenorden(String stc_idorigenorden) {
        this.stc_idorigenorden = stc_idorigenorden;
    }

    /**
     * Returns the text of the last object passed to parseJson, even when that parse returned
     * false, or the value from setJson. It is null on instances from the default constructor or
     * from CREATOR until one of those sets it.
     */
    public String getJson() {
        return json;
    }

    /**
     * Stores the text only; it neither parses it nor changes any other field, so the fields are
     * refreshed only by passing a JSONObject to parseJson.
     */
    public void setJson(String json) {
        this.json = json;
    }
}
