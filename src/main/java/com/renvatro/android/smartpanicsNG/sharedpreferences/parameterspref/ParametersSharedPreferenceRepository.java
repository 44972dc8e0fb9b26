/*
 * Keeps the app's server-supplied parameters and a few login values in persistent key-value
 * storage behind one set of static getters and setters. Most values go through the
 * ParametersSharedPreferenceManager singleton under the key constants declared at the top. The
 * user token and tel_idKey go through LoginSharedPreferenceManager instead. Each getter passes a
 * fallback that is returned until its key has been written, and object values are stored as Gson
 * JSON strings. setLoginResponse copies two fields into the login store and then saves the whole
 * response, and clear() empties only the parameters store.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.btnurls.UrlBtnHomeAlarm;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.btnurls.UrlBtnHomeMenu;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref.LoginSharedPreferenceManager;
import com.renvatro.android.smartpanicsNG.utils.Constants;

/**
 * Stateless holder: it has no instance fields, so every call reads or writes the shared store
 * directly, and a value set in one part of the app is seen by the next getter anywhere else.
 */
public class ParametersSharedPreferenceRepository {

    /**
     * Each constant's string value is the key stored on the device, so changing a value orphans
     * whatever was saved under the old one. Each getter and its setter must use the same constant.
     */
    private static final String PARAMETER_BUTTON_EMERGENCY = "PARAMETER_BUTTON_EMERGENCY";
    private static final String PARAMETER_BUTTON_FIRE = "PARAMETER_BUTTON_FIRE";
    private static final String PARAMETER_BUTTON_PANIC = "PARAMETER_BUTTON_PANIC";
    private static final String PARAMETER_BUTTON_I_AM_HERE = "PARAMETER_BUTTON_I_AM_HERE";
    private static final String PARAMETER_BUTTON_ON_MY_WAY = "PARAMETER_BUTTON_ON_MY_WAY";
    private static final String IMAGE_URL = "IMAGE_URL";
    private static final String MAIL_SENDER_NAME = "MAIL_SENDER_NAME";
    private static final String PROTOCOL = "PROTOCOL";
    private static final String PARAMETER_TRACKING_ENABLED = "PARAMETER_TRACKING_ENABLED";
    private static final String PARAMETER_TRACKING_DISTANCE = "PARAMETER_TRACKING_DISTANCE";
    private static final String PARAMETER_TRACKING_SPEED = "PARAMETER_TRACKING_SPEED";
    private static final String PARAMETER_TRACKING_BATT = "PARAMETER_TRACKING_BATT";
    private static final String PARAMETER_TRACKING_HB = "PARAMETER_TRACKING_HB";
    private static final String PARAMETER_TRACKING_TIME = "PARAMETER_TRACKING_TIME";
    private static final String PARAMETER_BTN_MIS_MENSAJES = "PARAMETER_BTN_MIS_MENSAJES";
    private static final String PARAMETER_BTN_MIS_ALARMAS = "PARAMETER_BTN_MIS_ALARMAS";
    private static final String PARAMETER_BTN_IDIOMA = "PARAMETER_BTN_IDIOMA";
    private static final String PARAMETER_BTN_SUGERIR = "PARAMETER_BTN_SUGERIR";
    private static final String PARAMETER_BTN_ENCUESTAS = "PARAMETER_BTN_ENCUESTAS";
    private static final String PARAMETER_NEIGHBOR = "PARAMETER_NEIGHBOR";
    private static final String PARAMETER_MIS_CUENTAS = "PARAMETER_MIS_CUENTAS";
    private static final String PARAMETER_MIS_MOVILES = "PARAMETER_MIS_MOVILES";
    private static final String PARAMETER_MIS_CAMARAS = "PARAMETER_MIS_CAMARAS";
    private static final String PARAMETER_EXTRA_BUTTONS = "PARAMETER_EXTRA_BUTTONS";
    private static final String PARAMETER_BTN_NAME_IAMHERE = "PARAMETER_BTN_NAME_IAMHERE";
    private static final String PARAMETER_BTN_NAME_ONMYWAY = "PARAMETER_BTN_NAME_ONMYWAY";
    private static final String PARAMETER_BTN_NAME_PANIC = "PARAMETER_BTN_NAME_PANIC";
    private static final String PARAMETER_BTN_COLOR_IAMHERE = "PARAMETER_BTN_COLOR_IAMHERE";
    private static final String PARAMETER_BTN_COLOR_ONMYWAY = "PARAMETER_BTN_COLOR_ONMYWAY";
    private static final String PARAMETER_BTN_COLOR_PANIC = "PARAMETER_BTN_COLOR_PANIC";
    private static final String PARAMETER_BTN_COLOR_FIRE = "PARAMETER_BTN_COLOR_FIRE";
    private static final String PARAMETER_BTN_COLOR_ASISTENCIA = "PARAMETER_BTN_COLOR_ASISTENCIA";
    private static final String PARAMETER_BTN_BLUETOOTH = "PARAMETER_BTN_BLUETOOTH";
    private static final String PARAMETER_URL_BTN_HOME_ALARMS_OBJ = "PARAMETER_URL_BTN_HOME_ALARMS_OBJ";
    private static final String PARAMETER_URL_BTN_HOME_MENU_OBJ = "PARAMETER_URL_BTN_HOME_MENU_OBJ";
    private static final String PARAMETER_MI_GRUPO = "PARAMETER_MI_GRUPO";
    /**
     * Holds the whole login response as one JSON string rather than as separate keys.
     */
    private static final String LOGIN_RESPONSE = "LOGIN_RESPONSE";




    /**
     * The button flags are stored as int rather than boolean and are read back with getInt, so
     * they must always be written through these int setters.
     */
    public static void setDefaultButtonEmergencyEnabled(int isEnabled) {
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_BUTTON_EMERGENCY, isEnabled);
    }

    public static void setDefaultButtonFireEnabled(int isEnabled) {
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_BUTTON_FIRE, isEnabled);
    }

    public static void setDefaultButtonPanicEnabled(int isEnabled) {
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_BUTTON_PANIC, isEnabled);
    }

    public static void setDefaultButtonOnMyWayEnabled(int isEnabled) {
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_BUTTON_ON_MY_WAY, isEnabled);
    }

    public static void setiAmHereButtonEnabled(int isEnabled) {
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_BUTTON_I_AM_HERE, isEnabled);
    }

    public static void setImageBaseURL(String imageBaseURL) {
        ParametersSharedPreferenceManager.getInstance().put(IMAGE_URL, imageBaseURL);
    }

    /**
     * Returns 1 when nothing has been saved, so the emergency, fire, panic, I-am-here and
     * on-my-way flags all read as 1 until the server parameters have been stored.
     */
    public static int getDefaultButtonEmergencyEnabled() {
        return ParametersSharedPreferenceManager.getInstance().getInt(PARAMETER_BUTTON_EMERGENCY, 1);
    }

    public static int getDefaultButtonFireEnabled() {
        return ParametersSharedPreferenceManager.getInstance().getInt(PARAMETER_BUTTON_FIRE, 1);
    }

    public static int getDefaultButtonPanicEnabled() {
        return ParametersSharedPreferenceManager.getInstance().getInt(PARAMETER_BUTTON_PANIC, 1);
    }

    public static int getiAmHereButtonEnabled() {
        return ParametersSharedPreferenceManager.getInstance().getInt(PARAMETER_BUTTON_I_AM_HERE, 1);
    }

    public static int getDefaultButtonOnMyWayEnabled() {
        return ParametersSharedPreferenceManager.getInstance().getInt(PARAMETER_BUTTON_ON_MY_WAY, 1);
    }

    public static String getImageBaseURL() {
        // Returns the empty string rather than null when unset, so callers building an image
        // address from it need an isEmpty check.
        return ParametersSharedPreferenceManager.getInstance().getString(IMAGE_URL, "");
    }

    public static void setBtnExtras(int isEnabled) {
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_EXTRA_BUTTONS, isEnabled);
    }

    public static void setBtnEncuestas(int isEnabled) {
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_BTN_ENCUESTAS, isEnabled);
    }


    /**
     * The fallbacks differ here: the extra-buttons flag reads 1 when unset, while the encuestas
     * flag below reads 0.
     */
    public static int getExtraButtons() {
        return ParametersSharedPreferenceManager.getInstance().getInt(PARAMETER_EXTRA_BUTTONS, 1);
    }

    public static int getBtnEncuestas() {
        return ParametersSharedPreferenceManager.getInstance().getInt(PARAMETER_BTN_ENCUESTAS, 0);
    }

    public static String getMailSenderName() {
        // Falls back to "RenvaTro" when no sender name has been saved.
        return ParametersSharedPreferenceManager.getInstance().getString(MAIL_SENDER_NAME, "RenvaTro");
    }

    public static void setMailSenderName(String mailSenderName) {
        ParametersSharedPreferenceManager.getInstance().put(MAIL_SENDER_NAME, mailSenderName);
    }

    public static String getProtocol() {
        // The fallback is Constants.PROTOCOL_HTTP, so a fresh install uses that value until
        // setProtocol writes a different one.
        return ParametersSharedPreferenceManager.getInstance().getString(PROTOCOL, Constants.PROTOCOL_HTTP);
    }

    public static void setProtocol(String protocol) {
        ParametersSharedPreferenceManager.getInstance().put(PROTOCOL, protocol);
    }

    /**
     * Tracking is read as 0 until it is set, while distance and time have non-zero fallbacks of
     * 500 and 300, so those two always yield a usable number even before the server sends any.
     */
    public static int getDefaultTrackingEnabled() {
        return ParametersSharedPreferenceManager.getInstance().getInt(PARAMETER_TRACKING_ENABLED, 0);
    }

    public static void setDefaultTrackingEnabled(int isEnabled) {
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_TRACKING_ENABLED, isEnabled);
    }

    public static int getDefaultTrackingDistance() {
        return ParametersSharedPreferenceManager.getInstance().getInt(PARAMETER_TRACKING_DISTANCE, 500);
    }

    /**
     * Despite the parameter name isEnabled, this stores the distance number itself, not a flag.
     * The same holds for the speed and time setters.
     */
    public static void setDefaultTrackingDistance(int isEnabled) {
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_TRACKING_DISTANCE, isEnabled);
    }

    public static int getDefaultTrackingSpeed() {
        return ParametersSharedPreferenceManager.getInstance().getInt(PARAMETER_TRACKING_SPEED, 0);
    }

    public static void setDefaultTrackingSpeed(int isEnabled) {
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_TRACKING_SPEED, isEnabled);
    }

    /**
     * Battery and heartbeat use boolean storage, unlike the other tracking values, and the getters
     * read them with getBoolean and a false fallback.
     */
    public static void setDefaultTrackingBattery(boolean isEnabled) {
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_TRACKING_BATT, isEnabled);
    }

    public static boolean getDefaultTrackingBattery() {
        return ParametersSharedPreferenceManager.getInstance().getBoolean(PARAMETER_TRACKING_BATT, false);
    }

    public static void setDefaultTrackingHeartBeat(boolean isEnabled) {
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_TRACKING_HB, isEnabled);
    }

    public static boolean getDefaultTrackingHeartBeat() {
        return ParametersSharedPreferenceManager.getInstance().getBoolean(PARAMETER_TRACKING_HB, false);
    }

    public static int getDefaultTrackingTime() {
        return ParametersSharedPreferenceManager.getInstance().getInt(PARAMETER_TRACKING_TIME, 300);
    }

    public static void setDefaultTrackingTime(int isEnabled) {
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_TRACKING_TIME, isEnabled);
    }

    /**
     * The menu-button flags for mis mensajes, mis alarmas, idioma and sugerir all read 0 when
     * unset.
     */
    public static int getBtnMisMensajes() {
        return ParametersSharedPreferenceManager.getInstance().getInt(PARAMETER_BTN_MIS_MENSAJES, 0);
    }

    public static void setBtnMisMensajes(int isEnabled) {
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_BTN_MIS_MENSAJES, isEnabled);
    }

    public static int getBtnMisAlarmas() {
        return ParametersSharedPreferenceManager.getInstance().getInt(PARAMETER_BTN_MIS_ALARMAS, 0);
    }

    public static void setBtnMisAlarmas(int isEnabled) {
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_BTN_MIS_ALARMAS, isEnabled);
    }

    public static int getBtnIdioma() {
        return ParametersSharedPreferenceManager.getInstance().getInt(PARAMETER_BTN_IDIOMA, 0);
    }

    public static void setBtnIdioma(int isEnabled) {
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_BTN_IDIOMA, isEnabled);
    }

    public static int getBtnSugerir() {
        return ParametersSharedPreferenceManager.getInstance().getInt(PARAMETER_BTN_SUGERIR, 0);
    }

    public static void setBtnSugerir(int isEnabled) {
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_BTN_SUGERIR, isEnabled);
    }

    /**
     * The home button names fall back to the empty string, so a caller can tell "no custom name"
     * apart from a real one with isEmpty.
     */
    public static String getBtnHomeEstoyAquiNombre() {
        return ParametersSharedPreferenceManager.getInstance().getString(PARAMETER_BTN_NAME_IAMHERE, "");
    }

    public static void setBtnHomeEstoyAquiNombre(String name) {
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_BTN_NAME_IAMHERE, name);
    }

    public static String getBtnHomeEnCaminoNombre() {
        return ParametersSharedPreferenceManager.getInstance().getString(PARAMETER_BTN_NAME_ONMYWAY, "");
    }

    public static void setBtnHomeEnCaminoNombre(String name) {
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_BTN_NAME_ONMYWAY, name);
    }

    public static String getBtnHomePanicoNombre() {
        return ParametersSharedPreferenceManager.getInstance().getString(PARAMETER_BTN_NAME_PANIC, "");
    }

    public static void setBtnHomePanicoNombre(String name) {
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_BTN_NAME_PANIC, name);
    }

    public static int getBtnHomeFuegoColor() {
        // The fallback colour is looked up from resources on every call through the application
        // context, so RenvaTroApplication.getAppContext() must already be available whenever a
        // colour getter runs. A stored colour takes priority over the resource.
        return ParametersSharedPreferenceManager.getInstance().getInt(PARAMETER_BTN_COLOR_FIRE, RenvaTroApplication.getAppContext().getResources().getColor(R.color.alarm_fuego));
    }

    /**
     * The int parameter called name carries a colour value. The same holds for every colour setter
     * below.
     */
    public static void setBtnHomeFuegoColor(int name) {
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_BTN_COLOR_FIRE, name);
    }

    public static int getBtnHomeAsistenciaColor() {
        return ParametersSharedPreferenceManager.getInstance().getInt(PARAMETER_BTN_COLOR_ASISTENCIA, RenvaTroApplication.getAppContext().getResources().getColor(R.color.alarm_asistencia));
    }

    public static void setBtnHomeAsistenciaColor(int name) {
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_BTN_COLOR_ASISTENCIA, name);
    }

    public static int getBtnHomeEnCaminoColor() {
        return ParametersSharedPreferenceManager.getInstance().getInt(PARAMETER_BTN_COLOR_ONMYWAY, RenvaTroApplication.getAppContext().getResources().getColor(R.color.alarm_en_camino));
    }

    public static void setBtnHomeEnCaminoColor(int name) {
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_BTN_COLOR_ONMYWAY, name);
    }

    public static int getBtnHomeEstoyAquiColor() {
        return ParametersSharedPreferenceManager.getInstance().getInt(PARAMETER_BTN_COLOR_IAMHERE, RenvaTroApplication.getAppContext().getResources().getColor(R.color.alarm_estoy_aqui));
    }

    public static void setBtnHomeEstoyAquiColor(int name) {
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_BTN_COLOR_IAMHERE, name);
    }

    public static int getBtnHomePanicoColor() {
        return ParametersSharedPreferenceManager.getInstance().getInt(PARAMETER_BTN_COLOR_PANIC, RenvaTroApplication.getAppContext().getResources().getColor(R.color.alarm_panico));
    }

    public static void setBtnHomePanicoColor(int name) {
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_BTN_COLOR_PANIC, name);
    }

    public static UrlBtnHomeAlarm getUrlBtnHomeAlarm() {
        // Uses the getString overload without a fallback, and only a non-null result is parsed
        // with Gson. Each call builds a new object, so edits to the returned instance are not
        // saved until setUrlBtnHomeAlarm is called again.
        String jsonUrlBtnHomeAlarm = ParametersSharedPreferenceManager.getInstance().getString(PARAMETER_URL_BTN_HOME_ALARMS_OBJ);
        return jsonUrlBtnHomeAlarm != null ? new Gson().fromJson(jsonUrlBtnHomeAlarm, UrlBtnHomeAlarm.class) : null;
    }

    public static void setUrlBtnHomeAlarm(UrlBtnHomeAlarm urlBtnHomeAlarm) {
        // A null argument is passed through to put as null rather than being serialized.
        String jsonUrlBtnHomeAlarm = urlBtnHomeAlarm != null ? new Gson().toJson(urlBtnHomeAlarm) : null;
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_URL_BTN_HOME_ALARMS_OBJ, jsonUrlBtnHomeAlarm);
    }

    public static void setUrlBtnHomeMenu(UrlBtnHomeMenu urlBtnMenu) {
        String jsonMenu = urlBtnMenu != null ? new Gson().toJson(urlBtnMenu) : null;
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_URL_BTN_HOME_MENU_OBJ, jsonMenu);
    }

    /**
     * Reads the same key that setUrlBtnHomeMenu writes even though the method names differ. It
     * follows the same null-guarded Gson parsing as getUrlBtnHomeAlarm.
     */
    public static UrlBtnHomeMenu getUrlBtnMenu() {
        String jsonBtnMenu = ParametersSharedPreferenceManager.getInstance().getString(PARAMETER_URL_BTN_HOME_MENU_OBJ);
        return jsonBtnMenu != null ? new Gson().fromJson(jsonBtnMenu, UrlBtnHomeMenu.class) : null;
    }

    /**
     * The mis cuentas, mi grupo, mis moviles, mis camaras, vecinal and bluetooth feature flags all
     * read 0 until the server sets them.
     */
    public static void setFuncMisCuentas(int isEnabled) {
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_MIS_CUENTAS, isEnabled);
    }

    public static int getFuncMisCuentas() {
        return ParametersSharedPreferenceManager.getInstance().getInt(PARAMETER_MIS_CUENTAS, 0);
    }

    public static void setFuncMiGrupo(int isEnabled) {
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_MI_GRUPO, isEnabled);
    }

    public static int getFuncMiGrupo() {
        return ParametersSharedPreferenceManager.getInstance().getInt(PARAMETER_MI_GRUPO, 0);
    }

    /**
     * A null response is ignored entirely and nothing is written. Otherwise the two SmartPanic
     * fields are copied into the login store before the whole response is saved as JSON. For
     * example, a response whose tel id key is "" and whose token is non-empty updates only the
     * token and keeps the earlier tel_idKey.
     */
    public static void setLoginResponse(LoginResponse loginResponse) {
        if (loginResponse != null) {
            // getSmartPanic() is checked first because both copied values are read from it. When
            // it is null, the response is still stored below without them.
            if (loginResponse.getSmartPanic() != null) {
                String telKey = loginResponse.getSmartPanic().getTelIdkey();
                // Empty or null values are skipped, so a later login that omits the key does not
                // erase one saved earlier.
                if (telKey != null && !telKey.isEmpty()) {
                    ParametersSharedPreferenceRepository.setTelIdKey(telKey);
                }
                String awccusertoken = loginResponse.getSmartPanic().getAwccusertoken();
                if (awccusertoken != null && !awccusertoken.isEmpty()) {
                    ParametersSharedPreferenceRepository.setUserToken(awccusertoken);
                }
            }
            // The full object is serialized whether or not the SmartPanic part was present, so
            // getLoginResponse returns exactly what was last passed in here.
            String jsonResponse = new Gson().toJson(loginResponse);
            ParametersSharedPreferenceManager.getInstance().put(LOGIN_RESPONSE, jsonResponse);
        }
    }

    public static LoginResponse getLoginResponse() {
        // Returns null when nothing has been stored, using the same null check as the URL getters.
        // Each call parses a fresh LoginResponse.
        String jsonResponse = ParametersSharedPreferenceManager.getInstance().getString(LOGIN_RESPONSE);
        return jsonResponse != null ? new Gson().fromJson(jsonResponse, LoginResponse.class) : null;
    }

    public static String getTelIdKey() {
        // Uses the literal key "tel_idKey" in the login store rather than a constant, so the
        // getter and setter strings must stay identical. The fallback is the empty string.
        return LoginSharedPreferenceManager.getInstance().getString("tel_idKey", "");
    }

    public static void setTelIdKey(String tel_idKey) {
        LoginSharedPreferenceManager.getInstance().put("tel_idKey", tel_idKey);
    }


    /**
     * Declared in the middle of the class, next to the only two methods that use it. Its value
     * lives in the login store, not in the parameters store.
     */
    private static final String PREF_USER_TOKEN = "PREF_USER_TOKEN";

    /**
     * Returns the empty string until setUserToken or setLoginResponse has stored a non-empty
     * token.
     */
    public static String getUserToken() {
        return LoginSharedPreferenceManager.getInstance().getString(PREF_USER_TOKEN, "");
    }

    public static void setUserToken(String user_token) {
        LoginSharedPreferenceManager.getInstance().put(PREF_USER_TOKEN, user_token);
    }


    public static void setFuncMisMoviles(int isEnabled) {
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_MIS_MOVILES, isEnabled);
    }


    public static int getFuncMisMoviles() {
        return ParametersSharedPreferenceManager.getInstance().getInt(PARAMETER_MIS_MOVILES, 0);
    }

    public static void setFuncMisCamaras(int isEnabled) {
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_MIS_CAMARAS, isEnabled);
    }

    public static int getFuncMisCamaras() {
        return ParametersSharedPreferenceManager.getInstance().getInt(PARAMETER_MIS_CAMARAS, 0);
    }

    public static void setModoVecinal(int isEnabled) {
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_NEIGHBOR, isEnabled);
    }

    public static int getModoVecinal() {
        return ParametersSharedPreferenceManager.getInstance().getInt(PARAMETER_NEIGHBOR, 0);
    }

    public static void setFuncBtnBluetooth(int isEnabled) {
        ParametersSharedPreferenceManager.getInstance().put(PARAMETER_BTN_BLUETOOTH, isEnabled);
    }

    public static int getFuncBtnBluetooth() {
        return ParametersSharedPreferenceManager.getInstance().getInt(PARAMETER_BTN_BLUETOOTH, 0);
    }


    /**
     * Empties only what ParametersSharedPreferenceManager holds. tel_idKey and the user token were
     * written through LoginSharedPreferenceManager, so this call does not touch them. After it,
     * every parameter getter returns its fallback again, and the object getters return null.
     */
    public static void clear() {
        ParametersSharedPreferenceManager.getInstance().clear();
    }

}
