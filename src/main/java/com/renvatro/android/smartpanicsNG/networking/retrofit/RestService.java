/*
 * Fetches vehicle data as a MovilesEntity through an RxJava Observable, filtered by a caller
 * string.
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

import com.renvatro.android.smartpanicsNG.features.tvehicles.model.MovilesEntity;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RestService  {

    /**
     * The leading slash resolves this path from the host root.
     */
    @GET("/Rest/search/vehicle")
    Observable<MovilesEntity> getMoviles(
            @Query("filter") String filter,
            @Query("_dc") long dc);

}
