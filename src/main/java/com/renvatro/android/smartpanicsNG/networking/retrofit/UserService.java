/*
 * Declares the login, alarm-button and account-group endpoints. Login and alarm buttons return
 * Observables, while getGroups returns a Call to run directly. Each _dc takes a caller-supplied
 * long.
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface UserService {

    @Headers({"Content-Type:application/json; charset=ISO8859-1"})
    @GET("/rest/smartpanic/login")
    Observable<LoginResponse> login(@Query("json") String params);

    /**
     * Type, page, start and limit are fixed in the path, so each request asks for page 1 with a
     * limit of 50.
     */
    @GET("/Rest/Search/SmartPanicsUI?Type=File&page=1&start=0&limit=50")
    Observable<JsonObject> getBtnAlarms(@Query("Path") String session, @Query("_dc") long requestId);

    @GET("/rest/search/smartpaniccuenta")
    Call<JsonObject> getGroups(@Query("filter") String filter, @Query("_dc") long requestId);

}
