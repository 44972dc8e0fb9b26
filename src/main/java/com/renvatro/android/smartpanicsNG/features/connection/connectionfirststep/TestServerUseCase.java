package com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginConfig;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.networking.retrofit.RetrofitClient;
import com.renvatro.android.smartpanicsNG.networking.retrofit.TestIpPortService;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;

/**
 * Checks that a server answers the login endpoint before its address is kept. The address is
 * "ip:port", the ip with its scheme (both callers add it); on success the observer gets the
 * address back.
 */
public class TestServerUseCase {

    public static void execute(final String address, DisposableSingleObserver<String> observer) {
        int separator = address.lastIndexOf(':');
        String ip = address.substring(0, separator);
        String port = address.substring(separator + 1);

        Single<String> test;
        Retrofit client = RetrofitClient.getTestClient(ip, port);
        // A rejected address reaches the observer as an error, like a failed call.
        if (client == null) {
            test = Single.error(new IllegalArgumentException("Invalid server address: " + address));
        } else {
            // The device-only login body asks nothing of the user; any parsed answer means the
            // server is there.
            String body = new Gson().toJson(new LoginConfig());
            // Only the first answer counts; a stream that ends without one fails with
            // NoSuchElementException.
            test = client.create(TestIpPortService.class).login(body)
                    .firstOrError()
                    .map(new Function<LoginResponse, String>() {
                        @Override
                        public String apply(LoginResponse loginResponse) {
                            return address;
                        }
                    });
        }
        test.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
