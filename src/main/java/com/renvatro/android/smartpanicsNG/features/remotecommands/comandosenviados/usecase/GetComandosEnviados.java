/*
 * createObservableUseCase builds the request from a JSON filter on cmd_idCuenta, plus the current
 * time in milliseconds as the second argument. It then maps the reply's "rows" array through Gson
 * into ComandoEnviado objects. The account id is stored at construction, and each execution builds
 * its request again from it.
 */
package com.renvatro.android.smartpanicsNG.features.remotecommands.comandosenviados.usecase;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.features.base.UseCase;
import com.renvatro.android.smartpanicsNG.features.remotecommands.comandosenviados.model.ComandoEnviado;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ComandosRemotosService;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Function;

import java.util.Collections;
import java.util.List;

/**
 * Loads the commands already sent to one account's panel, newest first. Emits one list and then
 * completes; a response without rows gives an empty list.
 */
public class GetComandosEnviados extends UseCase<List<ComandoEnviado>> {

    /**
     * Obtained from ServiceGenerator when this object is constructed.
     */
    ComandosRemotosService comandosRemotosService = ServiceGenerator.getComandosRemotosService();
    /**
     * Stored as given and inserted into the filter unchanged.
     */
    String idCuenta;

    public GetComandosEnviados(Scheduler threadExecutor, Scheduler postExecutionThread, String idCuenta) {
        super(threadExecutor, postExecutionThread);
        this.idCuenta = idCuenta;
    }

    @Override protected Observable<List<ComandoEnviado>> createObservableUseCase() {
        // Same unquoted account id as GetComandosRemotos, so it must be numeric.
        String filter = "[{\"property\":\"cmd_idCuenta\",\"value\":" + idCuenta + "}]";

        // With idCuenta "42", the filter is [{"property":"cmd_idCuenta","value":42}]. The time
        // argument differs on each call.
        return comandosRemotosService.getComandosEnviados(filter, System.currentTimeMillis())
                .map(new Function<JsonObject, List<ComandoEnviado>>() {
                    @Override public List<ComandoEnviado> apply(JsonObject json) throws Exception {
                        // getAsJsonArray returns null when the reply has no "rows" key; that case
                        // yields an empty list instead of an error.
                        JsonArray rows = json.getAsJsonArray("rows");
                        if (rows == null)
                            return Collections.emptyList();
                        // The TypeToken keeps the element type; with a raw List, Gson would give
                        // generic maps instead of ComandoEnviado objects.
                        return new Gson().fromJson(rows, new TypeToken<List<ComandoEnviado>>() {
                        }.getType());
                    }
                });
    }
}
