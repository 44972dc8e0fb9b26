/*
 * Collects app-wide parameters. These include preference file and key names, server paths to
 * append to a base address, image URL templates, local file paths and tracking defaults. getPath
 * chooses a base directory for local files. The four PATH_ fields call getPath during class
 * initialization, so RenvaTroApplication.getAppContext() must already return a context when the
 * class first loads. Several fields are not final and can be reassigned at runtime, which changes
 * what later readers see.
 */
package com.renvatro.android.smartpanicsNG.utils;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

public class AppParams {
    public static final String PREF_FIRST_CONFIG_PREFERENCES = "CONFIG";
    public static final String PREF_KEY_FIRST_CONFIG_AGREEMENT = "AGREEMENT";
    public static final String PREF_KEY_FIRST_CONFIG_TERMS = "TERMS";
    public static final String PREF_KEY_FIRST_CONFIG_CONFIGURE_GEOFENCE = "CONFIGURE_GEOFENCE";
    public static final String PREF_KEY_FIRST_CONFIG_GEOFENCE_HINT = "GEOFENCE_HINT";
    public static final String PREF_KEY_FIRST_CONFIG_IS_SUBACCOUNT = "SUB_ACCOUNT";
    public static final String PREF_KEY_FIRST_CONFIG_FINISHED = "CONFIG_FINISHED";
    /**
     * 6 × 60 × 60 × 1000 = 21,600,000 milliseconds, which is six hours. The cast makes the
     * multiplication run in long arithmetic.
     */
    public static final long TIME_CHECK_LICENSE = (long) 6 * 60 * 60 * 1000;
    public static boolean SMS_MODE_AUTO = false;
    public static boolean SMS_MODE_MANUAL = true;
    // AWCC
    public static final String AWCC_PREFERENCES_NAME = "AWCC";
    public static final String AWCC_USER_TOKEN = "AWCC_USER_TOKEN";
    public static final String AWCC_USER_ID = "AWCC_USER_ID";
    public static String BUTTON_APP_ID = "YOUR_BUTTON_APP_ID";
    public static String BUTTON_SECRET_KEY = "YOUR_BUTTON_SECRET_KEY";
    public static String EXTRA_FROM_NOTIFICATION = "EXTRA_FROM_NOTIFICATION";
    public static String OAUTH_TOKEN = "YOUR_OAUTH_TOKEN";
    public static final String EVENTS_PREFERENCES_NAME = "EVENTS";
    public static final String EVENTS_PROCESSED = "EVENTS_PROCESSED";
    public static final String EVENT_DECLINE_TERMS = "CLNA";
    public static final String EVENT_LOG_DSS = "PLOG";
    public static final String EVENT_SEND_PICTURE = "SPIC";
    public static final String REST_ALTA_MASCOTA = "/handler/SearchPost?search=AltaMascotaCuenta";
    public static final String REST_AWCC_MODULES = "/Rest/Security/Modules/11/Security?node=root&id=root";
    public static final String REST_EDITAR_GEOCERCAS = "/rest/smarttrackgeofense/";
    public static final String REST_BUSCAR_POSICION = "/rest/search/p_posicionesSP";
    public static final String REST_CREATE_GEOCERCAS_MOVIL = "/rest/GeoFense";
    public static final String REST_SEARCH_GEOCERCAS_MOVIL = "rest/search/TGGeoFenseByDealer";
    /**
     * The path ends in "cuentaId=", so the caller appends the id value directly.
     */
    public static final String REST_CUENTA = "/rest/search/cuentaByDealerAwcc?cuentaId=";
    public static final String REST_CUENTA_AWCC = "/rest/search/cuentaByDealerAwcc?";
    /**
     * The %s is filled through String.format. The fixed query asks for page 1 with at most 200
     * rows.
     */
    public static final String REST_CUENTA_TELEFONO = "/rest/cuenta/%s/Telefono?page=1&start=0&limit=200";
    public static final String REST_CUENTA_VIDEO = "/rest/search/m_cuentas_video_links";
    /**
     * Both device searches end in "filter=", so the filter expression is appended after this
     * string.
     */
    public static final String REST_DISPOSITIVOS_CON_SEGUIMIENTO = "/rest/search/spcuentaseguimiento?filter=";
    public static final String REST_DISPOSITIVOS = "/rest/search/smartpaniccuenta?limit=1000&filter=";
    public static final String REST_ENCUESTA = "/rest/search/p_encuesta_respondidasSearch";
    // URL for requesting the survey as custom HTML
    public static final String URL_ENCUESTA = "/handler/EncuestaHTML?Id=%s&imei=%s&oauth_token=%s";
    public static final String REST_EVENTS = "/handler/SmartPanicsAlarmHandler";
    /**
     * The path already ends in "imei=", so only the IMEI value is appended.
     */
    public static final String REST_EVENTS_WITH_DATA = "/handler/SmartPanicsAlarmHandler?data=true&imei=";
    public static final String REST_GEOCERCAS = "/rest/smarttrackgeofense/";
    public static final String REST_MAIL = "/Rest/SmartMailProgram/";
    public static final String REST_MESSAGES = "/rest/search/message?filter=";
    public static final String REST_MESSAGES_READ = "/rest/message/";
    public static final String REST_MESSAGES_READ_PARAMS = "?Oauth_Token=YOUR_OAUTH_TOKEN";
    public static final String REST_MODULES = "/Rest/Security/Modules";
    public static final String REST_MOVILES = "/Rest/search/vehicle";
    public static final String REST_SEGUIMIENTO = "/Rest/p_posicionesSP/";
    public static final String REST_SEGUIMIENTO_SEARCH = "/Rest/search/p_posicionesSP";
    public static final String REST_SERVICIO_TECNICO = "/rest/search/sertecCreaDesdeSp";
    public static final String REST_TIPO_SERVICIO = "/rest/search/t_tiposervicio?";
    public static final String REST_TRACKING = "/Rest/p_posicionesSP/";
    /**
     * %5C is the percent-encoded backslash, so the server receives the folder path
     * sharedimages\postimages.
     */
    public static final String REST_UPLOAD_FILES = "/rest/upload/new?search=renvatroMiscFile&path=sharedimages%5Cpostimages";
    public static String URL_IMAGES_EXTRA_BUTTONS = "/ExtraButtons/";
    /**
     * The literal {dpi} token makes this a template. It must be replaced before the string can be
     * used as a URL, and the same applies to URL_IMAGE_LOGO.
     */
    public static String URL_IMAGE_BACKGROUND = "/ANDROID/background-{dpi}.png";
    public static String URL_IMAGE_BACKGROUND_OLD = "/ANDROID/images.png";
    public static String URL_IMAGE_LOGO = "/ANDROID/logo-{dpi}.png";
    /**
     * These paths are fixed when the class loads, so later storage changes do not update them. If
     * getPath returned null, string concatenation would start each path with the text "null".
     */
    public static String PATH_EXTRA_BUTTONS = AppParams.getPath() + "/SmartPanics/Extras/";
    public static String PATH_IMAGE_BACKGROUND = AppParams.getPath() + "/SmartPanics/SPBackgroundImage.png";
    public static String PATH_IMAGE_LOGO = AppParams.getPath() + "/SmartPanics/SmartPanicLogoImage.png";
    public static String PATH_IMAGE_BACKGROUND_OLD = AppParams.getPath() + "/SmartPanicDownloadedImage.jpg";
    /**
     * Uri.encode percent-encodes the JSON filter once, during class initialization, so the
     * brackets, braces and quotes can sit safely in a query string.
     */
    public static final String REST_MAIL_SENDER_NAME =
            "/rest/search/t_parametros?filter=" + Uri.encode("[{\"property\":\"par_ccodigo\",\"value\":\"mailsender\"}]");
    // preferences
    public static final String CONFIGURE_GROUP_PREFERENCES_NAME = "CONFIGURE_GROUP";
    public static final String HEART_BEAT_NEXT_ATTEMPT = "NEXT_ATTEMPT";
    public static final String HEART_BEAT_PREFERENCES_NAME = "HEART_BEAT";
    public static final String LOCAL_TRACKING_PREFERENCES_NAME = "LOCAL_TRACKING";
    public static final String PARAMETER_GOOGLE_API_KEY = "GOOGLE_API_KEY";
    public static final String PARAMETER_HERE_NOTIFICATION_UNREAD = "PARAMETER_HERE_NOTIFICATION_UNREAD";
    public static final String PARAMETER_INBOX_UNREAD = "INBOX_UNREAD";
    public static final String PARAMETER_NOTIFICATIONS = "PARAMETER_NOTIFICATIONS";
    public static final String POWER_BUTTON_PREFERENCES_NAME = "POWER_BUTTON";
    public static final String PREFFERENCE_INBOX = "PREF_INBOX";
    public static final String SECURITY_PIN_ALARM_RESTORATION = "ALARM_RESTORATION";
    public static final String SECURITY_PIN_ALARM_STARTS = "ALARM_STARTS";
    public static final String SECURITY_PIN_APP_STARTS = "APP_STARTS";
    public static final String SECURITY_PIN_CONFIGURATION = "CONFIGURATION";
    public static final String SECURITY_PREFERENCES_NAME = "SECURITY";
    public static String SMS_BACKUP_PREFERENCES_NAME = "SMS_BACKUP_ENABLE";
    public static String FIR_PUSH_TOKEN = "PUSH_TOKEN";
    // tracking
    public static String TRACKING_PREFERENCES_NAME = "TRACKING";
    /**
     * These defaults are read by TrackingSharedPreferenceRepository whenever the distance or time
     * key is unset. Being non-final, they can be reassigned, and later reads then pick up the new
     * values.
     */
    public static int TRACKING_DEFAULT_DISTANCE = 500;
    public static int TRACKING_DEFAULT_TIME = 5;
    /**
     * The speed, battery, heartbeat and hide-mode defaults are final, so the fallback for these
     * keys cannot change at runtime.
     */
    public static final int TRACKING_DEFAULT_SPEED = 0;
    public static final boolean TRACKING_DEFAULT_BATTERY = false;
    public static final boolean TRACKING_DEFAULT_HEARTBEAT = false;
    public static final boolean TRACKING_DEFAULT_HIDE_MODE = false;
    public static final String TRACKING_LAST_DATE = "TRACKING_DATE";
    public static final String TRACKING_LAST_LATITUDE = "TRACKING_LAT";
    public static final String TRACKING_LAST_LONGITUDE = "TRACKING_LNG";

    // Picks external storage when usable, otherwise the app's internal cache or files directory
    public static String getPath() {
        // cachePath stays null if every candidate directory is null, so callers can receive null.
        String cachePath = null;
        // External storage is chosen when it is mounted, or when it is built in and not removable.
        // Otherwise the code falls back to internal storage.
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) || (!Environment.isExternalStorageRemovable())) {
            // getExternalCacheDir can return null when storage is not available, so the external
            // storage root is tried next.
            if (RenvaTroApplication.getAppContext().getExternalCacheDir() != null) {
                cachePath = RenvaTroApplication.getAppContext().getExternalCacheDir().getPath();
                Log.d("@-AppParams", "external cache dir: " + cachePath);
            } else if (Environment.getExternalStorageDirectory() != null) {
                cachePath = Environment.getExternalStorageDirectory().getPath();
            }
        } else {
            // The internal cache directory is tried first, then the files directory, and both
            // branches leave null if the call returns null.
            if (RenvaTroApplication.getAppContext().getCacheDir() != null) {
                cachePath = RenvaTroApplication.getAppContext().getCacheDir().getPath();
                Log.d("@-AppParams", "cache dir: " + cachePath);
            } else if (RenvaTroApplication.getAppContext().getFilesDir() != null) {
                cachePath = RenvaTroApplication.getAppContext().getFilesDir().getPath();
            }
        }
        return cachePath;
    }
}
