/*
 * Declares Retrofit calls for event records, each emitted once as a Gson JsonObject through an
 * RxJava Observable.
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AlertaEventoEstoyAquiService  {

    /**
     * Paging, sort and the rxt_cevento filter are fixed in the path, so only cuentas and _dc vary
     * per call.
     */
    @GET("rest/search/reportehistorico?Origenes=&OrdenarFecha=ASC&page=1&start=0&limit=20&sort=[{\"property\":\"rec_tfechahora\",\"direction\":\"DESC\"}]&filter=[{\"property\":\"rxt_cevento\",\"value\":\"SPEA\"}]")
    Observable<JsonObject> getEventosEstoyAqui(
            @Query("cuentas") int cuentas,
            @Query("_dc") long dc);

    @GET("rest/search/p_rximgByFilter?start=0&limit=25")
    Observable<JsonObject> getEventoMultimedia(
            @Query("filter") String filter,
            @Query("_dc") long dc);
}
