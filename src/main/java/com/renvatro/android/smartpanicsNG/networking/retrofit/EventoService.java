/*
 * Declares one Retrofit call that reads event history rows as a Gson JsonObject.
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface EventoService {

    /**
     * Paging and sort are fixed in the path; a null onlyRec_iid is left out of the query.
     */
    @GET("rest/search/reportehistorico?Origenes=&OrdenarFecha=ASC&page=1&start=0&limit=20&sort=[{\"property\":\"rec_tfechahora\",\"direction\":\"DESC\"}]")
    Observable<JsonObject> getEventosEstoyAqui(
            @Query("cuentas") int cuentas,
            @Query("onlyRec_iid") String onlyRec_iid,
            @Query("_dc") long dc);
}
