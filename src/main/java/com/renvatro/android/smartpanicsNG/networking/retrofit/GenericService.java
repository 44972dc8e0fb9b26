/*
 * Declares untyped Retrofit calls whose full target comes from the @Url argument, letting one
 * service reach any endpoint for upload, POST, PUT, GET and DELETE.
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface GenericService {

    @Multipart
    @POST
    Call<Object> upload(
            @Url String url,
            @Part MultipartBody.Part file
    );

    @POST
    Call<Object> postJson(
            @Url String url,
            @Body RequestBody body
    );

    @PUT
    Call<Object> putJson(
            @Url String url,
            @Body RequestBody body
    );

    @GET
    Call<Object> getJson(
            @Url String url
    );

    @DELETE
    Call<Object> deleteJson(
            @Url String url
    );
}
