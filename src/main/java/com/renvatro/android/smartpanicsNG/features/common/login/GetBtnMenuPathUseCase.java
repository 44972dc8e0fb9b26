/*
 * Fetches one dealer's home menu icons and maps them into a UrlBtnHomeMenu that holds one full
 * image URL per menu entry. It calls the same service method as the alarm button lookup, and only
 * the path segment "/ICONTABS" and the image folder differ. Call setDealer before the observable
 * is created, because the path is read from the dealer field at that point. Each row's "Name" is
 * tested against six keywords, and the first keyword it contains picks the slot that receives the
 * base URL plus the name.
 */
package com.renvatro.android.smartpanicsNG.features.common.login;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.UseCase;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.btnurls.UrlBtnHomeMenu;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.networking.retrofit.UserService;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Function;

public class GetBtnMenuPathUseCase extends UseCase<UrlBtnHomeMenu> {

    /*  ******************************************************************************************************************
                                                            ATRIBUTOS
         *****************************************************************************************************************/
    private String dealer;

    /**
     * Fetched once per instance at construction and reused for every request this use case builds.
     */
    private final UserService mUserService = ServiceGenerator.getLoginService();

    /*  ******************************************************************************************************************
                                                            CONSTRUCTOR
         *****************************************************************************************************************/
    public GetBtnMenuPathUseCase(Scheduler backgroundScheduler, Scheduler androidScheduler) {
        super(backgroundScheduler, androidScheduler);
    }

    /*  ******************************************************************************************************************
                                                            METODOS PUBLICOS
         *****************************************************************************************************************/
    @Override
    protected Observable<UrlBtnHomeMenu> createObservableUseCase() {
        // A dealer of "acme" yields "/acme/ICONTABS"; an unset dealer becomes the text "null" in
        // the path.
        String urlPath = "/" + dealer + "/ICONTABS";
        // The current time in milliseconds goes with each request and is read again whenever a new
        // observable is built.
        return mUserService.getBtnAlarms(urlPath, System.currentTimeMillis()).map(new Function<JsonObject, UrlBtnHomeMenu>() {
            @Override
            public UrlBtnHomeMenu apply(JsonObject resultBtnAlarm) throws Exception {
                // If the response lacks "rows", Gson gives null here and iterating it throws,
                // which the observable reports as an error.
                JsonArray rows = resultBtnAlarm.getAsJsonArray("rows");
                String buttonName;
                UrlBtnHomeMenu urlBtnHomeMenu = new UrlBtnHomeMenu();
                // A base of "img " trims to "img", so a row named "CAMARAS.png" maps to
                // "img/ICONTABS/CAMARAS.png".
                String urlImages = RenvaTroApplication.getAppConfigData().getImage().trim() + "/ICONTABS/";

                // Rows are processed in response order, so when two names hit the same keyword the
                // later row's URL wins.
                for (JsonElement row : rows) {
                    JsonObject jsonObjectEle = row.getAsJsonObject();
                    buttonName = jsonObjectEle.get("Name").getAsString();
                    // Matching is case-sensitive substring search in the order shown. A row
                    // containing "EXTRAS" fills the Alerta slot, and a name holding both "ALERTAS"
                    // and "CUENTAS" goes to Alarma only. Unmatched names are skipped, and entries
                    // with no row keep "".
                    if (buttonName.contains("ALERTAS")) {
                        urlBtnHomeMenu.setUrlImgBtnMenuAlarma(urlImages + buttonName);
                    } else if (buttonName.contains("CUENTAS")) {
                        urlBtnHomeMenu.setUrlImgBtnMenuCuentas(urlImages + buttonName);
                    } else if (buttonName.contains("EXTRAS")) {
                        urlBtnHomeMenu.setUrlImgBtnMenuAlerta(urlImages + buttonName);
                    } else if (buttonName.contains("GRUPOS")) {
                        urlBtnHomeMenu.setUrlImgBtnMenuGrupos(urlImages + buttonName);
                    } else if (buttonName.contains("MOVILES")) {
                        urlBtnHomeMenu.setUrlImgBtnMenuMoviles(urlImages + buttonName);
                    } else if (buttonName.contains("CAMARAS")) {
                        urlBtnHomeMenu.setUrlImgBtnMenuCamaras(urlImages + buttonName);
                    }
                }
                return urlBtnHomeMenu;
            }
        });
    }

    /**
     * Affects only observables built after the call, since the path is composed inside
     * createObservableUseCase.
     */
    public void setDealer(String dealer) {
        this.dealer = dealer;
    }
}
