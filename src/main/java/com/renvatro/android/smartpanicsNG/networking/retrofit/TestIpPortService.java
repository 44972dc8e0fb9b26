/*
 * Declares the login probe sent to a candidate server, with the JSON payload in the json query
 * parameter.
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TestIpPortService {
    @GET("/rest/smartpanic/login")
    Observable<LoginResponse> login(@Query("json") String params);
}
