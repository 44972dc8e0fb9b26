/*
 * Loads the "estoy aqui" events of the current account as a list of Evento. The account id is read
 * from the app config data and parsed to an int, and the service is called with it and the current
 * time. The "rows" array of the JSON response is then converted into the list with Gson.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere.usecase;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.model.Evento;
import com.renvatro.android.smartpanicsNG.features.base.UseCase;
import com.renvatro.android.smartpanicsNG.networking.retrofit.AlertaEventoEstoyAquiService;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Function;

import java.util.List;

public class GetEventosEstoyAqui extends UseCase<List<Evento>> {

    AlertaEventoEstoyAquiService alertaEventoEstoyAquiService;

    public GetEventosEstoyAqui(Scheduler subscribeScheduler, Scheduler observeScheduler) {
        super(subscribeScheduler, observeScheduler);

        alertaEventoEstoyAquiService = ServiceGenerator.getAlertaEventoEstoyAquiService();
    }

    @Override
    protected Observable<List<Evento>> createObservableUseCase() {
        // The account id is read each time the observable is built, so a changed config takes
        // effect on the next execution.
        String acc_iid = RenvaTroApplication.getAppConfigData().getAccountId();

        // Integer.parseInt throws NumberFormatException for a null, empty or non-numeric id, for
        // example "abc". The throw happens while the observable is being built, before any network
        // call.
        int intAcc = Integer.parseInt(acc_iid);
        Observable<JsonObject> response = alertaEventoEstoyAquiService.getEventosEstoyAqui(intAcc, System.currentTimeMillis());

        return response.map(new Function<JsonObject, List<Evento>>() {
            @Override
            public List<Evento> apply(JsonObject jsonObject) throws Exception {
                // The same rows-to-list conversion as the multimedia use case: the TypeToken keeps
                // the Evento element type, and a missing "rows" member yields a null list.
                JsonArray array = jsonObject.getAsJsonArray("rows");
                List<Evento> lstEventos = new Gson().fromJson(array, new TypeToken<List<Evento>>() {
                }.getType());
                return lstEventos;
            }
        });
    }
}
