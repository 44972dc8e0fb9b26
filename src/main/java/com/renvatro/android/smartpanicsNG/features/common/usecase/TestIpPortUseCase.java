/*
 * Checks a server address by sending a login to the given IP and port, as a UseCase that emits the
 * LoginResponse.
 */
package com.renvatro.android.smartpanicsNG.features.common.usecase;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.features.base.UseCase;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginBody;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.networking.retrofit.TestIpPortService;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class TestIpPortUseCase extends UseCase<LoginResponse> {
    private TestIpPortService mTestIpPortService;
    private LoginBody mLoginBody;

    public TestIpPortUseCase(Scheduler mUIThread, Scheduler mBackgroundTread, String ip, String port) {
        super(mUIThread, mBackgroundTread);
        // The service is built only when both ip and port are non-null; otherwise
        // mTestIpPortService stays null.
        if (ip != null && port != null) {
            this.mTestIpPortService = ServiceGenerator.getTestIpPortService(ip, port);
        }
    }

    @Override
    protected Observable<LoginResponse> createObservableUseCase() {
        // The body set through setLoginBody is serialised to a JSON string when the Observable is
        // created, so it must be set first.
        String body = new Gson().toJson(mLoginBody);
        return mTestIpPortService.login(body);
    }

    public void setLoginBody(LoginBody mLoginBody) {
        this.mLoginBody = mLoginBody;
    }
}
