/*
 * Sends a login request built from a LoginConfig body. createObservableUseCase serializes the body
 * held in mLoginBody to a JSON string with Gson and passes that string to the service's login
 * call, which emits a LoginResponse. Call setLoginBody first, because the body is serialized at
 * the moment the observable is created.
 */
package com.renvatro.android.smartpanicsNG.features.common.login;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.features.base.UseCase;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginConfig;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.networking.retrofit.UserService;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class LoginConfigUseCase extends UseCase<LoginResponse> {

    /*  ******************************************************************************************************************
                                                            ATRIBUTOS
     *****************************************************************************************************************/
    private LoginConfig mLoginBody;

    /**
     * Looked up once at construction; every login observable from this instance uses it.
     */
    private final UserService mUserService = ServiceGenerator.getLoginService();

    /*  ******************************************************************************************************************
                                                            CONSTRUCTOR
     *****************************************************************************************************************/
    public LoginConfigUseCase(Scheduler backgroundScheduler, Scheduler androidScheduler) {
        // Both schedulers go straight to UseCase; this class does no threading of its own.
        super(backgroundScheduler, androidScheduler);
    }

    /*  ******************************************************************************************************************
                                                            METODOS PUBLICOS
     *****************************************************************************************************************/
    @Override
    protected Observable<LoginResponse> createObservableUseCase() {
        Gson gson = new Gson();
        // Serialization happens here, eagerly, so later edits to the body object or another
        // setLoginBody call do not change an observable already built. An unset body serializes to
        // the string "null".
        String jsonLogin = gson.toJson(mLoginBody);
        // The service receives the JSON as a string rather than as an object.
        return mUserService.login(jsonLogin);
    }

    /**
     * Replaces the body used by the next observable this use case creates.
     */
    public void setLoginBody(LoginConfig loginBody) {
        this.mLoginBody = loginBody;
    }
}
