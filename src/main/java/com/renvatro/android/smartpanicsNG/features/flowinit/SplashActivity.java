/*
 * Startup screen that starts the configured Bluetooth button service, registers broadcasts and
 * location, and then takes the user through location and extra runtime permissions before choosing
 * where to go. Once permissions are handled, initialize() records device data. It then either
 * sends the user to language selection or continues configuration, optionally from a deep link
 * whose "code" query parameter carries server and contact data. Each exit path starts one next
 * screen (connection, landing, terms, login or home) and calls finish() so the splash leaves the
 * back stack. Server, PIN and login state live in the application's shared global objects, not in
 * this activity. A result for the import request skips this chain and opens the show-data screen
 * directly.
 */
package com.renvatro.android.smartpanicsNG.features.flowinit;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.TimerAlarmConfiguration;
import com.renvatro.android.smartpanicsNG.features.base.MyBaseActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.ValrtService;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.FlicButtonService;
import com.renvatro.android.smartpanicsNG.features.common.login.LoginConfigUseCase;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginConfig;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.connection.ConnectionChooseCountryActivity;
import com.renvatro.android.smartpanicsNG.features.connection.ConnectionChooseQRLandingActivity;
import com.renvatro.android.smartpanicsNG.features.connection.ConnectionFirstStepShowDataActivity;
import com.renvatro.android.smartpanicsNG.features.connection.ConnectionSecondStepActivity;
import com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep.ConnectionFirstStepActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.pin.LoginActivity;
import com.renvatro.android.smartpanicsNG.features.settings.IdiomaActivity;
import com.renvatro.android.smartpanicsNG.location.CustomLocationManager;
import com.renvatro.android.smartpanicsNG.networking.retrofit.RetrofitClient;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref.LoginSharedPreferenceManager;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SplashActivity extends MyBaseActivity {

    /**
     * Log tag taken from the class's simple name.
     */
    private static final String TAG = SplashActivity.class.getSimpleName();


    /**
     * Public intent key for a boolean read from the launching intent and forwarded unchanged to
     * HomeActivity.
     */
    public static final String EXTRA_FROM_BUTTON = "EXTRA_FROM_BUTTON";


    /**
     * Extra keys read from the import result in onActivityResult to build the alarm, timer, PIN
     * and server settings.
     */
    private static final String ALARM_SOS_TIME = "ALARM_SOS_TIME";
    private static final String ALARM_SOS_HIDE = "ALARM_SOS_HIDE";
    private static final String ALARM_SOS_SOUND = "ALARM_SOS_SOUND";
    private static final String ALARM_SOS_DELAY_TIME = "ALARM_SOS_DELAY_TIME";
    private static final String ALARM_SOS_DELAY_HIDE = "ALARM_SOS_DELAY_HIDE";
    private static final String ALARM_SOS_RINGTONE = "ALARM_SOS_RINGTONE";
    private static final String IP = "IP";
    private static final String PORT = "PORT";
    private static final String NAME = "NAME";
    private static final String PHONE = "PHONE";
    private static final String PIN = "PIN";


    /**
     * Alarm id received in the "alarm_to_send" extra, forwarded to HomeActivity or LoginActivity
     * when not null.
     */
    private String alarm;
    private String alarmName;
    private String code;
    private String cancelCode;
    private String ip;
    private String name;
    private String phone;
    private String port;

    /**
     * Copied from the "no_countdown" extra; stays false when the key is absent, and helps decide
     * between home and the PIN login.
     */
    private boolean noCountDown = false;


    /**
     * Request code that onActivityResult checks before reading import extras; results with any
     * other code are ignored there.
     */
    private static final int IMPORT_REQUEST = 1000;
    private static final String LANGUAGE_CODE = "LANGUAGE_CODE";
    private static final String LANGUAGE_NAME = "LANGUAGE_NAME";

    /**
     * Selects between processSignature and processSmartPanics in continueConfigProcess, and
     * between the two fallback screens in configLogin's error handler.
     */
    private boolean signature = false;

    /**
     * Holds the login-config observer created in configLogin.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Work here runs before any permission check; the real routing is deferred through timers and
     * the permission callback, which end in initialize().
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Log.d(TAG, "onCreate");

        ReadWriteLog readWriteLog = new ReadWriteLog();
        readWriteLog.writeOnLog("Application startup");

        // Called first so the login preference singleton has a context before the repositories
        // below are read.
        LoginSharedPreferenceManager.getInstance(this);
        if (BtButtonSharedPreferenceRepository.isPanicButtonConfigured()) {
            // Mode 1 starts FlicButtonService, mode 2 starts ValrtService, and any other value
            // starts no service.
            if (RenvaTroApplication.getAppConfigData().getFuncBtnBluetooth() == 1) { // funcionamiento 1 punico de Flic
                Intent flicIntent = new Intent(getApplicationContext(), FlicButtonService.class);
                // From API 26 a background app cannot start a plain service, so
                // startForegroundService is used and the service must then promote itself to the
                // foreground.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) //Android Oreo
                    startForegroundService(flicIntent);
                else
                    startService(flicIntent);
            } else if (RenvaTroApplication.getAppConfigData().getFuncBtnBluetooth() == 2) { // funcionamiento 2 Boton valrt que no es punico
                Intent valrtIntent = new Intent(getApplicationContext(), ValrtService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) //Android Oreo
                    startForegroundService(valrtIntent);
                else
                    startService(valrtIntent);
            }
        }

        RenvaTroApplication.getAppContext().registerBroadcast();
        CustomLocationManager.setup();

        // Must run before routing, because processLaunchHomeAndLogin forwards alarm and
        // noCountDown.
        getExtras();

        // Token lookup is asynchronous and only updates global data when it succeeds. Because the
        // listener is scoped to this activity, it is dropped if the activity stops before the
        // token arrives.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String pushToken = instanceIdResult.getToken();
                        Log.i("newToken", pushToken);
                        RenvaTroApplication.getAppGlobalData().setPushToken(pushToken);
                    }
                });

        // Stored both in the field read by this class and in global data for other code.
        signature = true;
        RenvaTroApplication.getAppGlobalData().setSignature(signature);
        RenvaTroApplication.getAppGlobalData().setAppVersion(239);

        // Begins the chain checkUserPermissionsLocation, then the permission result, then
        // checkUserPermissionsExtra, then initialize().
        startTimerPermissionsLocation();
    }

    /**
     * A null alarm extra never overwrites an earlier value, and a missing "no_countdown" key
     * leaves the false default.
     */
    private void getExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("alarm_to_send") != null)
                alarm = extras.getString("alarm_to_send");
            if (extras.containsKey("no_countdown")) {
                noCountDown = extras.getBoolean("no_countdown");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The Handler is created on the main thread, so initialize() later runs on the UI thread after
     * the given delay.
     */
    public void startTimer(long millis) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                initialize();
            }
        }, millis);
    }

    /**
     * Espera un pequeño tiempo antes de chequear los permisos de ubicación.
     */
    public void startTimerPermissionsLocation() {
        // The 250 ms delay lets the splash layout show before any dialog or system permission
        // prompt.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                checkUserPermissionsLocation();
            }
        }, 250);
    }

    /**
     * Runs after the location request has been answered, with the same 250 ms delay.
     */
    public void startTimerPermissionsExtra() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                checkUserPermissionsExtra();
            }
        }, 250);
    }


    /**
     * Reached only after the permission steps; it stores device data in global state and then
     * chooses language setup or configuration.
     */
    void initialize() {

        try {
            // A missing package only logs a stack trace, leaving the version name unset.
            RenvaTroApplication.getAppGlobalData().setAppVersionName(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // getRectSize writes into the Rect it is given, so the Rect held by global data is filled
        // in place.
        getWindowManager().getDefaultDisplay().getRectSize(RenvaTroApplication.getAppGlobalData().getDisplaySize());

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RenvaTroApplication.getAppGlobalData().setDpiDensity(metrics.densityDpi);

        RenvaTroApplication.getAppGlobalData().setImei(ToolBox.getDeviceImei(this));


        // Defaults to an empty string so the equals check below cannot see null when the extra is
        // absent.
        String from = "";
        if (getIntent().hasExtra("from")) {
            from = getIntent().getStringExtra("from");
        }

        // Returning from IdiomaActivity counts as having a language even before the preference is
        // saved, which avoids looping back to the language screen.
        if (FirstConfigSharedPreferenceRepository.isLanguageAppSetted() || from.equals("com.renvatro.android.smartpanicsNG.FROM_IDIOMA_ACTIVITY")) {
            //El idioma ya está configurado
            continueConfigProcess();
        } else {
            // Used on first run, before a language preference exists.
            launchIdiomaActivity();
        }
    }

    /**
     * Without deep-link data every value stays an empty string, so the processors below fall back
     * to stored server data.
     */
    private void continueConfigProcess() {
        String protocol = "";
        String ip = "";
        String port = "";
        String name = "";
        String phone = "";

        // Only the "code" query parameter is read; Util.parseQRData splits it into protocol, ip,
        // port, name and phone.
        Uri uri = getIntent().getData();
        if (uri != null) {
            String qr = uri.getQueryParameter("code");
            HashMap<String, String> parsedData = Util.parseQRData(qr);
            protocol = parsedData.get("protocol");
            ip = parsedData.get("ip");
            port = parsedData.get("port");
            name = parsedData.get("name");
            phone = parsedData.get("phone");
        }

        if (signature) {
            processSignature(protocol, ip, port, name, phone);
        } else {
            processSmartPanics(protocol, ip, port, name, phone);
        }
    }

    /**
     * A QR with protocol, ip and port replaces the stored connection. Otherwise the stored IP
     * decides between the first connection step and terms/home.
     */
    private void processSmartPanics(String protocol, String ip, String port, String name, String phone) {
        if (!protocol.isEmpty() && !port.isEmpty() && !ip.isEmpty()) {
            //Para cuando escanea el qr, entonces se resetea el nakBroadcast
            sendBroadcast(new Intent("com.smartpanics.android.conecta2.NAK_BROADCAST"));
            RenvaTroApplication.getAppContext().clearConnectionData();
            // Joins protocol and host with "//" and stores the port as an int; a non-numeric port
            // makes Integer.parseInt throw.
            RenvaTroApplication.getAppServerData().setIp(protocol + "//" + ip);
            RenvaTroApplication.getAppServerData().setPort(Integer.parseInt(port));

            launchSmartPanicsNamePhoneLogin(protocol, ip, port, name, phone);
        } else {

            // A null stored IP means no server has been set up yet.
            if (RenvaTroApplication.getAppServerData().getIp() == null) {
                launchSmartPanicsFirstLogin();

            } else {
                if (FirstConfigSharedPreferenceRepository.isTermsAppNotSetted()) {
                    launchTermsAndConditions();
                } else {
                    processLaunchHomeAndLogin();
                }
            }
        }
    }

    /**
     * First picks the server source: a trial build picks it from language, id_provider > 0 keeps
     * the stored one, and anything else uses the fixed default on port 443. Then name and phone
     * from the code, or from stored data, decide the next screen.
     */
    private void processSignature(String protocol, String ip, String port, String name, String phone) {
        // The id_provider string resource must hold an integer, or Integer.parseInt throws here.
        int idProvider = Integer.parseInt(getString(R.string.id_provider));
        if (Util.isTrySmartPanicsBuildVariant()) {
            configBaseUrlForTrySmartPanic();
        } else if (idProvider > 0) {
            //do nothing
        } else {
            // Parsing the literal "443" gives the int 443.
            RenvaTroApplication.getAppServerData().setPort(Integer.parseInt("443"));
            RenvaTroApplication.getAppServerData().setIp("https://provider-default.example");
        }

        //Si quiero cambiar de server, desde la misma app
        if (!name.isEmpty() && !phone.isEmpty()) {
            // Con id_provider > 0 el servidor no es fijo: se toma el del código
            if (idProvider > 0) {
                RenvaTroApplication.getAppContext().setIpPort(protocol + "://" + ip, port, name, phone);
            }
            // Name and phone from the code are saved in every provider mode, even when the server
            // itself is not changed.
            RenvaTroApplication.getAppServerData().setName(name);
            RenvaTroApplication.getAppServerData().setPhone(phone);

            if (FirstConfigSharedPreferenceRepository.isTermsAppNotSetted()) {
                launchTermsAndConditions();
            } else {
                processLaunchHomeAndLogin();
            }

        } else {
            // Any missing name or phone sends the user to the first step (provider build with no
            // IP) or to a server login-config query.
            if (RenvaTroApplication.getAppServerData() == null ||
                    RenvaTroApplication.getAppServerData().getName() == null
                    || RenvaTroApplication.getAppServerData().getPhone() == null) {

                if (idProvider > 0 && RenvaTroApplication.getAppServerData().getIp() == null) {
                    launchSmartPanicsFirstLogin();
                }else{
                    configLogin();
                }
            } else {
                // Name and phone that are present but empty also trigger the login-config query;
                // only both non-empty go on toward home.
                if (RenvaTroApplication.getAppServerData().getName().isEmpty() ||
                        RenvaTroApplication.getAppServerData().getPhone().isEmpty()) {
                    configLogin();
                } else {
                    checkLaunchHome();
                }
            }
        }
    }

    /**
     * Terms come first until they are accepted; after that the flow continues to home or PIN
     * login.
     */
    private void checkLaunchHome() {
        if (FirstConfigSharedPreferenceRepository.isTermsAppNotSetted()) {
            launchTermsAndConditions();
        } else {
            processLaunchHomeAndLogin();
        }
    }

    /**
     * Opens HomeActivity when a no-countdown event is still unprocessed, when no PIN is set, or
     * when PIN-at-start is not 1. Otherwise it opens LoginActivity. For example, PIN "1234" with
     * PIN-at-start 1 and no countdown flag leads to LoginActivity.
     */
    private void processLaunchHomeAndLogin() {

        if ((noCountDown && !RenvaTroApplication.getAppContext().getEventProcessed()) ||
                RenvaTroApplication.getAppGlobalData().getPin() == null ||
                RenvaTroApplication.getAppGlobalData().getPin().equals("") ||
                RenvaTroApplication.getAppContext().getPinApplicationStarts() != 1) {

            // Saving the language flag on the home path lets later launches skip the language
            // screen in initialize().
            FirstConfigSharedPreferenceRepository.setLanguageAppSetted(true);

            boolean fromButton = getIntent().getBooleanExtra(EXTRA_FROM_BUTTON, false);
            Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (alarm != null)
                intent.putExtra("alarm_to_send", alarm);

            intent.putExtra("no_countdown", noCountDown);
            intent.putExtra(EXTRA_FROM_BUTTON, fromButton);

            //Chequear si hay push_action en la notificación entrante
            if (getIntent().getExtras() != null && getIntent().getExtras().getString("action", "").equals("INBOX_MESSAGE")) {
                // An incoming inbox notification is forwarded as push_action, and its message_id
                // is stored as pending in the application context.
                intent.putExtra("push_action", "INBOX_MESSAGE");
                RenvaTroApplication.getAppContext().setPendingInboxMessage(getIntent().getExtras().getString("message_id"));
            }

            startActivity(intent);
            finish();

        } else {
            // The PIN login receives only the alarm; noCountDown and the button flag are not
            // forwarded on this path.
            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (alarm != null)
                intent.putExtra("alarm_to_send", alarm);

            startActivity(intent);
            finish();
        }
    }

    /**
     * For trial builds, picks the server from a saved ISO-639-2 language code, then rebuilds the
     * networking clients so later requests use the new IP and port.
     */
    private void configBaseUrlForTrySmartPanic() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        String from = "";
        if (getIntent().hasExtra("from")) {
            from = getIntent().getStringExtra("from");
        }

        // The device locale is saved only when returning from the language screen, so a later
        // locale change has no effect until the language is picked again.
        if (from != null && !from.isEmpty() && from.equals("com.renvatro.android.smartpanicsNG.FROM_IDIOMA_ACTIVITY")) {
            //Se guarda el idioma elegido para elegir el servidor
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("languageForServerTrySmartPanic", Locale.getDefault().getISO3Language());
            editor.apply();
        }

        // Falls back to "eng" when no preference is stored.
        String language = "eng";
        if (prefs != null) {
            String languageTemp = prefs.getString("languageForServerTrySmartPanic", "eng");
            if (languageTemp != null) {
                language = languageTemp;
            }
        }
        // For example, "spa" gives port 8085 on the second trial host, while "eng" or any other
        // code, such as "fra", gives port 8080 on the first.
        switch (language) {
            case "spa":
                RenvaTroApplication.getAppServerData().setPort(8085);
                RenvaTroApplication.getAppServerData().setIp("http://trial-two.example");
                break;
            case "eng":
            default:
                RenvaTroApplication.getAppServerData().setPort(8080);
                RenvaTroApplication.getAppServerData().setIp("http://trial-one.example");
        }
        // Called after the server values change, so clients built against the previous base
        // address are recreated.
        RetrofitClient.restartRetrofit();
        ServiceGenerator.restartServices();
    }

    /**
     * Sends an empty LoginConfig body through LoginConfigUseCase on the io scheduler and handles
     * the result on the main thread. The response decides between the landing page, the second
     * connection step, and terms/home.
     */
    private void configLogin() {
        DisposableObserver<LoginResponse> disposable = new DisposableObserver<LoginResponse>() {

            @Override
            public void onNext(LoginResponse loginResponse) {
                // The raw response is kept in config data before any branch, so later screens can
                // read it whatever path is taken.
                RenvaTroApplication.getAppConfigData().setmLoginResponseRaw(loginResponse);

                // With no smart-panic block, the landing page is used only when status is
                // "LANDING" and the config carries a non-empty landing URL. Every other case goes
                // to the second connection step.
                if (loginResponse.getSmartPanic() == null) {
                    //Si hay una url valida, voy a la landing page de alerta qr
                    if (loginResponse.getStatus() != null && loginResponse.getConfig() != null) {
                        String status = loginResponse.getStatus();
                        String landingUrl = loginResponse.getConfig().getLandingMobileUrl();

                        if (status.equals("LANDING") && !landingUrl.isEmpty()) {
                            launchLandingLogin(landingUrl);
                        } else {
                            launchSignatureLogin();
                        }
                    } else {
                        launchSignatureLogin();
                    }

                } else if (!loginResponse.getSmartPanic().getNombre().isEmpty() &&
                        !loginResponse.getSmartPanic().getTelefono().isEmpty()) {

                    // A response with both name and phone non-empty is stored in the application
                    // context before navigating.
                    RenvaTroApplication.getAppContext().setLoginResponse(loginResponse, !RenvaTroApplication.getAppGlobalData().isSignature());

                    if (FirstConfigSharedPreferenceRepository.isTermsAppNotSetted()) {
                        launchTermsAndConditions();
                    } else {
                        processLaunchHomeAndLogin();
                    }

                } else {
                    launchSignatureLogin();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any network or parsing error is turned into navigation, never shown as an error
                // message.
                if (signature) {
                    launchSignatureLogin();

                } else {
                    launchSmartPanicsFirstLogin();
                }
            }

            @Override
            public void onComplete() {
            }
        };

        // Added before execute so the subscription is tracked from the start.
        mCompositeDisposable.add(disposable);

        LoginConfigUseCase useCase = new LoginConfigUseCase(
                Schedulers.io(),
                AndroidSchedulers.mainThread());


        LoginConfig body = new LoginConfig();

        Log.d(TAG, "login body2:\n" + body.toString());
        useCase.setLoginBody(body);

        useCase.execute(disposable);
    }


    /**
     * First connection step, started without clearing the task.
     */
    private void launchSmartPanicsFirstLogin() {
        Intent intent = new Intent(this, ConnectionFirstStepActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Passes the parsed values on as separate string extras; the port stays a string here.
     */
    private void launchSmartPanicsNamePhoneLogin(String protocol, String ip, String port, String name, String phone) {
        Intent intent = new Intent(this, ConnectionFirstStepShowDataActivity.class);
        intent.putExtra("protocol", protocol);
        intent.putExtra("ip", ip);
        intent.putExtra("port", port);
        intent.putExtra("name", name);
        intent.putExtra("phone", phone);
        startActivity(intent);
        finish();
    }

    private void launchLandingLogin(String landingUrl) {
        Intent intent = new Intent(this, ConnectionChooseQRLandingActivity.class);
        intent.putExtra("landingUrl", landingUrl);
        startActivity(intent);
        finish();
    }

    /**
     * Second connection step, used as the fallback for login-config failures and for incomplete
     * responses.
     */
    private void launchSignatureLogin() {
        Intent intent = new Intent(this, ConnectionSecondStepActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void launchCountrySelector() {
        Intent intent = new Intent(this, ConnectionChooseCountryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Forwards the deep-link data, so a QR code that opened the app survives the language detour
     * and is parsed on return.
     */
    private void launchIdiomaActivity() {
        Intent intent = new Intent(this, IdiomaActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("CALLED_FROM_FLOW_CONFIG", true);
        if (getIntent().getData() != null) {
            intent.setData(getIntent().getData());
        }
        startActivity(intent);
        finish();
    }

    /**
     * The "config" extra marks that terms are being shown during initial setup.
     */
    private void launchTermsAndConditions() {
        Intent intent = new Intent(this, TermsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("config", true);
        startActivity(intent);
        finish();
    }

    /**
     * For an OK import result, applies alarm, timer and PIN settings and the server address, then
     * opens the show-data screen. A cancelled or failed import falls back to the normal flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "requestCode = " + requestCode + " / resultCode = " + resultCode);
        if (requestCode == IMPORT_REQUEST) {
            if (resultCode == RESULT_OK) {

                try {//para que no se cierre la app si faltan datos en el resultado
                    // Alarm and timer settings are applied only when the sound time key is
                    // present; IP and PORT are read either way.
                    if (data.getExtras() != null && data.getExtras().containsKey(ALARM_SOS_TIME)) {
                        RenvaTroApplication.getAppContext()
                                .setAlarmConfiguration(data.getExtras().getString(PIN),
                                        data.getExtras().getInt(ALARM_SOS_TIME),
                                        data.getExtras().getInt(ALARM_SOS_HIDE), data.getExtras().getInt(ALARM_SOS_SOUND), 0, 0);

                        RenvaTroApplication.getAppContext().setTimerAlarmConfiguration(
                                new TimerAlarmConfiguration(data.getExtras().getInt(ALARM_SOS_DELAY_TIME),
                                        data.getExtras().getString(ALARM_SOS_RINGTONE),
                                        data.getExtras().getInt(ALARM_SOS_DELAY_HIDE)));

                        // A non-empty PIN also switches on PIN configuration; a missing PIN makes
                        // equals throw, which the catch turns into the normal flow.
                        if (!data.getExtras().getString(PIN).equals("")) {
                            RenvaTroApplication.getAppContext().setPinConfiguration(0,1,1,1);
                        }
                    }

                    Intent intent = new Intent(this, ConnectionFirstStepShowDataActivity.class);
                    RenvaTroApplication.getAppServerData().setIp(data.getExtras().getString(IP));
                    // PORT arrives as a string; for example, "8080" becomes 8080.
                    RenvaTroApplication.getAppServerData().setPort(Integer.parseInt(data.getExtras().getString(PORT)));

                    if (data.getExtras().getString(IP).contains("://")) {
                        String protocolYIp[] = data.getExtras().getString(IP).split("://");
                        intent.putExtra("protocol", protocolYIp[0]);
                        intent.putExtra("ip", protocolYIp[1]);
                    } else {
                        intent.putExtra("ip", data.getExtras().getString(IP));
                    }
                    intent.putExtra("port", data.getExtras().getString(PORT));
                    intent.putExtra("name", data.getExtras().getString(NAME));
                    intent.putExtra("phone", data.getExtras().getString(PHONE));


                    startActivity(intent);
                    finish();


                } catch (Exception e) {
                    // Missing extras, a null bundle or a bad port all end here, and the normal
                    // startup flow runs instead.
                    initialize();
                }

            } else {
                // Any non-OK result code also resumes the normal startup flow.
                initialize();
            }
        }
    }

    //LOCATION

    /**
     * Chequea el permiso de ubicación, si no lo tiene, pide el permiso de ubicación del sistema para conseguirlo.
     */
    protected void checkUserPermissionsLocation() {

        // Only fine and coarse location are always requested; background location is added from
        // API 29, where it is a separate permission.
        ArrayList<String> neededPermissions = new ArrayList<>();
        neededPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        neededPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

        //Unicamente pedir permiso de ubicación a lo background en API >= 29
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            neededPermissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }

        ArrayList<String> pendingPermissions = new ArrayList<>();

        //para saber cuales permisos del arreglo están dados
        for (String permission : neededPermissions) {
            // Only permissions not yet granted are requested again.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add(permission);
            }
        }

        //si pendingPermissions tiene elementos, están faltando permisos que se deben pedir
        if (pendingPermissions.size() > 0) {

            //Tengo que pedir los permisos que están pendientes
            if (pendingPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) ||
                    pendingPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION) ||
                    pendingPermissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            ) {

                // The dialog cannot be cancelled, so the system prompt appears only after the user
                // taps accept.
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.activate_on_my_way_tracking_alert);
                builder.setCancelable(false).setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();

                        //Unicamente pedir permiso para location
                        checkUserPermissionsMsg(pendingPermissions);

                    }
                });

                AlertDialog alert = builder.create();
                alert.show();


            } else {

                //pedir permiso de otros elementos que no sean location
                checkUserPermissionsMsg(pendingPermissions);
            }

        } else {
            // With everything granted, the extra-permissions step is skipped and initialize() runs
            // after 2 seconds.
            startTimer(2000);
        }
    }

    /**
     * Second permission pass: requests any of these still missing, or goes straight to
     * initialize() after 2 seconds.
     */
    protected void checkUserPermissionsExtra() {

        ArrayList<String> neededPermissions = new ArrayList<>();
        neededPermissions.add(Manifest.permission.CAMERA);
        neededPermissions.add(Manifest.permission.RECORD_AUDIO);
        neededPermissions.add(Manifest.permission.READ_CONTACTS);
        neededPermissions.add(Manifest.permission.WRITE_CONTACTS);
        neededPermissions.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
        neededPermissions.add(Manifest.permission.CALL_PHONE);
        neededPermissions.add(Manifest.permission.READ_PHONE_STATE);
        neededPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);


        ArrayList<String> pendingPermissions = new ArrayList<>();

        //para saber cuales permisos del arreglo están dados
        for (String permission : neededPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add(permission);
            }
        }

        //si pendingPermissions tiene elementos, están faltando permisos que se deben pedir
        if (pendingPermissions.size() > 0) {
            //pedir permiso de otros elementos que no sean location
            checkUserPermissionsMsg(pendingPermissions);
            // Set after the request is sent, so the next permission result goes to initialize()
            // and not back to this method.
            primeraPasadaPermisos = true;
        } else {
            startTimer(2000);
        }
    }

    /**
     * The request is asynchronous; its answer arrives in onRequestPermissionsResult with
     * PERMISSION_REQUEST as the code.
     */
    protected void checkUserPermissionsMsg(ArrayList<String> permissions) {
        ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), PERMISSION_REQUEST);
    }


    protected static final int PERMISSION_REQUEST = 1;
    /**
     * False during the location pass and true once the extra pass has asked for permissions; it
     * routes the next result.
     */
    private boolean primeraPasadaPermisos = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Only PERMISSION_REQUEST is handled; other request codes do nothing here.
        switch (requestCode) {
            case PERMISSION_REQUEST: {

                // The first eight characters and the following six are passed to the log as
                // separate fields.
                String date = ToolBox.getLogDateString();

                // An empty result array, as when the request is interrupted, is logged as denial
                // of every requested permission.
                if (grantResults.length > 0) {

                    for (int i = 0; i < permissions.length; i++) {

                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

                            // Each denial is logged, but the flow continues whether or not
                            // permissions were granted.
                            new ReadWriteLog().writeOnLog("Permission denied by user: " + permissions[i], date.substring(0, 8), date.substring(8, 14), "", "", "");

                        } else {

                            new ReadWriteLog().writeOnLog("Permission granted by user: " + permissions[i], date.substring(0, 8), date.substring(8, 14), "", "", "");

                        }
                    }

                } else {

                    for (int i = 0; i < permissions.length; i++) {

                        new ReadWriteLog().writeOnLog("Permission denied by user: " + permissions[i], date.substring(0, 8), date.substring(8, 14), "", "", "");

                    }
                }

                //Después de pedir los permisos necesarios de ubicación, ahora pido los demás permisos
                if (primeraPasadaPermisos) {
                    // After the extra pass, initialize() runs after 250 ms.
                    startTimer(250);
                } else {
                    // After the location pass, the extra permissions are checked next.
                    startTimerPermissionsExtra();
                }

                break;
            }
        }
    }
}
