/*
 * Fetches one dealer's home alarm button images and turns them into a UrlBtnHomeAlarm that holds
 * one full image URL per button. Call setDealer before the observable is created, because the
 * request path is built from the dealer field at that point. The service replies with a JSON
 * object whose "rows" array is scanned name by name. Each name is matched by substring to one of
 * five buttons and prefixed with the configured image base plus "/BUTTONS/".
 */
package com.renvatro.android.smartpanicsNG.features.common.login;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.UseCase;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.btnurls.UrlBtnHomeAlarm;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.networking.retrofit.UserService;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Function;

public class GetBtnAlarmsPathUseCase extends UseCase<UrlBtnHomeAlarm> {

/*  ******************************************************************************************************************
                                                        ATRIBUTOS
     *****************************************************************************************************************/
    private String dealer;

    /**
     * Obtained once, when the use case is constructed; every request this instance makes goes
     * through it.
     */
    private final UserService mUserService = ServiceGenerator.getLoginService();

    /*  ******************************************************************************************************************
                                                        CONSTRUCTOR
     *****************************************************************************************************************/
    public GetBtnAlarmsPathUseCase(Scheduler backgroundScheduler, Scheduler androidScheduler) {
        super(backgroundScheduler, androidScheduler);
    }

    /*  ******************************************************************************************************************
                                                        METODOS PUBLICOS
     *****************************************************************************************************************/
    @Override
    protected Observable<UrlBtnHomeAlarm> createObservableUseCase() {
        // A dealer of "acme" gives "/acme/BUTTONS"; if setDealer was never called, string
        // concatenation yields "/null/BUTTONS".
        String urlPath = "/" + dealer + "/BUTTONS";
        // The second argument is the current time in milliseconds, read afresh each time this
        // method builds the observable.
        return mUserService.getBtnAlarms(urlPath, System.currentTimeMillis()).map(new Function<JsonObject, UrlBtnHomeAlarm>() {
            @Override
            public UrlBtnHomeAlarm apply(JsonObject resultBtnAlarm) throws Exception {
                // Gson returns null when "rows" is absent, so the loop below would throw and the
                // observable would end with an error instead of a result.
                JsonArray rows = resultBtnAlarm.getAsJsonArray("rows");
                String buttonName;
                UrlBtnHomeAlarm urlBtnHomeAlarm = new UrlBtnHomeAlarm();
                // Trimming drops whitespace around the configured base: a base of "img " gives
                // "img/BUTTONS/", and a row named "but2.png" then becomes "img/BUTTONS/but2.png".
                String urlImages = RenvaTroApplication.getAppConfigData().getImage().trim() + "/BUTTONS/";

                for (JsonElement row : rows) {
                    JsonObject jsonObjectEle = row.getAsJsonObject();
                    buttonName = jsonObjectEle.get("Name").getAsString();
                    // The checks run in this order and the first match wins, so "but10" lands in
                    // the SOS slot through "but1". A later row that matches the same button
                    // overwrites an earlier one. Names that match nothing are skipped, and buttons
                    // with no row keep their empty-string default.
                    if (buttonName.contains("but1")) {
                        urlBtnHomeAlarm.setUrlImgBtnHomeSos(urlImages + buttonName);
                    } else if (buttonName.contains("but2")) {
                        urlBtnHomeAlarm.setUrlImgBtnHomeFire(urlImages + buttonName);
                    } else if (buttonName.contains("but3")) {
                        urlBtnHomeAlarm.setUrlImgBtnHomeAssistance(urlImages + buttonName);
                    } else if (buttonName.contains("but4")) {
                        urlBtnHomeAlarm.setUrlImgBtnHomeOnMyWay(urlImages + buttonName);
                    } else if (buttonName.contains("but5")) {
                        urlBtnHomeAlarm.setUrlImgBtnHereIam(urlImages + buttonName);
                    }
                }
                // Built fresh for every response, so no URL carries over from an earlier request.
                return urlBtnHomeAlarm;
            }
        });
    }

    /**
     * Only takes effect for observables created after this call, since the path is read in
     * createObservableUseCase.
     */
    public void setDealer(String dealer) {
        this.dealer = dealer;
    }
}
