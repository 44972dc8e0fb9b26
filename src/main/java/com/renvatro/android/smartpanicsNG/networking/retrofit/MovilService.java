/*
 * Lists, creates, edits and removes geofences over Retrofit, each call emitting the raw response
 * text as a String through an RxJava Observable.
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

import com.renvatro.android.smartpanicsNG.domain.GeocercaMovil;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MovilService  {

    /**
     * Here _dc is a String, unlike the long used by the other calls.
     */
    @GET("rest/search/TGGeoFenseByDealer")
    Observable<String> getGeocercaMovil(
            @Query("limit") long limit,
            @Query("filter") String filter,
            @Query("_dc") String dc );

    @POST("Rest/GeoFense/")
    Observable<String> createMovilGeocerca(
            @Query("_dc") long dc,
            @Body GeocercaMovil geocerca);

    @PUT("Rest/GeoFense/{id}")
    Observable<String> editMovilGeocerca(
            @Path("id") String id,
            @Query("_dc") long dc,
            @Body GeocercaMovil geocerca);

    /**
     * The id is URL-encoded into the path and no body is sent.
     */
    @DELETE("Rest/GeoFense/{id}")
    Observable<String> removeMovilGeocerca(
            @Path("id") String id,
            @Query("_dc") long dc);
}
