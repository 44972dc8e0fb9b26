/*
 * Fetches one PollsEntity per call through an RxJava Observable, filtered by a caller-supplied
 * string.
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

import com.renvatro.android.smartpanicsNG.features.polls.entity.PollsEntity;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PollsService {
    /**
     * The leading slash makes this path start at the host root.
     */
    @GET("/rest/search/p_encuesta_respondidasSearch")
    Observable<PollsEntity> getPolls(
            @Query("filter") String filter,
            @Query("_dc") long dc);
}
