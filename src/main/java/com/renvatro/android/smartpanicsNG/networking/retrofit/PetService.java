/*
 * Posts pet details as a multipart form and a GeocercaPet as a request body, each result emitted
 * as an org.json JSONObject through an RxJava Observable.
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

import com.renvatro.android.smartpanicsNG.domain.GeocercaPet;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface PetService {


    /**
     * The leading slash resolves this path against the host root, dropping any path segment in the
     * base URL.
     */
    @Multipart
    @POST("/handler/SearchPost?search=AltaMascotaCuenta")
    Observable<JSONObject> addPet(
            @Part("Name") RequestBody name,
            @Part("imei") RequestBody imei,
            @Part("raza") RequestBody raza,
            @Part("userid") RequestBody userid,
            @Part("dealer") RequestBody dealer
    );

    @POST("Rest/GeoFenseCuenta/")
    Observable<JSONObject> asociarGeocercaConMascota(@Body GeocercaPet geocercaPet);

}
