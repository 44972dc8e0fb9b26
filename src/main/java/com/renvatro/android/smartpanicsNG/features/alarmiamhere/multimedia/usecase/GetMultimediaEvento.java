/*
 * Loads the multimedia records attached to one event from the remote service as a list of
 * EventoMultimedia. The event id passed to the constructor is put into a JSON filter on rec_iid,
 * and the service is called with that filter. The JSON object the service returns is then mapped
 * by reading its "rows" array and converting it with Gson.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.usecase;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.model.EventoMultimedia;
import com.renvatro.android.smartpanicsNG.features.base.UseCase;
import com.renvatro.android.smartpanicsNG.networking.retrofit.AlertaEventoEstoyAquiService;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Function;

import java.util.List;

public class GetMultimediaEvento extends UseCase<List<EventoMultimedia>> {

    AlertaEventoEstoyAquiService alertaEventoEstoyAquiService;
    String idEvento;

    public GetMultimediaEvento(Scheduler subscribeScheduler, Scheduler observeScheduler, String idEvento) {
        super(subscribeScheduler, observeScheduler);

        alertaEventoEstoyAquiService = ServiceGenerator.getAlertaEventoEstoyAquiService();
        this.idEvento = idEvento;
    }

    @Override
    protected Observable<List<EventoMultimedia>> createObservableUseCase() {

        // The filter is a JSON array holding one property/value pair, and idEvento is inserted
        // between the quotes as given; for example, id 42 gives
        // [{"property":"rec_iid","value":"42"}].
        String filter = "[{\"property\":\"rec_iid\",\"value\":\"" + idEvento + "\"}]";

        // The current time in milliseconds goes with the filter, so each request carries a
        // different second argument.
        Observable<JsonObject> response = alertaEventoEstoyAquiService.getEventoMultimedia(filter, System.currentTimeMillis());

        return response.map(new Function<JsonObject, List<EventoMultimedia>>() {
            @Override
            public List<EventoMultimedia> apply(JsonObject jsonObject) throws Exception {
                JsonArray array = jsonObject.getAsJsonArray("rows");
                // The anonymous TypeToken keeps the element type List<EventoMultimedia> at
                // runtime, which a plain List.class would lose. If the response has no "rows"
                // member, array is null, and Gson returns null for a null element, so subscribers
                // can receive null rather than an empty list.
                List<EventoMultimedia> lstEventoMultimedia = new Gson().fromJson(array, new TypeToken<List<EventoMultimedia>>() {
                }.getType());

                return lstEventoMultimedia;
            }
        });
    }
}
