/*
 * Logs in with a LoginBodyQR body. createObservableUseCase turns the body held in mLoginBody into
 * a JSON string with Gson and hands it to the service's login call, which emits a LoginResponse.
 * The body has to be set before the observable is created, since it is serialized right then and
 * not at subscription.
 */
package com.renvatro.android.smartpanicsNG.features.common.login;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.features.base.UseCase;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginBodyQR;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.networking.retrofit.UserService;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class LoginQRUseCase extends UseCase<LoginResponse> {

/*  ******************************************************************************************************************
                                                        ATRIBUTOS
     *****************************************************************************************************************/
    private LoginBodyQR mLoginBody;

    /**
     * Fetched once when the use case is constructed and reused for each login it builds.
     */
    private final UserService mUserService = ServiceGenerator.getLoginService();

    /*  ******************************************************************************************************************
                                                        CONSTRUCTOR
     *****************************************************************************************************************/
    public LoginQRUseCase(Scheduler backgroundScheduler, Scheduler androidScheduler) {
        // The schedulers are passed straight up to UseCase and nothing else is stored.
        super(backgroundScheduler, androidScheduler);
    }

    /*  ******************************************************************************************************************
                                                        METODOS PUBLICOS
     *****************************************************************************************************************/
    @Override
    protected Observable<LoginResponse> createObservableUseCase() {
        Gson gson = new Gson();
        // Captured as text at this point, so changes to the body made after the observable exists
        // are not sent. A null body produces the JSON literal "null".
        String jsonLogin = gson.toJson(mLoginBody);
        // The same login endpoint serves every login variant; only the serialized body differs.
        return mUserService.login(jsonLogin);
    }

    /**
     * Takes effect on the next call to createObservableUseCase, not on observables already
     * created.
     */
    public void setLoginBody(LoginBodyQR loginBody) {
        this.mLoginBody = loginBody;
    }
}
