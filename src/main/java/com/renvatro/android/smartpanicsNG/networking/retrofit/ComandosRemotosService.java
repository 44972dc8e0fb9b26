/*
 * Declares Retrofit calls for listing, sending and reviewing remote commands; each returns an
 * RxJava Observable and sends a caller-supplied long as _dc.
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.features.remotecommands.enviarcomandos.model.ComandoEnviar;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ComandosRemotosService  {

    @GET("rest/panel/")
    Observable<JsonObject> getComandosRemotos(@Query("filter") String filter,
                                              @Query("_dc") long dc);

    /**
     * Both ids are boxed Integers, and Retrofit leaves out any query parameter whose value is
     * null.
     */
    @GET("rest/Search/TGComandos")
    Observable<JsonObject> getComandosReceptor(@Query("tcm_iid") Integer cmid,
                                               @Query("id") Integer imei,
                                               @Query("_dc") long dc);

    /**
     * The ComandoEnviar body is serialized by the configured converter and the response is parsed
     * back into the same type.
     */
    @POST("rest/p_comandos_ip/")
    Observable<ComandoEnviar> postEnviarComando(@Body ComandoEnviar comandoEnviar,
                                                @Query("_dc") long dc);

    @POST("handler/IRS_SENDCOMMAND_handler")
    Observable<String> postHandlerEnviarComando(@Query("id") String id,
                                                @Query("_dc") long dc);


    /**
     * The dc argument fills idCmd, while timeStamp is the one sent as _dc; the String result needs
     * a converter that yields plain text.
     */
    @GET("rest/search/savesms")
    Observable<String> sendGenericSMS(@Query("iCuenta") String account,
                                         @Query("iModemSMS") String modemCode,
                                         @Query("cMessageMerge") String message,
                                         @Query("cDestinoSMS") String destinationCel,
                                         @Query("idCmd") String dc,
                                         @Query("_dc") long timeStamp);

    /**
     * Results are sorted by cmd_tfechahora, newest first.
     */
    @GET("rest/search/p_comandos_ip?sort=[{\"property\":\"cmd_tfechahora\",\"direction\":\"DESC\"}]")
    Observable<JsonObject> getComandosEnviados(@Query("filter") String filter,
                                               @Query("_dc") long dc);
}
