package com.renvatro.android.smartpanicsNG.features.common.login;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginConfig;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.testsupport.AppTest;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class LoginConfigUseCaseTest extends AppTest {

    /** Splash's login: the device's own data (LoginConfig), no name or phone. */
    private LoginResponse splashLogin() {
        AtomicReference<LoginResponse> answer = new AtomicReference<>();
        LoginConfigUseCase useCase = new LoginConfigUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        useCase.setLoginBody(new LoginConfig());
        useCase.execute(new DisposableObserver<LoginResponse>() {
            @Override
            public void onNext(LoginResponse r) {
                answer.set(r);
            }

            @Override
            public void onError(Throwable e) {
                throw new AssertionError(e);
            }

            @Override
            public void onComplete() {
            }
        });
        waitUntil(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void deviceUnknownUntilItsPhoneLogsInThenGetsTheSeededConfig() {
        RenvaTroApplication.getAppContext().setIpPort(serverIp(), String.valueOf(server.port()), NAME, PHONE);
        LoginResponse unknown = splashLogin();
        assertNull(unknown.getSmartPanic());
        assertEquals("CTANOASIGN", unknown.getStatus());

        loggedIn();
        LoginResponse known = splashLogin();
        assertEquals(NAME, known.getSmartPanic().getNombre());
        assertEquals(1001, known.getSmartPanic().getIdcuenta());
        assertEquals(500, known.getSmartPanic().getConfig().getTrackingDistance());
        assertEquals("E120", known.getConfig().getCIDESOS());
        assertEquals(serverIp(), known.getConfig().getReaderIp());
        assertEquals(String.valueOf(server.port()), known.getConfig().getReaderPort());
    }
}
