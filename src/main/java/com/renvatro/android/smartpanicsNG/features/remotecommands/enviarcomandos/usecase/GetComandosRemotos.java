/*
 * Loads the remote-command panel for one account and expands its embedded command list. The
 * request filter is built from idCuenta, and the first entry of the reply's "rows" becomes a
 * Comandos. Its pan_cconfig text is then parsed into Comando objects and stored on it, so
 * subscribers receive a non-null comandoList. An empty rows array makes get(0) throw, which ends
 * the stream with an error.
 */
package com.renvatro.android.smartpanicsNG.features.remotecommands.enviarcomandos.usecase;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.features.base.UseCase;
import com.renvatro.android.smartpanicsNG.features.remotecommands.model.Comando;
import com.renvatro.android.smartpanicsNG.features.remotecommands.model.Comandos;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ComandosRemotosService;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Function;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetComandosRemotos extends UseCase<Comandos> {

    ComandosRemotosService comandosRemotosService = ServiceGenerator.getComandosRemotosService();
    String  idCuenta;

    public GetComandosRemotos(Scheduler threadExecutor, Scheduler postExecutionThread, String idCuenta) {
        super(threadExecutor, postExecutionThread);
        this.idCuenta = idCuenta;
    }

    @Override protected Observable<Comandos> createObservableUseCase() {
        // idCuenta is spliced in unquoted, so it travels as a JSON number: "42" yields
        // [{"property":"pan_iidcuenta","value":42}].
        String postData ="[{\"property\":\"pan_iidcuenta\",\"value\":"+idCuenta+"}]";
        long timeStamp = System.currentTimeMillis();

        return comandosRemotosService.getComandosRemotos(postData,timeStamp)
                .map(new Function<JsonObject, Comandos>() {
                    @Override public Comandos apply(JsonObject json) throws Exception {

                        // Stays as the result when pan_cconfig is null.
                        List<Comando> comandoList = Collections.emptyList();
                        JsonArray jsonrows = json.getAsJsonArray("rows");
                        Gson gson = new Gson();
                        Comandos comandos = gson.fromJson(jsonrows.get(0), Comandos.class);
                        String jsonCommands = comandos.getPanCconfig();

                        if (jsonCommands != null) {

                            try {

                                // The config may be an object wrapping the list under "commands"
                                // or the bare list itself; only the object form is unwrapped here.
                                JSONObject jsonObject = new JSONObject(jsonCommands);

                                if (jsonObject.has("commands")) {
                                    jsonCommands = jsonObject.getString("commands");
                                }


                            } catch (JSONException e) {
                                // A bare array such as "[{...}]" is not a JSON object, so it lands
                                // here and the string is kept unchanged for the list parse below.
                                e.printStackTrace();
                            }

                            Type listType = new TypeToken<List<Comando>>() {
                            }.getType();

                            comandoList = gson.fromJson(jsonCommands, listType);
                            // Gson returns null for empty text, so an empty config still gives an
                            // empty list.
                            if (comandoList == null) {
                                comandoList = Collections.emptyList();
                            }
                        }

                        comandos.setComandoList(comandoList);

                        return comandos;
                    }
                });
    }
}
