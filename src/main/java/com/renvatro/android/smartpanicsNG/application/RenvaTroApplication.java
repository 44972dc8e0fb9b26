/*
 * Application subclass that, in onCreate, sets up the preference managers, creates the server,
 * config and global state holders, fills them from SQLite tables and preferences, then applies the
 * language, notification channels, cached images and activity tracking. The rest of the app
 * reaches those holders through static getters, and instance methods persist each change: they
 * write the table or preference, then update memory or reload from the table. A login response is
 * copied into AppConfigData, the server row and the preference repositories; the logins started by
 * push messages both go through applyBackgroundLogin. The class also starts, stops and schedules
 * the background services and keeps decoded copies of the dealer images.
 */
package com.renvatro.android.smartpanicsNG.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.database.SQLiteHelper;
import com.renvatro.android.smartpanicsNG.domain.Contact;
import com.renvatro.android.smartpanicsNG.domain.DestinationAddress;
import com.renvatro.android.smartpanicsNG.domain.Geocerca;
import com.renvatro.android.smartpanicsNG.domain.GeocercaDealer;
import com.renvatro.android.smartpanicsNG.domain.Language;
import com.renvatro.android.smartpanicsNG.domain.PendingEvent;
import com.renvatro.android.smartpanicsNG.domain.SPImage;
import com.renvatro.android.smartpanicsNG.domain.TimerAlarmConfiguration;
import com.renvatro.android.smartpanicsNG.features.common.login.GetBtnAlarmsPathUseCase;
import com.renvatro.android.smartpanicsNG.features.common.login.GetBtnMenuPathUseCase;
import com.renvatro.android.smartpanicsNG.features.common.login.LoginUseCase;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.btnurls.UrlBtnHomeAlarm;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.btnurls.UrlBtnHomeMenu;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginBody;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.Config;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.SmartPanic;
import com.renvatro.android.smartpanicsNG.features.common.usecase.TestIpPortUseCase;
import com.renvatro.android.smartpanicsNG.features.common.utils.IpPortModel;
import com.renvatro.android.smartpanicsNG.features.home.CheckConfigurationChangeEvent;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.helper.NotificationChannelHelper;
import com.renvatro.android.smartpanicsNG.networking.retrofit.RetrofitClient;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.receiver.BluetoothStateChangedReceiver;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SmsQueue;
import com.renvatro.android.smartpanicsNG.service.impl.AlarmBackgroundService;
import com.renvatro.android.smartpanicsNG.service.impl.HeartBeatService;
import com.renvatro.android.smartpanicsNG.service.impl.OnMyWayService;
import com.renvatro.android.smartpanicsNG.service.impl.SendPendingEventService;
import com.renvatro.android.smartpanicsNG.service.impl.TrackingNewService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.apppref.AppSharedPreferenceManager;
import com.renvatro.android.smartpanicsNG.sharedpreferences.apppref.AppSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceManager;
import com.renvatro.android.smartpanicsNG.sharedpreferences.configuregrouppref.GroupConfigSharedPreferenceManager;
import com.renvatro.android.smartpanicsNG.sharedpreferences.configuregrouppref.GroupConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceManager;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref.LoginSharedPreferenceManager;
import com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref.LoginSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.modulespref.ModulesSharedPreferenceManager;
import com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref.ParametersSharedPreferenceManager;
import com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref.ParametersSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceManager;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.videogrouppref.VideogroupSharedPreferenceManager;
import com.renvatro.android.smartpanicsNG.utils.AppParams;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.ExtraButtonDownloadAsyncTask;
import com.renvatro.android.smartpanicsNG.utils.ImageDownloadAsyncTask;
import com.renvatro.android.smartpanicsNG.utils.ImageDownloadAsyncTaskListener;
import com.renvatro.android.smartpanicsNG.utils.LocalWrapper;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Aplicación: guarda el estado compartido (servidor, configuración de la cuenta, datos globales),
 * lo persiste en SQLite (Renvatro.db) y en las preferencias, y arranca los servicios en segundo
 * plano.
 */
public class RenvaTroApplication extends Application {

    private static final String TAG = "@-" + RenvaTroApplication.class.getSimpleName();

    public static boolean DEBUG_MODE = false;
    /**
     * usui_iid del integrante del grupo que es este teléfono (GroupMapFragment).
     */
    public static String usuIid;

    /**
     * Assigned first thing in onCreate; getAppContext returns null before that.
     */
    private static RenvaTroApplication mInstance;
    /**
     * clearData replaces this with a fresh object, so any caller that kept the old reference will
     * not see later changes.
     */
    private static AppConfigData mAppConfigData;
    private static AppServerData mAppServerData;
    private static AppGlobalData mAppGlobalData;
    /**
     * Set from stored preferences at startup and by setLoginResponse; cleared to null by
     * clearData.
     */
    private static LoginResponse mAppLoginResponse;

    // Preferencias propias de la aplicación
    private static final String SMS_BACKUP_KEY = "SMS_BACKUP_ENABLE";
    /**
     * Kept in the LOCAL_TRACKING_PREFERENCES_NAME file, so the tracking sequence survives
     * restarts.
     */
    private static final String TRACKING_SEQUENCE_KEY = "TRACKING_SEQUENCE";
    /**
     * Every single-row table (server, configuration, home_configuration) is written with _id 1 and
     * CONFLICT_REPLACE, so each save overwrites the same row instead of adding one.
     */
    private static final int SINGLE_ROW_ID = 1;

    /**
     * Pantalla de alarma abierta, para detenerla cuando el servidor lo pide (push ALARM_STOP).
     */
    public interface AlarmActivityInterface {
        void onForceStopRequested();
    }

    private SmsQueue mSmsQueue;
    private Context mCurrentViewContext;
    private AlarmActivityInterface mCurrentAlarmActivity;
    private Activity mMainAppActivity;
    private String mPendingInboxMessage;
    /**
     * Changed only through setBackgroundServiceRunning; while false, the stop methods send no
     * broadcast.
     */
    private boolean mBackgroundServiceRunning;
    private long mLasttimeTermsChecked;
    /**
     * Keeps registerBroadcast from registering a second receiver.
     */
    private boolean mBroadcastRegistered;

    private BitmapDrawable mBGImageBitmap;
    private BitmapDrawable mBakgroundImageBitmap;
    private Bitmap mLogoImageBitmap;
    private boolean mDirtyUI;

    /**
     * Replaced as a whole by loadGeocercas and setGeocercas; editGeocercas changes it in place.
     */
    private ArrayList<Geocerca> mGeocercas = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // AppParams, SQLiteHelper y Tables piden el contexto al cargarse.
        mInstance = this;

        // Each manager gets the context here, before the load calls further down read preference
        // repositories.
        AppSharedPreferenceManager.getInstance(this);
        BtButtonSharedPreferenceManager.getInstance(this);
        GroupConfigSharedPreferenceManager.getInstance(this);
        FirstConfigSharedPreferenceManager.getInstance(this);
        LoginSharedPreferenceManager.getInstance(this);
        ModulesSharedPreferenceManager.getInstance(this);
        ParametersSharedPreferenceManager.getInstance(this);
        TrackingSharedPreferenceManager.getInstance(this);
        VideogroupSharedPreferenceManager.getInstance(this);

        // The holders must exist before the load methods, which write straight into them.
        mAppConfigData = new AppConfigData();
        mAppServerData = new AppServerData();
        mAppGlobalData = new AppGlobalData();
        mSmsQueue = new SmsQueue(1);

        // loadConfigData must follow loadServerData and precede nothing that needs
        // mAppLoginResponse, because its applyHomeConfiguration step reads the response it has
        // just set; the alarm, contact and dealer loads fill mAppGlobalData created above.
        loadServerData();
        loadConfigData();
        loadAlarmConfiguration();
        loadContacts();
        loadGeocercas();
        loadGeocercaDealer();
        // Los servicios que arranca un push o una alarma leen el id del teléfono aunque no se abra
        // ninguna pantalla.
        mAppGlobalData.setImei(ToolBox.getDeviceImei(this));
        // loadPushToken instead of setPushToken, so the value just read is not written back to the
        // same key.
        mAppGlobalData.loadPushToken(PreferenceManager.getDefaultSharedPreferences(this).getString(AppParams.FIR_PUSH_TOKEN, null));

        // persist is false because the language was just read from preferences.
        setLanguage(getLanguage(), false);
        new NotificationChannelHelper(this).createChannels();
        // Decodes whatever image files an earlier download left on disk; missing files give null
        // images.
        loadImageAssets();
        registerActivityLifecycleCallbacks(new AppLifecycleCallback());
    }

    //region Accesos estáticos

    public static RenvaTroApplication getAppContext() {
        // Returns the single instance stored in onCreate.
        return mInstance;
    }

    public static AppConfigData getAppConfigData() {
        return mAppConfigData;
    }

    public static AppServerData getAppServerData() {
        return mAppServerData;
    }

    public static AppGlobalData getAppGlobalData() {
        return mAppGlobalData;
    }

    /**
     * Última respuesta de login aplicada; null hasta el primer login.
     */
    public static LoginResponse getmAppLoginResponse() {
        return mAppLoginResponse;
    }

    public static GeocercaDealer getGeocercaDealer() {
        // Delegates to AppGlobalData, so both getters return the same object.
        return mAppGlobalData.getGeocercaDealer();
    }

    //endregion

    private SQLiteDatabase getDb() {
        // All table access below goes through this helper database.
        return SQLiteHelper.getInstance().getWritableDatabase();
    }

    //region Servidor y login

    private void loadServerData() {
        // Reads only the row with _id 1; with no row, the holder keeps its defaults, with ip null
        // meaning no server chosen.
        Cursor c = getDb().query("server", new String[]{"ip", "port", "name", "phone"}, "_id = ?",
                new String[]{String.valueOf(SINGLE_ROW_ID)}, null, null, null);
        if (c.moveToFirst()) {
            mAppServerData.setIp(c.getString(0));
            // The port is stored as text and parsed; a NULL column gives 0, and text that is not a
            // number makes parseInt throw.
            mAppServerData.setPort(c.isNull(1) ? 0 : Integer.parseInt(c.getString(1)));
            mAppServerData.setName(c.getString(2));
            mAppServerData.setPhone(c.getString(3));
        }
        c.close();
    }

    private void saveServerData() {
        ContentValues values = new ContentValues();
        values.put("_id", SINGLE_ROW_ID);
        values.put("ip", mAppServerData.getIp());
        // The port is always written as its decimal text, so after clearIpPort the column holds
        // "0" and loads back as 0, not as NULL.
        values.put("port", String.valueOf(mAppServerData.getPort()));
        values.put("name", mAppServerData.getName());
        values.put("phone", mAppServerData.getPhone());
        getDb().insertWithOnConflict("server", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Recupera la última respuesta de login guardada (PARAMETERS LOGIN_RESPONSE), las urls de las
     * imágenes de los botones y la visibilidad de los botones de inicio.
     */
    private void loadConfigData() {
        // The stored response is used only when it has both config and account (SmartPanic);
        // otherwise mAppLoginResponse stays null and AppConfigData keeps its defaults.
        LoginResponse stored = ParametersSharedPreferenceRepository.getLoginResponse();
        // Una respuesta sin cuenta (SmartPanic) no es una configuración aplicable.
        if (stored != null && stored.getConfig() != null && stored.getSmartPanic() != null) {
            mAppLoginResponse = stored;
            mAppConfigData.setLoginResponse(stored);
            // updateAlerts runs after setLoginResponse so it works from the stored response.
            mAppConfigData.updateAlerts();
        }
        // Button image urls are restored whether or not a usable login response was found.
        mAppConfigData.setUrlBtnHomeAlarm(ParametersSharedPreferenceRepository.getUrlBtnHomeAlarm());
        mAppConfigData.setmUrlBtnHomeMenu(ParametersSharedPreferenceRepository.getUrlBtnMenu());

        // No filter: the first row of home_configuration is taken.
        Cursor c = getDb().query("home_configuration", new String[]{"sosButtonVisible", "fireButtonVisible",
                "emergencyButtonVisible", "onMyWayButtonVisible", "iAmHereButtonVisible"}, null, null, null, null, null);
        if (c.moveToFirst()) {
            // Must run after mAppLoginResponse is assigned above, because applyHomeConfiguration
            // also writes these values into the account config of that response.
            applyHomeConfiguration(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4));
        }
        c.close();
    }

    /**
     * Aplica un login correcto: guarda la respuesta, toma nombre y teléfono de la cuenta como datos
     * del servidor (salvo keepNamePhone, que conserva los que escribió el usuario) y copia la
     * configuración recibida a las preferencias que leen los servicios.
     */
    public void setLoginResponse(LoginResponse loginResponse, boolean keepNamePhone) {
        mAppLoginResponse = loginResponse;
        // The same object is passed both as the parsed response and as the raw one.
        mAppConfigData.setLoginResponse(loginResponse);
        mAppConfigData.setmLoginResponseRaw(loginResponse);

        SmartPanic smartPanic = loginResponse.getSmartPanic();
        // Null or empty account values do not overwrite: with nombre "" and telefono "555" only
        // the phone changes.
        if (!keepNamePhone && smartPanic != null) {
            if (smartPanic.getNombre() != null && !smartPanic.getNombre().isEmpty())
                mAppServerData.setName(smartPanic.getNombre());
            if (smartPanic.getTelefono() != null && !smartPanic.getTelefono().isEmpty())
                mAppServerData.setPhone(smartPanic.getTelefono());
        }
        // Saved even when keepNamePhone is true, so the row always matches the current ip and
        // port.
        saveServerData();

        // Tracking values are read back from AppConfigData after the new response was set, and
        // stored twice: as current values and as defaults.
        TrackingSharedPreferenceRepository.setTrackingEnabled(mAppConfigData.getTrackingEnabled());
        TrackingSharedPreferenceRepository.setTrackingDistance(mAppConfigData.getTrackingDistance());
        TrackingSharedPreferenceRepository.setTrackingTime(mAppConfigData.getTrackingTime());
        TrackingSharedPreferenceRepository.setTrackingSpeed(mAppConfigData.getTrackingSpeed());
        TrackingSharedPreferenceRepository.setTrackingBattery(mAppConfigData.isTrackingBattery());
        TrackingSharedPreferenceRepository.setTrackingHeartBeat(mAppConfigData.isTrackingHeartBeat());
        ParametersSharedPreferenceRepository.setDefaultTrackingEnabled(mAppConfigData.getTrackingEnabled());
        ParametersSharedPreferenceRepository.setDefaultTrackingDistance(mAppConfigData.getTrackingDistance());
        ParametersSharedPreferenceRepository.setDefaultTrackingTime(mAppConfigData.getTrackingTime());
        ParametersSharedPreferenceRepository.setDefaultTrackingSpeed(mAppConfigData.getTrackingSpeed());
        ParametersSharedPreferenceRepository.setDefaultTrackingBattery(mAppConfigData.isTrackingBattery());
        ParametersSharedPreferenceRepository.setDefaultTrackingHeartBeat(mAppConfigData.isTrackingHeartBeat());
        GroupConfigSharedPreferenceRepository.setConfigureGroupEnabled(mAppConfigData.getConfigureGroupEnabled());
        GroupConfigSharedPreferenceRepository.setConfigureGroupLimit(mAppConfigData.getConfigureGroupLimit());
        ParametersSharedPreferenceRepository.setModoVecinal(mAppConfigData.getModoVecinal());
        ParametersSharedPreferenceRepository.setBtnExtras(mAppConfigData.getBtnExtras());
        ParametersSharedPreferenceRepository.setBtnEncuestas(mAppConfigData.getBtnEncuestas());
        String images = mAppConfigData.getImage();
        // Stored trimmed, with null turned into "", so checkUpdateExtraButtons finds no "/" and
        // skips downloading.
        ParametersSharedPreferenceRepository.setImageBaseURL(images == null ? "" : images.trim());

        // Only written to home_configuration; nothing in memory is changed here.
        saveHomeConfiguration(mAppConfigData.getBtnHomePanicoVisible(), mAppConfigData.getBtnHomeFuegoVisible(),
                mAppConfigData.getBtnHomeAsistenciaVisible(), mAppConfigData.getBtnHomeEnCaminoVisible(),
                mAppConfigData.getBtnHomeEstoyAquiVisible());

        Config config = loginResponse.getConfig();
        // With no config the alert update and dealer zone are skipped, so the previous dealer row
        // stays.
        if (config != null) {
            mAppConfigData.updateAlerts();
            saveGeocercaDealer(config.getGeocercaName(), config.getGeocercaDispersion(), config.getGeocercaCoords());
        }
        // Extra button images are fetched only when BtnExtras is exactly 1.
        if (mAppConfigData.getBtnExtras() == 1) {
            checkUpdateExtraButtons();
        }
        // Runs whether or not config was present; the requests finish later, after this method has
        // returned.
        loadButtonImageUrls();
    }

    /**
     * Pide al servidor las imágenes de los botones de alarma y de las pestañas del dealer.
     */
    private void loadButtonImageUrls() {
        String dealer = FirstConfigSharedPreferenceRepository.getDealer();
        // Without a dealer nothing is requested and the stored urls stay in use.
        if (dealer == null || dealer.isEmpty()) {
            return;
        }
        // The alarm and menu requests run independently; either can finish first, and a failure in
        // one only logs and leaves the other untouched.
        GetBtnAlarmsPathUseCase alarmsPathUseCase = new GetBtnAlarmsPathUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        alarmsPathUseCase.setDealer(dealer);
        alarmsPathUseCase.execute(new DisposableObserver<UrlBtnHomeAlarm>() {
            @Override
            public void onNext(UrlBtnHomeAlarm urlBtnHomeAlarm) {
                // Stored in memory and in preferences, so loadConfigData finds it on the next
                // start.
                mAppConfigData.setUrlBtnHomeAlarm(urlBtnHomeAlarm);
                ParametersSharedPreferenceRepository.setUrlBtnHomeAlarm(urlBtnHomeAlarm);
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "Button images: " + e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });
        GetBtnMenuPathUseCase menuPathUseCase = new GetBtnMenuPathUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        menuPathUseCase.setDealer(dealer);
        menuPathUseCase.execute(new DisposableObserver<UrlBtnHomeMenu>() {
            @Override
            public void onNext(UrlBtnHomeMenu urlBtnHomeMenu) {
                // Same pattern as the alarm urls, for the menu images.
                mAppConfigData.setmUrlBtnHomeMenu(urlBtnHomeMenu);
                ParametersSharedPreferenceRepository.setUrlBtnHomeMenu(urlBtnHomeMenu);
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "Menu images: " + e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Vuelve a iniciar sesión en segundo plano con el nombre y teléfono guardados (push
     * UPDATE_LOGIN) y avisa a la pantalla de inicio para que revise los cambios.
     */
    public void doLogin() {
        final String name = mAppServerData.getName();
        final String phone = mAppServerData.getPhone();
        // Needs a server and a stored name and phone; empty strings are not rejected here.
        if (mAppServerData.getIp() == null || name == null || phone == null) {
            return;
        }
        LoginUseCase loginUseCase = new LoginUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        loginUseCase.setLoginBody(new LoginBody(name, phone));
        loginUseCase.execute(new DisposableObserver<LoginResponse>() {
            @Override
            public void onNext(LoginResponse loginResponse) {
                // All account checks happen in applyBackgroundLogin.
                applyBackgroundLogin(loginResponse);
            }

            @Override
            public void onError(Throwable e) {
                // A failure is only logged; the current configuration and server stay as they
                // were.
                new ReadWriteLog().writeOnLog("Background login failed: " + e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Cambia de servidor por pedido del servidor (push UPDATE_IP_PORT con ConfigIP, por ejemplo
     * "https://host:443"): prueba el login en la nueva dirección y solo si responde con la cuenta
     * la guarda.
     */
    public void doLogin(String configIp) {
        final String name = mAppServerData.getName();
        final String phone = mAppServerData.getPhone();
        // Blank input or no stored account ends the call without changes.
        if (configIp == null || configIp.trim().isEmpty() || name == null || phone == null) {
            return;
        }
        String ip = configIp.trim();
        String port = "";
        int schemeEnd = ip.indexOf("://");
        int colon = ip.lastIndexOf(':');
        if (colon > schemeEnd) {
            port = ip.substring(colon + 1);
            ip = ip.substring(0, colon);
        }
        if (port.isEmpty()) {
            // Without an explicit port, an address starting with the HTTPS protocol and "://" gets
            // DEFAULT_HTTPS_PORT; anything else, including an address with no scheme, gets "80".
            port = ip.startsWith(Constants.PROTOCOL_HTTPS + "://") ? Constants.DEFAULT_HTTPS_PORT : "80";
        }
        final IpPortModel ipPort = new IpPortModel(ip, port);
        // The test login goes to the candidate address, not to the saved server.
        TestIpPortUseCase testIpPortUseCase = new TestIpPortUseCase(Schedulers.io(), AndroidSchedulers.mainThread(), ipPort.getDomain(), ipPort.getPort());
        testIpPortUseCase.setLoginBody(new LoginBody(name, phone));
        testIpPortUseCase.execute(new DisposableObserver<LoginResponse>() {
            @Override
            public void onNext(LoginResponse loginResponse) {
                SmartPanic smartPanic = loginResponse.getSmartPanic();
                // The new server is adopted only when it answers with a non-empty name and phone;
                // otherwise the old server stays saved.
                if (smartPanic != null && smartPanic.getNombre() != null && !smartPanic.getNombre().isEmpty()
                        && smartPanic.getTelefono() != null && !smartPanic.getTelefono().isEmpty()) {
                    clearIpPort();
                    // The account name and phone from the response replace the stored ones along
                    // with the new address.
                    setIpPort(ipPort.getDomain(), ipPort.getPort(), smartPanic.getNombre(), smartPanic.getTelefono());
                    // Runs after the new address is saved and the HTTP clients are rebuilt, so
                    // requests made while applying the login use the new server.
                    applyBackgroundLogin(loginResponse);
                }
            }

            @Override
            public void onError(Throwable e) {
                new ReadWriteLog().writeOnLog("Server change failed: " + e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void applyBackgroundLogin(LoginResponse loginResponse) {
        // A response without an account or without config is logged and ignored, leaving the
        // current configuration in place.
        if (loginResponse.getSmartPanic() == null || loginResponse.getConfig() == null) {
            new ReadWriteLog().writeOnLog("Background login: no account");
            return;
        }
        // keepNamePhone is false, so the name and phone from the response overwrite the stored
        // ones.
        setLoginResponse(loginResponse, false);
        // Re-evaluates tracking with the preferences setLoginResponse just wrote, then fetches the
        // images with no listener.
        checkStartGeoLocationReportService();
        downloadAppImages(null);
        // The home screen learns of the change through this event.
        EventBus.getDefault().post(new CheckConfigurationChangeEvent());
    }

    /**
     * Guarda un servidor nuevo con su cuenta; los clientes HTTP se rearman para usarlo.
     */
    public void setIpPort(String ip, String port, String name, String phone) {
        mAppServerData.setIp(ip);
        // port must be decimal text, optionally with spaces around it: " 443 " becomes 443.
        mAppServerData.setPort(Integer.parseInt(port.trim()));
        mAppServerData.setName(name);
        mAppServerData.setPhone(phone);
        saveServerData();
        // Mirrors the server into the login preferences, port as trimmed text.
        LoginSharedPreferenceRepository.setIp(ip);
        LoginSharedPreferenceRepository.setPort(port.trim());
        LoginSharedPreferenceRepository.setUser(name);
        LoginSharedPreferenceRepository.setNumber(phone);
        // Both clients are rebuilt so that later requests use the new address.
        RetrofitClient.restartRetrofit();
        ServiceGenerator.restartServices();
    }

    /**
     * Olvida la dirección del servidor, conservando la cuenta; los clientes HTTP se rearman con
     * el próximo setIpPort.
     */
    public void clearIpPort() {
        // Name and phone stay in memory and in the row; port 0 is saved as "0".
        mAppServerData.setIp(null);
        mAppServerData.setPort(0);
        saveServerData();
        // The login preferences get empty strings, not null.
        LoginSharedPreferenceRepository.setIp("");
        LoginSharedPreferenceRepository.setPort("");
    }

    /**
     * Olvida servidor, cuenta y tokens de acceso.
     */
    public void clearConnectionData() {
        // Name and phone are cleared before clearIpPort so its single save writes all four fields
        // cleared.
        mAppServerData.setName(null);
        mAppServerData.setPhone(null);
        clearIpPort();
        LoginSharedPreferenceRepository.setUser("");
        LoginSharedPreferenceRepository.setNumber("");
        ParametersSharedPreferenceRepository.setUserToken("");
        ParametersSharedPreferenceRepository.setTelIdKey("");
    }

    /**
     * Cierra la sesión: además de la conexión borra la configuración de la cuenta y sus geocercas,
     * y detiene el seguimiento.
     */
    public void clearData() {
        // Both stop requests are broadcasts that go out only while a service has reported itself
        // running.
        stopGeoLocationReportService();
        stopPowerButtonListenerService();
        clearConnectionData();
        // Runs after clearConnectionData has set the tokens to "", then clears the whole
        // parameters store.
        ParametersSharedPreferenceRepository.clear();
        // A fresh object replaces the old one, so references obtained earlier keep the old
        // configuration.
        mAppConfigData = new AppConfigData();
        mAppLoginResponse = null;
        setGeocercas(new ArrayList<Geocerca>());
        // Leaves one dealer row with name "", dispersion 0 and null coords rather than an empty
        // table.
        saveGeocercaDealer("", 0, null);
    }

    public String getAwccUserToken() {
        return mAppConfigData.getAwccUserToken();
    }

    public long getAwccUserId() {
        return mAppConfigData.getAwccUserId();
    }

    public void setLasttimeTermsChecked(long time) {
        mLasttimeTermsChecked = time;
    }

    public long getLasttimeTermsChecked() {
        return mLasttimeTermsChecked;
    }

    //endregion

    //region Idioma

    public Language getLanguage() {
        // Builds a new Language from the stored code on each call.
        return new Language(AppSharedPreferenceRepository.getLanguage());
    }

    public void setLanguage(Language language) {
        setLanguage(language, true);
    }

    /**
     * Aplica el idioma a los recursos de la aplicación; persist lo guarda además como idioma
     * elegido (SETTINGS LANGUAGE).
     */
    public void setLanguage(Language language, boolean persist) {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        // Changes the shared Configuration in place, then pushes it to the application's Resources
        // with the current display metrics.
        configuration.setLocale(LocalWrapper.getLocale(language.getCode()));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        if (persist) {
            AppSharedPreferenceRepository.setLanguage(language.getCode());
        }
    }

    //endregion

    //region Eventos y alarmas

    /**
     * Siguiente número de paquete de evento (tabla packetid).
     */
    public synchronized int getPacketid() {
        // synchronized on this instance, and the increment runs before the read, so a row holding
        // 4 gives 5; with no row the UPDATE changes nothing and 0 is returned.
        SQLiteDatabase db = getDb();
        db.execSQL("UPDATE packetid SET packetid = packetid + 1");
        Cursor c = db.rawQuery("SELECT packetid FROM packetid", null);
        int packetId = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return packetId;
    }

    /**
     * Siguiente número de secuencia de los paquetes de seguimiento.
     */
    public synchronized long getTrackingSequence() {
        SharedPreferences prefs = getSharedPreferences(AppParams.LOCAL_TRACKING_PREFERENCES_NAME, MODE_PRIVATE);
        // Starts from 0 when never set, so the first call returns 1; commit() writes synchronously
        // before the value is returned.
        long sequence = prefs.getLong(TRACKING_SEQUENCE_KEY, 0) + 1;
        prefs.edit().putLong(TRACKING_SEQUENCE_KEY, sequence).commit();
        return sequence;
    }

    /**
     * 1 cuando un evento que no se pudo enviar puede salir por SMS a la central.
     */
    public int isSMSBackupEnabled() {
        // Returns 1 while the key has never been written.
        return getSharedPreferences(AppParams.SMS_BACKUP_PREFERENCES_NAME, MODE_PRIVATE).getInt(SMS_BACKUP_KEY, 1);
    }

    public void setEventProcessed(boolean processed) {
        // commit() writes synchronously, so a read right after sees the new value.
        getSharedPreferences(AppParams.EVENTS_PREFERENCES_NAME, MODE_PRIVATE).edit()
                .putBoolean(AppParams.EVENTS_PROCESSED, processed).commit();
    }

    public boolean getEventProcessed() {
        // false while the key has never been written.
        return getSharedPreferences(AppParams.EVENTS_PREFERENCES_NAME, MODE_PRIVATE).getBoolean(AppParams.EVENTS_PROCESSED, false);
    }

    public String getSosDelayedSendImageCode() {
        return AppParams.EVENT_SEND_PICTURE;
    }

    /**
     * El seguimiento del destino de "en camino" usa el mismo código que los minutos agregados
     * (ambos van con zona 7).
     */
    public String getSosDelayedTimerTrackingCode() {
        return mAppConfigData.getSosDelayedTimerMinCode();
    }

    /**
     * El latido se informa como test periódico (CIDTST).
     */
    public String getHeartBeatAlarmCode() {
        return mAppConfigData.getTestAlarmCode();
    }

    public void setCurrentAlarmActivity(AlarmActivityInterface alarmActivity) {
        mCurrentAlarmActivity = alarmActivity;
    }

    public AlarmActivityInterface getCurrentAlarmActivity() {
        return mCurrentAlarmActivity;
    }

    public void startAlarmBackgroundService(String alarm, String code, String cancelCode, long queueId, int packetId) {
        // Every alarm parameter travels as an intent extra under the service's own keys.
        Intent intent = new Intent(this, AlarmBackgroundService.class);
        intent.putExtra(AlarmBackgroundService.ALARM, alarm);
        intent.putExtra(AlarmBackgroundService.CODE, code);
        intent.putExtra(AlarmBackgroundService.CANCEL_CODE, cancelCode);
        intent.putExtra(AlarmBackgroundService.QUEUE_ID, queueId);
        intent.putExtra(AlarmBackgroundService.PACKET_ID, packetId);
        // On Android 8 and later a service started this way must call startForeground shortly
        // after starting.
        ContextCompat.startForegroundService(this, intent);
    }

    /**
     * Cancela la alarma en curso; el servicio envía la restauración y se detiene.
     */
    public void stopAlarmBackgroundService() {
        // setPackage limits delivery to receivers in this app.
        sendBroadcast(new Intent(AlarmBackgroundService.CANCEL_BROADCAST).setPackage(getPackageName()));
    }

    public boolean checkServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Matches by fully qualified class name among the services the system reports; on Android
        // 8 and later that list covers only the app's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void startOnMyWayService(Bundle bundle) {
        Intent intent = new Intent(this, OnMyWayService.class);
        intent.putExtras(bundle);
        // The caller's bundle becomes the service's extras unchanged.
        ContextCompat.startForegroundService(this, intent);
    }

    //endregion

    //region Configuración de alarmas y seguridad

    private void loadAlarmConfiguration() {
        // Reads only row _id 1; with no row the AppGlobalData defaults stay.
        Cursor c = getDb().query("configuration", new String[]{"pin", "timer", "background", "sound",
                        "sosOnPowerButton", "repeatSound", "timerSecons", "timerSound", "timerBackground"},
                "_id = ?", new String[]{String.valueOf(SINGLE_ROW_ID)}, null, null, null);
        if (c.moveToFirst()) {
            mAppGlobalData.setPin(c.getString(0));
            mAppGlobalData.setTimer(c.getInt(1));
            mAppGlobalData.setBackground(c.getInt(2));
            mAppGlobalData.setSound(c.getInt(3));
            mAppGlobalData.setSosOnPowerButton(c.getInt(4));
            mAppGlobalData.setRepeatSound(c.getInt(5));
            // A NULL timerSecons means no timer configuration, and the field is left untouched.
            if (!c.isNull(6)) {
                mAppGlobalData.setTimerAlarmConfiguration(new TimerAlarmConfiguration(c.getInt(6), c.getString(7), c.getInt(8)));
            }
        }
        c.close();
    }

    private void saveAlarmConfiguration() {
        ContentValues values = new ContentValues();
        values.put("_id", SINGLE_ROW_ID);
        values.put("pin", mAppGlobalData.getPin());
        values.put("timer", mAppGlobalData.getTimer());
        values.put("background", mAppGlobalData.getBackground());
        values.put("sound", mAppGlobalData.getSound());
        values.put("sosOnPowerButton", mAppGlobalData.getSosOnPowerButton());
        values.put("repeatSound", mAppGlobalData.getRepeatSound());
        TimerAlarmConfiguration timerConfiguration = mAppGlobalData.getTimerAlarmConfiguration();
        // With no timer configuration those columns are left out, and because REPLACE deletes and
        // reinserts the row, they end up at their defaults and any earlier timer values are lost.
        if (timerConfiguration != null) {
            values.put("timerSecons", timerConfiguration.getSecons());
            values.put("timerSound", timerConfiguration.getSound());
            values.put("timerBackground", timerConfiguration.getBackground());
        }
        getDb().insertWithOnConflict("configuration", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * pin, cuenta regresiva (ms), ocultar pantalla de alarma, sonido, SOS con el botón de encendido
     * y minutos de repetición del sonido.
     */
    public void setAlarmConfiguration(String pin, int timer, int hide, int sound, int sosOnPowerButton, int repeatSound) {
        // All six values change in memory first, then one save writes the whole row.
        mAppGlobalData.setPin(pin);
        mAppGlobalData.setTimer(timer);
        mAppGlobalData.setBackground(hide);
        mAppGlobalData.setSound(sound);
        mAppGlobalData.setSosOnPowerButton(sosOnPowerButton);
        mAppGlobalData.setRepeatSound(repeatSound);
        saveAlarmConfiguration();
    }

    public void setTimerAlarmConfiguration(TimerAlarmConfiguration timerAlarmConfiguration) {
        // The save rewrites the full row, including the six alarm values currently in memory.
        mAppGlobalData.setTimerAlarmConfiguration(timerAlarmConfiguration);
        saveAlarmConfiguration();
    }

    /**
     * Dónde se pide el PIN (1 = se pide): al abrir la aplicación, al iniciar una alarma, al
     * restaurarla y al entrar a la configuración.
     */
    public void setPinConfiguration(int applicationStarts, int alarmStarts, int alarmRestoration, int configuration) {
        // All four flags go in one edit and commit() writes them synchronously.
        getSharedPreferences(AppParams.SECURITY_PREFERENCES_NAME, MODE_PRIVATE).edit()
                .putInt(AppParams.SECURITY_PIN_APP_STARTS, applicationStarts)
                .putInt(AppParams.SECURITY_PIN_ALARM_STARTS, alarmStarts)
                .putInt(AppParams.SECURITY_PIN_ALARM_RESTORATION, alarmRestoration)
                .putInt(AppParams.SECURITY_PIN_CONFIGURATION, configuration)
                .commit();
    }

    private int getPinSetting(String key) {
        // 0 when never set, so by default no PIN is asked anywhere.
        return getSharedPreferences(AppParams.SECURITY_PREFERENCES_NAME, MODE_PRIVATE).getInt(key, 0);
    }

    public int getPinApplicationStarts() {
        return getPinSetting(AppParams.SECURITY_PIN_APP_STARTS);
    }

    public int getPinAlarmStarts() {
        return getPinSetting(AppParams.SECURITY_PIN_ALARM_STARTS);
    }

    public int getPinAlarmRestoration() {
        return getPinSetting(AppParams.SECURITY_PIN_ALARM_RESTORATION);
    }

    public int getPinConfiguration() {
        return getPinSetting(AppParams.SECURITY_PIN_CONFIGURATION);
    }

    //endregion

    //region Contactos

    private void loadContacts() {
        ArrayList<Contact> contacts = new ArrayList<>();
        // Ordered by _id, which for inserted rows matches creation order.
        Cursor c = getDb().query("contacts", new String[]{"_id", "name", "number", "sosAlarm", "fireAlarm",
                "emergencyAlarm", "onMyWayAlarm"}, null, null, null, null, "_id");
        while (c.moveToNext()) {
            // Contact no expone phoneCall ni sms; van con los valores con que se crea todo contacto
            // (sin llamada, con SMS).
            contacts.add(new Contact(c.getInt(0), c.getString(1), c.getString(2), 0, 1,
                    c.getInt(3), c.getInt(4), c.getInt(5), c.getInt(6)));
        }
        c.close();
        // Replaces the list reference; lists obtained earlier from getContacts keep the old
        // contents.
        mAppGlobalData.setContacts(contacts);
    }

    private ContentValues getContactValues(Contact contact) {
        // _id is left out, so insert lets the table assign it and update keeps the existing one.
        ContentValues values = new ContentValues();
        values.put("name", contact.getName());
        values.put("number", contact.getNumber());
        values.put("sosAlarm", contact.getSosAlarm());
        values.put("fireAlarm", contact.getFireAlarm());
        values.put("emergencyAlarm", contact.getEmergencyAlarm());
        values.put("onMyWayAlarm", contact.getOnMyWayAlarm());
        return values;
    }

    /**
     * Guarda un contacto nuevo y devuelve su id.
     */
    public int addContact(Contact contact) {
        // insert returns the new row id, or -1 if the insert failed; that value is set on the
        // contact and returned as is.
        int id = (int) getDb().insert("contacts", null, getContactValues(contact));
        contact.setId(id);
        // Reloading rebuilds the in-memory list from the table, so it matches what was stored.
        loadContacts();
        return id;
    }

    public void editContact(Contact contact) {
        // Rows are matched by the contact's id; the list is then reloaded from the table.
        getDb().update("contacts", getContactValues(contact), "_id = ?", new String[]{String.valueOf(contact.getId())});
        loadContacts();
    }

    public void deleteContact(int id) {
        getDb().delete("contacts", "_id = ?", new String[]{String.valueOf(id)});
        // Deleting an unknown id changes nothing, but the list is reloaded anyway.
        loadContacts();
    }

    //endregion

    //region Geocercas

    private void loadGeocercas() {
        ArrayList<Geocerca> geocercas = new ArrayList<>();
        // No ORDER BY, so row order is whatever the query returns.
        Cursor c = getDb().query("geocerca", new String[]{"_id", "nombre", "latitud", "longitud", "radio",
                "enabled", "tipo", "ultimoRecibido", "lastReport"}, null, null, null, null, null);
        while (c.moveToNext()) {
            Geocerca geocerca = new Geocerca();
            geocerca.setId(c.getString(0));
            geocerca.setNombre(c.getString(1));
            // Coordinates are stored as text and parsed back; text that is not a number makes
            // parseDouble throw.
            geocerca.setLatitud(Double.parseDouble(c.getString(2)));
            geocerca.setLongitud(Double.parseDouble(c.getString(3)));
            geocerca.setRadio(c.getLong(4));
            geocerca.setEnabled(c.getInt(5));
            geocerca.setGeoType(c.getString(6));
            // NULL ultimoRecibido becomes "" and NULL lastReport becomes 0.
            geocerca.setUltimoRecibido(c.isNull(7) ? "" : c.getString(7));
            geocerca.setLastReport(c.isNull(8) ? 0 : Long.parseLong(c.getString(8)));
            geocercas.add(geocerca);
        }
        c.close();
        mGeocercas = geocercas;
    }

    private ContentValues getGeocercaValues(Geocerca geocerca) {
        ContentValues values = new ContentValues();
        // Unlike contacts, the id from the server is stored as _id.
        values.put("_id", geocerca.getId());
        values.put("nombre", geocerca.getNombre());
        values.put("latitud", String.valueOf(geocerca.getLatitud()));
        values.put("longitud", String.valueOf(geocerca.getLongitud()));
        values.put("radio", geocerca.getRadio());
        values.put("enabled", geocerca.getEnabled());
        values.put("tipo", geocerca.getGeoType());
        values.put("ultimoRecibido", geocerca.getUltimoRecibido());
        values.put("lastReport", String.valueOf(geocerca.getLastReport()));
        return values;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Geocerca> getGeocercas() {
        return mGeocercas;
    }

    /**
     * Reemplaza las geocercas guardadas por las recibidas del servidor.
     */
    public void setGeocercas(ArrayList<Geocerca> geocercas) {
        SQLiteDatabase db = getDb();
        // Every call wipes the table first, so an empty list leaves it empty; mGeocercas then
        // holds the caller's list itself.
        db.delete("geocerca", null, null);
        for (Geocerca geocerca : geocercas) {
            db.insert("geocerca", null, getGeocercaValues(geocerca));
        }
        mGeocercas = geocercas;
    }

    public void editGeocercas(String id, Geocerca geocerca) {
        // Updates the row whose _id is id, then replaces every in-memory entry with that id.
        getDb().update("geocerca", getGeocercaValues(geocerca), "_id = ?", new String[]{id});
        for (int i = 0; i < mGeocercas.size(); i++) {
            if (id.equals(mGeocercas.get(i).getId())) {
                mGeocercas.set(i, geocerca);
            }
        }
    }

    private void loadGeocercaDealer() {
        // No filter: the first row is used, and saveGeocercaDealer keeps at most one.
        Cursor c = getDb().query("geocercaDealer", new String[]{"geocercaName", "geocercaDispersion", "geocercaCoords"},
                null, null, null, null, null);
        if (c.moveToFirst()) {
            mAppGlobalData.setGeocercaDealer(new GeocercaDealer(c.getString(0), c.getInt(1), c.getString(2)));
        }
        c.close();
    }

    /**
     * Zona del dealer (polígono JSON [{lat, lng}, …]) con la que se marcan las posiciones V/I.
     */
    private void saveGeocercaDealer(String name, int dispersion, String coords) {
        SQLiteDatabase db = getDb();
        // Delete then insert keeps a single row; memory is updated only after the write.
        db.delete("geocercaDealer", null, null);
        ContentValues values = new ContentValues();
        values.put("geocercaName", name);
        values.put("geocercaDispersion", dispersion);
        values.put("geocercaCoords", coords);
        db.insert("geocercaDealer", null, values);
        mAppGlobalData.setGeocercaDealer(new GeocercaDealer(name, dispersion, coords));
    }

    //endregion

    //region Destinos favoritos y eventos pendientes

    public ArrayList<DestinationAddress> getDestinationAddressList() {
        ArrayList<DestinationAddress> list = new ArrayList<>();
        // Columns are mapped by position: address goes second, latitude and longitude are parsed
        // from text, and the name column comes last.
        Cursor c = getDb().query("destination_address", new String[]{"_id", "name", "latitude", "longitude", "address"},
                null, null, null, null, "_id");
        while (c.moveToNext()) {
            list.add(new DestinationAddress(c.getInt(0), c.getString(4), Double.parseDouble(c.getString(2)),
                    Double.parseDouble(c.getString(3)), c.getString(1)));
        }
        c.close();
        return list;
    }

    private ContentValues getDestinationAddressValues(DestinationAddress destinationAddress) {
        ContentValues values = new ContentValues();
        // The description is stored in the name column, the one read back last in
        // getDestinationAddressList.
        values.put("name", destinationAddress.getDescription());
        values.put("latitude", String.valueOf(destinationAddress.getLatitude()));
        values.put("longitude", String.valueOf(destinationAddress.getLongitude()));
        values.put("address", destinationAddress.getAddress());
        return values;
    }

    public void addDestinationAddress(DestinationAddress destinationAddress) {
        // _id is not set, so the table assigns it.
        getDb().insert("destination_address", null, getDestinationAddressValues(destinationAddress));
    }

    public void editDestinationAddress(DestinationAddress destinationAddress) {
        getDb().update("destination_address", getDestinationAddressValues(destinationAddress), "_id = ?",
                new String[]{String.valueOf(destinationAddress.getId())});
    }

    public void deleteDestinationAddress(long id) {
        getDb().delete("destination_address", "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Eventos guardados para enviar más tarde (tabla delayed_events_queue), en orden de llegada.
     */
    public ArrayList<PendingEvent> getPendingEventsToSend() {
        ArrayList<PendingEvent> list = new ArrayList<>();
        // Ordered by _id, so events come back in the order they were stored.
        Cursor c = getDb().query("delayed_events_queue", new String[]{"_id", "type", "data"}, null, null, null, null, "_id");
        while (c.moveToNext()) {
            PendingEvent pendingEvent = new PendingEvent();
            pendingEvent.setDbId(c.getString(0));
            pendingEvent.setType(c.getInt(1));
            pendingEvent.setData(c.getString(2));
            list.add(pendingEvent);
        }
        c.close();
        return list;
    }

    public void removePendingEventToSend(String dbId) {
        // Removes only the row with that id.
        getDb().delete("delayed_events_queue", "_id = ?", new String[]{dbId});
    }

    //endregion

    //region Servicios en segundo plano

    public void startGeoLocationReportService() {
        // TrackingNewService also handles the power button; the action selects which job starts.
        ContextCompat.startForegroundService(this, new Intent(this, TrackingNewService.class).setAction(Constants.ACTION_START_TRACKING_SERVICE));
    }

    public void stopGeoLocationReportService() {
        // When no service has reported itself running, nothing is sent.
        if (mBackgroundServiceRunning) {
            sendBroadcast(new Intent(Constants.ACTION_STOP_TRACKING_SERVICE).setPackage(getPackageName()));
        }
    }

    /**
     * Seguimiento según la configuración guardada (2 = activo) y latido periódico si está
     * habilitado.
     */
    public void checkStartGeoLocationReportService() {
        // Tracking needs a chosen server and a stored enabled value equal to TRACKING_ENABLED;
        // anything else stops it.
        if (mAppServerData.getIp() != null
                && TrackingSharedPreferenceRepository.getTrackingEnabled() == TrackingNewService.TRACKING_ENABLED) {
            startGeoLocationReportService();
        } else {
            stopGeoLocationReportService();
        }
        // The heartbeat depends only on its flag, not on the server; it is scheduled here and
        // never cancelled here.
        if (TrackingSharedPreferenceRepository.getTrackingHeartBeat()) {
            scheduleHeartBeatService(Constants.HEART_BEAT_RATE);
        }
    }

    public void startPowerButtonListenerService() {
        ContextCompat.startForegroundService(this, new Intent(this, TrackingNewService.class).setAction(Constants.ACTION_START_POWERBTN_SERVICE));
    }

    public void stopPowerButtonListenerService() {
        if (mBackgroundServiceRunning) {
            sendBroadcast(new Intent(Constants.ACTION_STOP_POWERBTN_SERVICE).setPackage(getPackageName()));
        }
    }

    public void checkSosOnPowerButton() {
        // Only 1 starts the listener; any other value stops it.
        if (mAppGlobalData.getSosOnPowerButton() == 1) {
            startPowerButtonListenerService();
        } else {
            stopPowerButtonListenerService();
        }
    }

    /**
     * TrackingNewService avisa cuando está corriendo, para saber si hay a quién pedirle que pare.
     */
    public void setBackgroundServiceRunning(boolean running) {
        // Called by the tracking service with its own state.
        mBackgroundServiceRunning = running;
    }

    private void scheduleService(Class<?> serviceClass, int seconds) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23 and is required from API 31 when no mutability flag is
        // set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 0 and an intent that differs only by class: scheduling the same service
        // again reuses its PendingIntent, and set() replaces the earlier alarm, so
        // scheduleHeartBeatService(60) called twice leaves one alarm 60 s after the second call.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, new Intent(this, serviceClass), flags);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // seconds * 1000L is computed as long, so large delays do not overflow int; RTC_WAKEUP
        // wakes the device, and on API 19 and later set() may be delivered late.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000L, pendingIntent);
    }

    public void scheduleHeartBeatService(int seconds) {
        scheduleService(HeartBeatService.class, seconds);
    }

    public void scheduleSendPendingEventService(int seconds) {
        scheduleService(SendPendingEventService.class, seconds);
    }

    /**
     * Receptores de toda la aplicación: el cambio de estado del Bluetooth reinicia o detiene el
     * servicio del botón de pánico.
     */
    public void registerBroadcast() {
        if (!mBroadcastRegistered) {
            // Registered on the application context, not exported, and only once per process
            // because of the flag.
            ContextCompat.registerReceiver(this, new BluetoothStateChangedReceiver(),
                    new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), ContextCompat.RECEIVER_NOT_EXPORTED);
            mBroadcastRegistered = true;
        }
    }

    //endregion

    //region Pantallas e imágenes

    public SmsQueue getSmsQueue() {
        return mSmsQueue;
    }

    /**
     * Actividad en primer plano, usada para abrir la aplicación de SMS.
     */
    public Context getCurrentViewContext() {
        // Set by the screens through setCurrentViewContext; null until one does.
        return mCurrentViewContext;
    }

    public void setCurrentViewContext(Context context) {
        mCurrentViewContext = context;
    }

    public void setMainAppActivity(Activity activity) {
        mMainAppActivity = activity;
    }

    /**
     * Mensaje de la bandeja de entrada que abrió la aplicación desde una notificación.
     */
    public void setPendingInboxMessage(String messageId) {
        mPendingInboxMessage = messageId;
    }

    public String getPendingInboxMessage() {
        return mPendingInboxMessage;
    }

    public void setHereNotificationUnread(boolean unread) {
        // Stored in the parameters preferences, so clearData's clear of that store also resets it.
        ParametersSharedPreferenceManager.getInstance().put(ParametersSharedPreferenceManager.PARAMETER_HERE_NOTIFICATION_UNREAD, unread);
    }

    public boolean getHereNotificationUnread() {
        return ParametersSharedPreferenceManager.getInstance().getBoolean(ParametersSharedPreferenceManager.PARAMETER_HERE_NOTIFICATION_UNREAD, false);
    }

    /**
     * En modo vecinal, la primera página muestra los botones de alarma mientras alguno esté
     * visible.
     */
    public boolean isHomeButtonsEnabled() {
        // True while at least one home alarm button is not disabled.
        return !mAppConfigData.areHomeAlarmBtnsAllDisabled();
    }

    private void applyHomeConfiguration(int sos, int fire, int emergency, int onMyWay, int iAmHere) {
        mAppConfigData.setSosButtonVisible(sos);
        mAppConfigData.setBtnHomeFuego(fire);
        mAppConfigData.setBtnHomeAsistencia(emergency);
        mAppConfigData.setOnMyWayButtonVisible(onMyWay);
        mAppConfigData.setiAmHereButtonVisible(iAmHere);
        // Los getters leen primero la configuración de la cuenta (SmartPanic.config): va también allí.
        Config account = mAppLoginResponse == null || mAppLoginResponse.getSmartPanic() == null ? null
                : mAppLoginResponse.getSmartPanic().getConfig();
        if (account != null) {
            // Values are stored as text in the account config, so 0 becomes "0".
            account.setBtnHomePanico(String.valueOf(sos));
            account.setBtnHomeFuego(String.valueOf(fire));
            account.setBtnHomeAsistencia(String.valueOf(emergency));
            account.setBtnHomeEnCamino(String.valueOf(onMyWay));
            account.setBtnEstoyAqui(String.valueOf(iAmHere));
        }
    }

    private void saveHomeConfiguration(int sos, int fire, int emergency, int onMyWay, int iAmHere) {
        ContentValues values = new ContentValues();
        values.put("_id", SINGLE_ROW_ID);
        values.put("sosButtonVisible", sos);
        values.put("fireButtonVisible", fire);
        values.put("emergencyButtonVisible", emergency);
        values.put("onMyWayButtonVisible", onMyWay);
        values.put("iAmHereButtonVisible", iAmHere);
        // REPLACE on _id 1 keeps the table to one row.
        getDb().insertWithOnConflict("home_configuration", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Visibilidad de los botones de inicio recibida con el latido.
     */
    public void setHomeConfiguration(int sos, int fire, int emergency, int onMyWay, int iAmHere) {
        // Memory first, then the table, so a reload at the next start gives the same values.
        applyHomeConfiguration(sos, fire, emergency, onMyWay, iAmHere);
        saveHomeConfiguration(sos, fire, emergency, onMyWay, iAmHere);
    }

    public void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null) {
            // One vibration of 500 ms; nothing happens when the service is missing.
            vibrator.vibrate(500);
        }
    }

    public float getDisplayDensity() {
        return getResources().getDisplayMetrics().density;
    }

    /**
     * Descarga el fondo, el logo y el fondo anterior del dealer desde la url de imágenes de la
     * configuración; al terminar se recargan y se avisa al listener.
     */
    public void downloadAppImages(ImageDownloadAsyncTaskListener listener) {
        String images = mAppConfigData.getImage();
        // With no image url the listener, if any, is called at once so the caller can continue
        // without waiting.
        if (images == null || images.trim().isEmpty()) {
            if (listener != null) {
                listener.onDownloadImageFinished();
            }
            return;
        }
        String base = images.trim();
        // Three downloads from the same base: background and logo with the DPI-specific name, and
        // the old background without it.
        new ImageDownloadAsyncTask(listener).execute(
                new SPImage(base + ToolBox.setDPI(AppParams.URL_IMAGE_BACKGROUND), AppParams.PATH_IMAGE_BACKGROUND, 1),
                new SPImage(base + ToolBox.setDPI(AppParams.URL_IMAGE_LOGO), AppParams.PATH_IMAGE_LOGO, 1),
                new SPImage(base + AppParams.URL_IMAGE_BACKGROUND_OLD, AppParams.PATH_IMAGE_BACKGROUND_OLD, 0));
    }

    /**
     * Descarga las imágenes de los botones de alerta extra.
     */
    public void checkUpdateExtraButtons() {
        // The base url is stored as "" when the config has none, so this check then skips the
        // download.
        if (ParametersSharedPreferenceRepository.getImageBaseURL().contains("/")) {
            new ExtraButtonDownloadAsyncTask().execute();
        }
    }

    public void loadImageAssets() {
        // A missing file or one BitmapFactory cannot decode leaves the matching image null.
        Bitmap background = decodeImage(AppParams.PATH_IMAGE_BACKGROUND);
        mBGImageBitmap = background == null ? null : new BitmapDrawable(getResources(), background);
        Bitmap oldBackground = decodeImage(AppParams.PATH_IMAGE_BACKGROUND_OLD);
        mBakgroundImageBitmap = oldBackground == null ? null : new BitmapDrawable(getResources(), oldBackground);
        mLogoImageBitmap = decodeImage(AppParams.PATH_IMAGE_LOGO);
    }

    private Bitmap decodeImage(String path) {
        return new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
    }

    public BitmapDrawable getBGImageBitmap() {
        return mBGImageBitmap;
    }

    public BitmapDrawable getBakgroundImageBitmap() {
        return mBakgroundImageBitmap;
    }

    public Bitmap getLogoImageBitmap() {
        return mLogoImageBitmap;
    }

    /**
     * Fondo del logo del menú: el mismo que ponen las pantallas (el fondo anterior tiene
     * prioridad).
     */
    public BitmapDrawable getBgMenuLogoBitmap() {
        // Falls back to the current background only when no old background is loaded.
        return mBakgroundImageBitmap != null ? mBakgroundImageBitmap : mBGImageBitmap;
    }

    public void clearBgImageBitmap() {
        // Drops only the cached image; the file on disk stays and loadImageAssets would load it
        // again.
        mBGImageBitmap = null;
    }

    public void clearLogoImageBitmap() {
        mLogoImageBitmap = null;
    }

    public void clearBakgroundImageBitmap() {
        mBakgroundImageBitmap = null;
    }

    public void setDirtyUI(boolean dirtyUI) {
        mDirtyUI = dirtyUI;
    }

    public boolean isDirtyUI() {
        return mDirtyUI;
    }

    //endregion
}
