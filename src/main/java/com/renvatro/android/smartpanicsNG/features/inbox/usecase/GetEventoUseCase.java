/*
 * Fetches one event record for the configured account and turns the first row of the service's
 * JSON reply into an Evento. setEventId must be called before the base class builds the
 * observable, since createObservableUseCase reads the eventId field directly. The request carries
 * the account id from app config, the event id and the current time in milliseconds.
 */
package com.renvatro.android.smartpanicsNG.features.inbox.usecase;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.model.Evento;
import com.renvatro.android.smartpanicsNG.features.base.UseCase;
import com.renvatro.android.smartpanicsNG.networking.retrofit.EventoService;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Function;

import java.lang.reflect.Type;

public class GetEventoUseCase extends UseCase<Evento> {

    private String eventId;
    private EventoService eventoService;

    public GetEventoUseCase(Scheduler observeOnScheduler, Scheduler subscribeOnScheduler) {
        super(observeOnScheduler, subscribeOnScheduler);
        eventoService = ServiceGenerator.getEventoService();
    }

    @Override
    protected Observable<Evento> createObservableUseCase() {
        // Integer.parseInt throws NumberFormatException if the configured account id is null or
        // not a plain integer, and it does so while the observable is being built rather than as a
        // stream error.
        int accountId = Integer.parseInt(RenvaTroApplication.getAppConfigData().getAccountId());
        return eventoService.getEventosEstoyAqui(
                accountId,
                eventId,
                System.currentTimeMillis())
                .map(new Function<JsonObject, Evento>() {
                    @Override
                    public Evento apply(JsonObject jsonObject) throws Exception {
                        JsonArray resultRows = jsonObject.getAsJsonArray("rows");
                        Gson gson = new Gson();
                        Type type = new TypeToken<Evento>() {
                        }.getType();
                        // Only the first row is used. An empty "rows" array makes get(0) throw,
                        // and because this happens inside map, RxJava delivers it to the
                        // subscriber as onError.
                        return gson.fromJson(resultRows.get(0), type);
                    }
                });
    }

    /**
     * If this is never called, eventId is still null when the request is built.
     */
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
