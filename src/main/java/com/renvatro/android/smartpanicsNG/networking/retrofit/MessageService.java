/*
 * Fetches inbox messages and marks one as read; each call emits a Gson JsonObject through an
 * RxJava Observable.
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.features.inbox.entity.MessageEntity;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/*
Servicio (Retrofit) para el punto final de los mensajes.
*/
public interface MessageService {

    /**
     * The fixed limit=1000 is merged with the filter and _dc query values.
     */
    @GET("rest/smartpanic/?limit=1000")
    Observable<JsonObject> getUserIdInboxMessages(
            @Query("filter") String filter,
            @Query("_dc") long dc);

    @GET("rest/search/message")
    Observable<JsonObject> getInboxMessages(
            @Query("filter") String filter,
            @Query("_dc") long dc);

    /**
     * The id is URL-encoded into the path and the MessageEntity is serialized as the request body.
     */
    @PUT("rest/message/{id}")
    Observable<JsonObject> markMessageAsRead(
            @Path("id") String id,
            @Body MessageEntity msgEntity,
            @Query("_dc") long dc);
}
