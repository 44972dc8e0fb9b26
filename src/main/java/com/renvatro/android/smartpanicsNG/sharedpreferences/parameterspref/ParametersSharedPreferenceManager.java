/*
 * Defines the key strings for the "PARAMETERS" store and keeps one lazily created
 * SharedPreferencesBase for it, built from the application context on the first
 * getInstance(Context) call. The constants are plain strings. Entries are saved under each
 * constant's value, not under its name, so several keys differ from the constants that hold them.
 * The no-argument getInstance() returns the same object and throws IllegalArgumentException until
 * the context overload has run once in the process.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref;

import android.content.Context;

import com.renvatro.android.smartpanicsNG.sharedpreferences.SharedPreferencesBase;

public class ParametersSharedPreferenceManager extends SharedPreferencesBase {

    /*
     * CONSTANTS
     */


    //Login response
    public static final String LOGIN_RESPONSE                                   = "LOGIN_RESPONSE";

    //Tracking
    public static final String PARAMETER_TRACKING_ENABLED                       = "PARAMETER_TRACKING_ENABLED";
    /**
     * HEARTBEAT and BATTERY use the shorter values "PARAMETER_TRACKING_HB" and
     * "PARAMETER_TRACKING_BATT", so saved data holds those strings and not the constant names.
     */
    public static final String PARAMETER_TRACKING_TIME                          = "PARAMETER_TRACKING_TIME";
    public static final String PARAMETER_TRACKING_DISTANCE                      = "PARAMETER_TRACKING_DISTANCE";
    public static final String PARAMETER_TRACKING_HEARTBEAT                     = "PARAMETER_TRACKING_HB";
    public static final String PARAMETER_TRACKING_SPEED                         = "PARAMETER_TRACKING_SPEED";
    public static final String PARAMETER_TRACKING_BATTERY                       = "PARAMETER_TRACKING_BATT";

    //Login parameters
    public static final String PREF_KEY_TELIDKEY                                = "tel_idKey";//Número de teléfono guardado
    /**
     * These keys do not match their constant names ("tel_idKey", "PROTOCOL"), so anything that
     * looks up saved entries directly must use these values.
     */
    public static final String PREF_USER_TOKEN                                  = "PREF_USER_TOKEN";//Preferencia para el token de la autenticación
    public static final String PARAMETER_PROTOCOL                               = "PROTOCOL";//Protocolo seleccionado

    //Buttons & modes parameters
    public static final String PARAMETER_BUTTON_PANIC                           = "PARAMETER_BUTTON_PANIC";//Nombre del botón de Pánico
    /**
     * The PARAMETER_BUTTON_* keys are separate from the PARAMETER_BTN_NAME_* keys further down, so
     * writing one does not change the other.
     */
    public static final String PARAMETER_BUTTON_EMERGENCY                       = "PARAMETER_BUTTON_EMERGENCY";
    public static final String PARAMETER_BUTTON_ON_MY_WAY                       = "PARAMETER_BUTTON_ON_MY_WAY";//Nombre del botón de OnMyWay
    public static final String PARAMETER_BUTTON_FIRE                            = "PARAMETER_BUTTON_FIRE";//Nombre del botón de Fire
    public static final String PARAMETER_BUTTON_I_AM_HERE                       = "PARAMETER_BUTTON_I_AM_HERE";//Nombre del botón de IAmHere
    /**
     * The value "PARAMETER_NEIGHBOR" drops the _MODE suffix of the constant name.
     */
    public static final String PARAMETER_NEIGHBOR_MODE                          = "PARAMETER_NEIGHBOR";//Vecino Vigilante

    //Notificaciones
    public static final String PARAMETER_NOTIFICATIONS                          = "PARAMETER_NOTIFICATIONS";
    public static final String PARAMETER_HERE_NOTIFICATION_UNREAD               = "PARAMETER_HERE_NOTIFICATION_UNREAD";

    /**
     * This entry is saved under "IMAGE_URL" without the PARAMETER_ prefix, as are MAIL_SENDER_NAME
     * and INBOX_UNREAD below.
     */
    public static final String PARAMETER_IMAGE_URL                             = "IMAGE_URL";

    public static final String PARAMETER_MAIL_SENDER_NAME                       = "MAIL_SENDER_NAME"; //Nombre de la persona que envio un correo

    //Mensajes
    public static final String PARAMETER_INBOX_UNREAD                           = "INBOX_UNREAD"; //Cantidad de mensajes en bandeja de entrada sin leer

    //Botones y funcionalidades
    public static final String PARAMETER_BTN_NAME_PANIC                         = "PARAMETER_BTN_NAME_PANIC";
    /**
     * Panic, on-my-way and I-am-here have both name and color keys, while FIRE and ASISTENCIA have
     * only color keys.
     */
    public static final String PARAMETER_BTN_NAME_ONMYWAY                       = "PARAMETER_BTN_NAME_ONMYWAY";
    public static final String PARAMETER_BTN_NAME_IAMHERE                       = "PARAMETER_BTN_NAME_IAMHERE";
    public static final String PARAMETER_BTN_COLOR_PANIC                        = "PARAMETER_BTN_COLOR_PANIC";
    public static final String PARAMETER_BTN_COLOR_FIRE                         = "PARAMETER_BTN_COLOR_FIRE";
    public static final String PARAMETER_BTN_COLOR_ONMYWAY                      = "PARAMETER_BTN_COLOR_ONMYWAY";
    public static final String PARAMETER_BTN_COLOR_IAMHERE                      = "PARAMETER_BTN_COLOR_IAMHERE";
    /**
     * These menu-entry keys use mixed prefixes (PARAMETER_MIS_, PARAMETER_MI_, PARAMETER_BTN_), so
     * each one must be referenced by its exact constant.
     */
    public static final String PARAMETER_MIS_MOVILES                            = "PARAMETER_MIS_MOVILES";
    public static final String PARAMETER_MI_GRUPO                               = "PARAMETER_MI_GRUPO";
    public static final String PARAMETER_MIS_CUENTAS                            = "PARAMETER_MIS_CUENTAS";
    public static final String PARAMETER_BTN_BLUETOOTH                          = "PARAMETER_BTN_BLUETOOTH";
    public static final String PARAMETER_MIS_CAMARAS                            = "PARAMETER_MIS_CAMARAS";
    public static final String PARAMETER_BTN_MIS_MENSAJES                       = "PARAMETER_BTN_MIS_MENSAJES";
    public static final String PARAMETER_BTN_COLOR_ASISTENCIA                   = "PARAMETER_BTN_COLOR_ASISTENCIA";
    public static final String PARAMETER_BTN_SUGERIR                            = "PARAMETER_BTN_SUGERIR";
    public static final String PARAMETER_EXTRA_BUTTONS                          = "PARAMETER_EXTRA_BUTTONS";
    public static final String PARAMETER_BTN_IDIOMA                             = "PARAMETER_BTN_IDIOMA";
    public static final String PARAMETER_URL_BTN_HOME_MENU_OBJ                  = "PARAMETER_URL_BTN_HOME_MENU_OBJ";
    public static final String PARAMETER_URL_BTN_HOME_ALARMS_OBJ                = "PARAMETER_URL_BTN_HOME_ALARMS_OBJ";
    public static final String PARAMETER_BTN_ENCUESTAS                          = "PARAMETER_BTN_ENCUESTAS";
    public static final String PARAMETER_BTN_MIS_ALARMAS                        = "PARAMETER_BTN_MIS_ALARMAS";

    /**
     * This name is passed to the base constructor, and every key above is stored under it.
     */
    public static final String PARAMETERS_PREFERENCES_NAME = "PARAMETERS";

    /**
     * Set once, lazily, and then returned by both getInstance overloads for the rest of the
     * process.
     */
    private static ParametersSharedPreferenceManager mSharedPreferencesManager;

    private ParametersSharedPreferenceManager(Context context, String prefsName) {
        super(context, prefsName);
    }

    public static SharedPreferencesBase getInstance(Context context) {
        if (mSharedPreferencesManager == null) {
            // Only the application context is kept, so the context passed to later calls has no
            // effect.
            mSharedPreferencesManager = new ParametersSharedPreferenceManager(context.getApplicationContext(), PARAMETERS_PREFERENCES_NAME);
        }
        return mSharedPreferencesManager;
    }

    public static SharedPreferencesBase getInstance() {
        if (mSharedPreferencesManager == null) {
            // Thrown when getInstance(Context) has not yet been called in this process.
            throw new IllegalArgumentException("Should use getInstance(Context) at least once before using this method.");
        }
        return mSharedPreferencesManager;
    }

}
