package com.renvatro.android.smartpanicsNG.testsupport;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.common.login.LoginUseCase;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginBody;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GetModulesUseCase;
import com.renvatro.android.smartpanicsNG.features.common.usecase.NetworkResponseListener;
import com.renvatro.android.smartpanicsNG.networking.retrofit.RetrofitClient;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref.LoginSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the server stand-in (stubs/server) runs in-process, seeded afresh for each
 * test; its fixed-host listeners (443, 80) answer the hosts that stubs/server/hosts points here.
 * Each test class stops it when it ends: a class with test shadows runs in a Robolectric sandbox
 * of its own, whose stand-in then takes those ports.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The phone seeded in stubs/server/data.json. */
    protected static final String NAME = "Laura Gómez";
    protected static final String PHONE = "1155550101";

    protected static StandInServer server;

    @Before
    public void seedStandIn() throws IOException {
        // The server is static: the first test of a class starts it on a free port plus 443 and
        // 80; later tests only reseed it.
        if (server == null) {
            server = StandInServer.start(0, 443, 80);
        } else {
            server.reset();
        }
    }

    @AfterClass
    public static void stopStandIn() {
        if (server != null) {
            server.stop();
            // Null, so the next class's first test starts a fresh server that can take the fixed
            // ports.
            server = null;
        }
    }

    @After
    public void centreBack() throws IOException {
        // Set only by centre; with the property gone, reset goes back to the plain seed for the
        // next test.
        if (System.clearProperty("standin.data") != null) {
            server.reset();
        }
    }

    /** The centre's data for this test: the seed with the edits given. */
    protected void centre(Consumer<JsonObject> edit) throws IOException {
        JsonObject root;
        // A relative path, so it resolves against the working directory: the tests must run from
        // the project root.
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/server/data.json"), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(in).getAsJsonObject();
        }
        edit.accept(root);
        Path file = Files.createTempFile("standin", ".json");
        // The file stays until the JVM ends.
        file.toFile().deleteOnExit();
        Files.write(file, root.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("standin.data", file.toString());
        // reset picks up the edited data through the property just set.
        server.reset();
    }

    /** The address the user types to reach the stand-in. */
    protected String serverIp() {
        // The scheme is part of the address; the port is passed on its own.
        return "http://127.0.0.1";
    }

    /**
     * The state the first-run flow leaves (connection, identity, login, terms accepted), reached
     * with the app's own login call, for tests of the jobs that start at home.
     */
    protected LoginResponse loggedIn() {
        return loggedIn(NAME, PHONE);
    }

    /** The same for another seeded phone, by its name and phone. */
    protected LoginResponse loggedIn(String name, String phone) {
        RenvaTroApplication app = RenvaTroApplication.getAppContext();
        RenvaTroApplication.getAppGlobalData().setImei(ToolBox.getDeviceImei(app));
        app.setIpPort(serverIp(), String.valueOf(server.port()), name, phone);
        LoginSharedPreferenceRepository.setUser(name);
        LoginSharedPreferenceRepository.setNumber(phone);
        // Rebuilt after setIpPort so the clients use the address just set.
        RetrofitClient.restartRetrofit();
        ServiceGenerator.restartServices();
        AtomicReference<LoginResponse> answer = new AtomicReference<>();
        LoginUseCase login = new LoginUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        login.setLoginBody(new LoginBody(name, phone));
        login.execute(new DisposableObserver<LoginResponse>() {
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
        // The observer runs on the main thread, which only moves when waitUntil idles the looper.
        waitUntil(() -> answer.get() != null);
        app.setLoginResponse(answer.get(), false);
        FirstConfigSharedPreferenceRepository.setLanguageAppSetted(true);
        FirstConfigSharedPreferenceRepository.setTermsAppNotSetted(false);
        FirstConfigSharedPreferenceRepository.setFirstConfigAppFinished(true);
        // Set to the current license version, so it counts as accepted.
        FirstConfigSharedPreferenceRepository.setLicenseVersionAccepted(
                RenvaTroApplication.getAppConfigData().getLicenseVersion());
        return answer.get();
    }

    /** Logged in, with the server's modules loaded as home's start chain does. */
    protected void loggedInWithModules() {
        loggedIn();
        new GetModulesUseCase().execute(new NetworkResponseListener() {
            @Override
            public void onSuccess(int service) {
                // Set here, as home's start chain would, once the modules are loaded.
                RenvaTroApplication.getAppGlobalData().setModulesLoaded(true);
            }

            @Override
            public void onError() {
                throw new AssertionError("modules");
            }
        });
        waitUntil(() -> RenvaTroApplication.getAppGlobalData().isModulesLoaded());
    }

    /** Like waitUntil, but lets the clock run on too (delayed posts, Picasso's batches). */
    protected static void settle(BooleanSupplier condition) {
        waitUntil(() -> {
            // Each round moves the looper's clock 250 ms, so delayed posts fall due; the 30 s
            // limit is still wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return condition.getAsBoolean();
        });
    }

    /** Runs the main looper until the condition holds (network and Rx work finish on other threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        // 30 s of wall time, not looper time.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs what is posted so far; the sleep gives the network and Rx threads time to go
            // on.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs once more after the condition holds, so callbacks posted by the last work have run.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
