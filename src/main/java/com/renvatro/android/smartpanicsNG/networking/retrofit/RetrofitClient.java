/*
 * Builds and caches Retrofit clients for the panic server, each on an OkHttp client with its own
 * credential headers and logging. Each getter takes the base URL from stored login settings or the
 * application's server data and rejects it if any part came through as "null". It then assembles
 * interceptors on the one shared static builder before getRetrofitBuild snapshots it, so
 * setBaseHttpClient has to run before a set*HttpClient method. Cached clients stay until
 * restartRetrofit clears them. A rejected URL is logged and reported, and the getter returns null.
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.networking.SafeHeader;
import com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref.LoginSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref.ParametersSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.AppParams;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitClient {

    private static final Retrofit retrofit = null;
    private static OkHttpClient.Builder httpClient;
    private static Retrofit retrofitUser;
    private static Retrofit retrofitHybrid;
    private static Retrofit retrofitTest;
    private static Retrofit retrofitDownload;
    private static Retrofit retrofitLogin;
    private static Retrofit baseretrofit;

    /**
     * Logs request and response lines and headers to Logcat, never bodies, passing each line
     * through redactLogLine. Added first among the interceptors, it sees the request before the
     * token and signature headers are attached.
     */
    private static final HttpLoggingInterceptor logging =
            new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Log.d("OkHttp", redactLogLine(message));
                }
            }).setLevel(HttpLoggingInterceptor.Level.HEADERS);

    private static String redactLogLine(String message) {
        if (message == null) {
            return null;
        }
        if (message.regionMatches(true, 0, "Authorization:", 0, 14)) {
            return "Authorization: ***";
        }
        return message.replaceAll("([?&][^=&\\s]+=)[^&\\s]*", "$1***");
    }

    /**
     * Reads the user token held by the application at each call, so a new token applies without
     * rebuilding the client.
     */
    private static final Interceptor addUserToken = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String token = RenvaTroApplication.getAppContext().getAwccUserToken();
            Request newRequest = getRequest(request, token);
            return chain.proceed(newRequest);
        }
    };

    private static final Interceptor addAdminToken = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Request newRequest = getRequest(request, AppParams.OAUTH_TOKEN);
            return chain.proceed(newRequest);
        }
    };

    /**
     * Prefers the user token saved in parameter preferences and falls back to OAUTH_TOKEN while
     * that is empty, so the same client works before and after a user token exists.
     */
    private static final Interceptor addHibrydToken = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String AKEY = ParametersSharedPreferenceRepository.getUserToken();
            String token = (AKEY.isEmpty()) ? AppParams.OAUTH_TOKEN : AKEY;
            Request newRequest = getRequest(request, token);
            return chain.proceed(newRequest);
        }
    };

    /**
     * Interceptor que se usa para poder monitorear los paquetes que mandamos y recibimos en nuestro celular
     */
    private static final Interceptor loggingInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String meth = request.method();
            // The request proceeds first so the log line can carry the status code; a call that
            // throws here writes no line.
            Response response = chain.proceed(request);
            String url = redactLogLine(response.request().url().toString());
            String log = meth + " | " + url + " | " + response.code();
            Log.d("@-retrofitclient", log);
            new ReadWriteLog().writeOnLog(log);
            return response;
        }
    };

    public static Retrofit getClientUserToken() {
        if (retrofitUser == null) {
            String url = LoginSharedPreferenceRepository.getIp();
            String port = LoginSharedPreferenceRepository.getPort();
            if (url.isEmpty()) {
                url = RenvaTroApplication.getAppServerData().getIp();
                port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
            }
            String BASE_URL = url + ":" + port + "/";
            Log.d("@-retrofitclient", "baseUrl: " + BASE_URL);

            // A null IP or port concatenates as the text "null", which this check catches.
            if (!BASE_URL.contains("null")) {
                setBaseHttpClient();
                setUserHttpClient();
                retrofitUser = getRetrofitBuild(BASE_URL);
            } else sendUrlError(BASE_URL);
        }
        return retrofitUser;
    }

    public static Retrofit getClientHybrid() {
        if (retrofitHybrid == null) {
            String url = LoginSharedPreferenceRepository.getIp();
            String port = LoginSharedPreferenceRepository.getPort();
            if (url.isEmpty()) {
                url = RenvaTroApplication.getAppServerData().getIp();
                port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
            }
            // Unlike the user and login clients, the address is formatted by validUrl, which can
            // add a scheme.
            String BASE_URL = validUrl(url, port);
            Log.d("@-retrofitclient", "baseUrl: " + BASE_URL);

            if (!BASE_URL.contains("null")) {
                setBaseHttpClient();
                setHybridHttpClient();
                retrofitHybrid = getRetrofitBuild(BASE_URL);
            } else sendUrlError(BASE_URL);
        }
        return retrofitHybrid;
    }

    /**
     * Scalars is registered before Gson, and Retrofit asks converters in order, so String and
     * primitive bodies go as plain text and the rest as JSON. build() snapshots the shared builder
     * as it is now.
     */
    private static Retrofit getRetrofitBuild(String BASE_URL) {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient.build())
                .build();
    }


    /**
     * Unsigned client built on a fresh builder with OkHttp's default timeouts and header logging
     * only. Unlike sendUrlError, it shows the failure toast on the calling thread.
     */
    public static Retrofit getBaseClient() {
        if (baseretrofit == null) {
            httpClient = new OkHttpClient.Builder();

            String BASE_URL = String.valueOf(RenvaTroApplication.getAppServerData().getIp()) + ":" + String.valueOf(RenvaTroApplication.getAppServerData().getPort()) + "/";
            Log.d("@-retrofitclient", "baseUrl: " + BASE_URL);

            if (!BASE_URL.contains("null")) {
                httpClient.addInterceptor(logging);

                baseretrofit = getRetrofitBuild(BASE_URL);
            } else {
                FirebaseCrashlytics.getInstance().log("ERROR URL: " + BASE_URL);
                new ReadWriteLog().writeOnLog("ERROR URL: " + BASE_URL);

                Toast.makeText(RenvaTroApplication.getAppContext(), RenvaTroApplication.getAppContext().getString(R.string.url_no_valid) + " url: " + BASE_URL, Toast.LENGTH_SHORT).show();

            }
        }

        return baseretrofit;
    }

    /**
     * Replaces the shared builder, dropping any interceptors added to the previous one.
     */
    public static void setBaseHttpClient() {
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
    }

    /**
     * Appends to the current shared builder, so it must follow setBaseHttpClient; calling it twice
     * without a reset adds every interceptor twice. Header logging is outermost, then the token,
     * then the file log, which therefore sees the signed request.
     */
    public static void setUserHttpClient() {
        httpClient.addInterceptor(logging);
        httpClient.addInterceptor(addUserToken);

        httpClient.addInterceptor(loggingInterceptor);
    }

    public static void setLoginHttpClient() {
        httpClient.addInterceptor(logging);
        httpClient.addInterceptor(addAdminToken);

        httpClient.addInterceptor(loggingInterceptor);
    }

    public static void setHybridHttpClient() {
        httpClient.addInterceptor(logging);
        httpClient.addInterceptor(addHibrydToken);

        httpClient.addInterceptor(loggingInterceptor);
    }

    /**
     * Same setup as getBaseClient, but cached in its own field.
     */
    public static Retrofit getDownloadClient() {
        if (retrofitDownload == null) {
            httpClient = new OkHttpClient.Builder();

            String BASE_URL = String.valueOf(RenvaTroApplication.getAppServerData().getIp()) + ":" + String.valueOf(RenvaTroApplication.getAppServerData().getPort()) + "/";
            Log.d("@-retrofitclient", "baseUrl: " + BASE_URL);

            if (!BASE_URL.contains("null")) {
                httpClient.addInterceptor(logging);

                retrofitDownload = getRetrofitBuild(BASE_URL);
            } else {
                FirebaseCrashlytics.getInstance().log("ERROR URL: " + BASE_URL);
                new ReadWriteLog().writeOnLog("ERROR URL: " + BASE_URL);

                Toast.makeText(RenvaTroApplication.getAppContext(), RenvaTroApplication.getAppContext().getString(R.string.url_no_valid) + " url: " + BASE_URL, Toast.LENGTH_SHORT).show();

            }
        }

        return retrofitDownload;
    }

    public static Retrofit getTestClient(String url, String port) {
        retrofitTest = null;
        httpClient = new OkHttpClient.Builder();
        String BASE_URL = url + ":" + port + "/";
        Log.d("@-retrofitclient", "baseUrl: " + BASE_URL);
        if (!url.substring(Math.max(0, url.length() - 6)).contains(":") && !BASE_URL.contains("null")) {
            httpClient.addInterceptor(logging);
            httpClient.addInterceptor(addUserToken);

            retrofitTest = getRetrofitBuild(BASE_URL);
        }

        return retrofitTest;
    }

    /**
     * Adds the token as Authorization, then the _t, _n and _h values from SafeHeader, which is
     * built from the token, method and full URL. If SafeHeader throws, the request goes out with
     * only Authorization.
     */
    private static Request getRequest(Request request, String token){
        SafeHeader headers = new SafeHeader(token,request.method(),request.url().toString());

        Request newRequest = request.newBuilder()
                .addHeader("Authorization", token)
                .build();
        try {
            newRequest = newRequest.newBuilder()
                    .addHeader("_t", headers.getUtcTimeStamp())
                    .addHeader("_n", headers.getNonce())
                    .addHeader("_h", headers.getB64Sign())
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUrl url = newRequest.url();
        String log="";
        log +="url: "+redactLogLine(newRequest.url().toString())+"\n";
        log += "method: " + newRequest.method() + "\n";
        // names() lists each header name once, and get returns that header's last value.
        for (String headerName : newRequest.headers().names()) {
            // the token itself is never written to the log
            String headerValue = headerName.equalsIgnoreCase("Authorization") ? "***" : newRequest.headers().get(headerName);
            log += headerName +":"+ headerValue+"\n";
        }
        Log.d("@-retrofitclient", log);
        newRequest = newRequest.newBuilder()
                .url(url)
                .build();
        return newRequest;
    }

    public static Retrofit getLoginClient(){
        if (retrofitLogin == null) {
            String url = LoginSharedPreferenceRepository.getIp();
            String port = LoginSharedPreferenceRepository.getPort();
            if (url.isEmpty()) {
                url = RenvaTroApplication.getAppServerData().getIp();
                port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
            }
            String BASE_URL = url + ":" + port + "/";
            Log.d("@-retrofitclient", "baseUrl: " + BASE_URL);

            if (!BASE_URL.contains("null")) {
                setBaseHttpClient();
                setLoginHttpClient();
                retrofitLogin = getRetrofitBuild(BASE_URL);
            } else sendUrlError(BASE_URL);
        }
        return retrofitLogin;
    }

    /**
     * Reports the rejected URL to Crashlytics and the log file, then posts the toast to the main
     * looper so it shows whatever thread called the getter.
     */
    private static void sendUrlError(String BASE_URL) {
        FirebaseCrashlytics.getInstance().log("ERROR URL: " + BASE_URL);
        new ReadWriteLog().writeOnLog("ERROR URL: " + BASE_URL);

        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RenvaTroApplication.getAppContext(), RenvaTroApplication.getAppContext().getString(R.string.url_no_valid) + " url: " + BASE_URL, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Builds a new client on each call against the fixed test-server address, with header logging
     * only. The local builder shadows the shared field, so the other clients' setup is untouched.
     */
    public static Retrofit getFixClient() {
        OkHttpClient.Builder httpClient;
        httpClient = new OkHttpClient.Builder();
        String BASE_URL = "http://test-server.example";
        Log.d("@-retrofitclient", "baseUrl: " + BASE_URL);

        httpClient.addInterceptor(logging);

        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient.build())
                .build();
    }

    /**
     * Call after the stored server address changes. ServiceGenerator keeps services made from
     * these clients, so its restartServices is needed too.
     */
    public static void restartRetrofit() {
        retrofitUser = null;
        retrofitHybrid = null;
        retrofitLogin = null;
        retrofitDownload = null;
        retrofitTest = null;
        baseretrofit = null;
    }

    private static String validUrl(String url, String port) {
        String BASE_URL = "";
        if (url.contains("http")){
            BASE_URL = url+":"+port+"/";
        }else if(port.contentEquals("443")){
            BASE_URL = "https://"+url;
        }else {
            BASE_URL = "http://"+url+":"+port+"/";
        }
        return BASE_URL;
    }
}
