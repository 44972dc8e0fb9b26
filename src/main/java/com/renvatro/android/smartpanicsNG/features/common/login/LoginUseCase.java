/*
 * Performs a login with a LoginBody. createObservableUseCase converts mLoginBody into a JSON
 * string with Gson and passes it to the service's login call, which emits a LoginResponse. Call
 * setLoginBody before the observable is created, because serialization happens at creation time.
 */
package com.renvatro.android.smartpanicsNG.features.common.login;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.features.base.UseCase;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginBody;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.networking.retrofit.UserService;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class LoginUseCase extends UseCase<LoginResponse> {

/*  ******************************************************************************************************************
                                                        ATRIBUTOS
     *****************************************************************************************************************/
    private LoginBody mLoginBody;

    /**
     * Acquired once per instance during construction and shared by every login observable it
     * builds.
     */
    private final UserService mUserService = ServiceGenerator.getLoginService();

    /*  ******************************************************************************************************************
                                                        CONSTRUCTOR
     *****************************************************************************************************************/
    public LoginUseCase(Scheduler backgroundScheduler, Scheduler androidScheduler) {
        // UseCase keeps the two schedulers; this subclass only forwards them.
        super(backgroundScheduler, androidScheduler);
    }

    /*  ******************************************************************************************************************
                                                        METODOS PUBLICOS
     *****************************************************************************************************************/
    @Override
    protected Observable<LoginResponse> createObservableUseCase() {
        Gson gson = new Gson();
        // The JSON is produced right away, so the body sent is the one present at this moment. If
        // no body was set, Gson writes "null".
        String jsonLogin = gson.toJson(mLoginBody);
        // Passing a string keeps serialization under this class's control instead of the service's
        // converter.
        return mUserService.login(jsonLogin);
    }

    /**
     * Used by the next observable this use case creates; observables already built keep their own
     * JSON.
     */
    public void setLoginBody(LoginBody loginBody) {
        this.mLoginBody = loginBody;
    }
}
