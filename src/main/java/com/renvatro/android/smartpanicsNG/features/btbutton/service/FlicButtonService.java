/*
 * Runs as a foreground service that attaches one shared Flic listener to every known button and
 * turns a click or hold into either a test broadcast or a background alarm. onCreate shows the
 * ongoing notification, initialises FlicManager and builds the listener. onStartCommand then
 * detaches and reattaches that listener on all known buttons and registers the receiver that
 * clears ALARM_RUNNING when "VALRT_ALARM_FINISHED" arrives. The boot and update receivers restart
 * the service only when a panic button is configured and Bluetooth is on.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.service;

import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.btbutton.SelectActionBtActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.helper.NotificationHelper;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostPacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.AppParams;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import io.flic.poiclib.FlicButton;
import io.flic.poiclib.FlicButtonAdapter;
import io.flic.poiclib.FlicButtonListener;
import io.flic.poiclib.FlicManager;

public class FlicButtonService extends Service {

    private static final String TAG = "FlicButtonService";
    /**
     * Static and created once in onCreate; because the same instance is both added and removed,
     * unregisterButtonListener can detach exactly what registerButtonListener attached.
     */
    private static FlicButtonListener flicButtonListener;

    /**
     * While true, a press only flashes the LED and sends a local broadcast, and no alarm is
     * started.
     */
    public static boolean TEST_MODE = false;
    /**
     * Blocks further alarms while one is running; the listener sets it and finishedAlarmBroadcast
     * clears it.
     */
    public static boolean ALARM_RUNNING = false;
    /**
     * Evaluated once when the class loads, so every log line written by this service reuses that
     * same value. Each log call splits it into its first eight characters and the following six,
     * so it must be at least fourteen characters long.
     */
    static String date = ToolBox.getLogDateString();

    /**
     * The notification is shown before anything else because a service started through
     * startForegroundService, as the receivers below do on Android O and later, must call
     * startForeground promptly.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        showNotification();
        new ReadWriteLog().writeOnLog("flicservice onCreate", date.substring(0, 8), date.substring(8, 14), "", "", "");
        // FlicManager has to be initialised here, because registerButtonListener and
        // unregisterButtonListener later read its known buttons through FlicManager.getManager().
        FlicManager.init(getApplicationContext(), AppParams.BUTTON_APP_ID, AppParams.BUTTON_SECRET_KEY);
        setupButtonListener();
    }

    /**
     * Tapping the notification opens SelectActionBtActivity; FLAG_CANCEL_CURRENT replaces any
     * earlier pending intent for the same target.
     */
    private void showNotification() {
        PendingIntent btButtonActivityPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(FlicButtonService.this, SelectActionBtActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
        NotificationCompat.Builder btButtonNotificationBuilder = notificationHelper.getBluetoothNotificationChannel(getText(R.string.app_name).toString(), getText(R.string.bt_btn).toString());
        btButtonNotificationBuilder.setContentIntent(btButtonActivityPendingIntent);
        startForeground(325, btButtonNotificationBuilder.build());
    }

    /**
     * Only builds the listener and stores it in the static field; nothing is attached to a button
     * until onStartCommand calls registerButtonListener.
     */
    private void setupButtonListener() {
        new ReadWriteLog().writeOnLog("flicservice setupButtonListener", date.substring(0, 8), date.substring(8, 14), "", "", "");
        flicButtonListener = new FlicButtonAdapter() {
            // Recibe el evento de click en el botón; si se mantiene presionado
            // realiza la acción configurada para el botón.
            @Override
            public void onButtonClickOrHold(FlicButton button, boolean wasQueued, int timeDiff, boolean isQueued, boolean isClickOrHold) {

                // Test mode takes precedence: while it is on, a press never reaches the alarm
                // path, even when no alarm is running.
                if (isClickOrHold && TEST_MODE) {
                    new ReadWriteLog().writeOnLog("flicservice click isHold y Test", date.substring(0, 8), date.substring(8, 14), "", "", "");
                    button.setLED(2, 1, 1, 2);
                    button.setLED(2, 1, 1, 2);
                    Intent intent = new Intent("PANIC_BUTTON_CLIKED");
                    intent.putExtra("QUEUED", wasQueued);
                    LocalBroadcastManager.getInstance(FlicButtonService.this).sendBroadcast(intent);
                } else if (isClickOrHold && !TEST_MODE && !ALARM_RUNNING) {
                    // Reached only for a click or hold outside test mode with no alarm running. If
                    // no panic button is configured, nothing further happens beyond this log line.
                    new ReadWriteLog().writeOnLog("flicservice alarma", date.substring(0, 8), date.substring(8, 14), "", "", "");

                    if (BtButtonSharedPreferenceRepository.isPanicButtonConfigured()) {

                        // An empty stored action means the press raises only a toast and leaves
                        // ALARM_RUNNING unchanged.
                        if (!BtButtonSharedPreferenceRepository.getBtButtonAction().equals("")) {
                            // Set only when an alarm starts, as its end is what clears it.
                            ALARM_RUNNING = true;
                            button.setLED(2, 1, 1, 2);
                            startAlertService();
                        } else {
                            Toast.makeText(FlicButtonService.this, "El botón no tiene asociada una acción.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Also logs presses where isClickOrHold is false, so every ignored event
                    // leaves a trace with the three flag values.
                    new ReadWriteLog().writeOnLog("flicservice alarma not fired because isHold:" + isClickOrHold + " TEST_MODE:" + TEST_MODE + " ALARM_RUNNING" + ALARM_RUNNING, date.substring(0, 8), date.substring(8, 14), "", "", "");
                }
            }

            // Sobreescribir el listener de conexión y errores de desconexión
            @Override
            public void onConnect(FlicButton button) {
                new ReadWriteLog().writeOnLog("flicservice onConnect", date.substring(0, 8), date.substring(8, 14), "", "", "");
                Log.d(TAG, String.format("Boton %s conectado", button.getName()));
            }

            // The error code is turned into a readable name through getErrorDetail before it is
            // logged.
            @Override
            public void onDisconnect(FlicButton button, int errorCode, boolean removed) {
                String messageErrorDisconnect = getErrorDetail(errorCode);
                new ReadWriteLog().writeOnLog("flicservice onDisconnect: " + messageErrorDisconnect, date.substring(0, 8), date.substring(8, 14), "", "", "");
                Log.d(TAG, String.format("Boton %s desconectado con error %s", button.getName(), messageErrorDisconnect));
            }
        };
    }

    /**
     * Maps the codes 0 through 9 to fixed names. Any other value, for example 12, yields "UNKKOWN
     * ERROR CODE 12" rather than failing.
     */
    private String getErrorDetail(int errorCode) {
        switch (errorCode) {
            case 0:
                return "ALREADY_SCANNING";
            case 1:
                return "BLUETOOTH_OFF";
            case 2:
                return "NO_BUTTONS_FOUND_DURING_SCAN";
            case 3:
                return "ONLY_PRIVATE_BUTTONS_FOUND";
            case 4:
                return "BUTTON_CONNECTION_TIMEOUT";
            case 5:
                return "BUTTON_VERIFY_TIMEOUT";
            case 6:
                return "INTERNET_FAILURE";
            case 7:
                return "INVALID_BUTTON_RESPONSE";
            case 8:
                return "BLUETOOTH_ERROR";
            case 9:
                return "CANCELLED";
            default:
                return "UNKKOWN ERROR CODE " + String.valueOf(errorCode);
        }
    }

    // Lanzar la alarma configurada para el botón
    // mediante el servicio de alarma en segundo plano
    private void startAlertService() {
        // Chooses the alarm type and its two codes by comparing the stored button action with the
        // three button-name constants. For example, an action equal to Constants.BTN_NAME_FIRE
        // gives Constants.FIRE together with the fire alarm and fire cancel codes from the app
        // config.
        String alarmType, alarmCode, cancelAlarmCode;
        if (BtButtonSharedPreferenceRepository.getBtButtonAction().equals(Constants.BTN_NAME_SOS)) {
            alarmType = Constants.SOS;
            alarmCode = RenvaTroApplication.getAppConfigData().getSosAlarmCode();
            cancelAlarmCode = RenvaTroApplication.getAppConfigData().getSosCancelAlarmCode();
        } else if (BtButtonSharedPreferenceRepository.getBtButtonAction().equals(Constants.BTN_NAME_FIRE)) {
            alarmType = Constants.FIRE;
            alarmCode = RenvaTroApplication.getAppConfigData().getFireAlarmCode();
            cancelAlarmCode = RenvaTroApplication.getAppConfigData().getFireCancelAlarmCode();
        } else if (BtButtonSharedPreferenceRepository.getBtButtonAction().equals(Constants.BTN_NAME_ASSISTANCE)) {
            alarmType = Constants.ASSISTANCE;
            alarmCode = RenvaTroApplication.getAppConfigData().getAssistanceAlarmCode();
            cancelAlarmCode = RenvaTroApplication.getAppConfigData().getAssistanceCancelAlarmCode();
        } else {
            // An action matching none of the constants still starts the background service, but
            // with all three values set to empty strings.
            alarmType = "";
            alarmCode = "";
            cancelAlarmCode = "";
        }
        // Each alarm gets a new send queue whose JSON sender posts to the alarm handler path with
        // a timestamp parameter added, along with the application's current packet id.
        RenvaTroApplication.getAppContext().startAlarmBackgroundService(alarmType,
                alarmCode, cancelAlarmCode, SendPacketService.getInstance().createQueue(new JsonPostPacketSender("/handler/SmartPanicsAlarmHandler" + Util.getTimeStampParam(true))),
                RenvaTroApplication.getAppContext().getPacketid());
    }

    /**
     * START_STICKY lets the system recreate the service after it is killed, which is why the
     * intent can arrive as null.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new ReadWriteLog().writeOnLog("flicservice onStartCommand", date.substring(0, 8), date.substring(8, 14), "", "", "");
        // A null intent is only logged, so after a sticky restart the listener is not reattached
        // on this call.
        if (intent != null) {
            String action = intent.getAction();
            // The stop action ends the service; removing the notification and calling stopSelf
            // leads to onDestroy, which detaches the listener.
            if (action != null && action.equals(Constants.STOP_FOREGROUND_ACTION)) {
                new ReadWriteLog().writeOnLog("flicservice onStartcommando stop fore", date.substring(0, 8), date.substring(8, 14), "", "", "");
                stopForeground(true);
                stopSelf();
            } else {
                new ReadWriteLog().writeOnLog("flicservice onstart unregister", date.substring(0, 8), date.substring(8, 14), "", "", "");
                // Detaching before attaching keeps repeated start commands from leaving the same
                // listener on a button more than once.
                unregisterButtonListener();
                registerButtonListener();
                // This receiver is what clears ALARM_RUNNING, so without this registration an
                // alarm started from the button would block every later press.
                registerReceiver(finishedAlarmBroadcast, finishedAlarmBroadcastFilter());
            }
        } else {
            new ReadWriteLog().writeOnLog("flicservice intentnull", date.substring(0, 8), date.substring(8, 14), "", "", "");
        }
        // START_STICKY also applies after the stop action, since the same value is returned on
        // every path.
        return START_STICKY;
    }

    /**
     * Detaches the shared listener from every known button so the dead service receives no more
     * press events.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterButtonListener();
    }

    /**
     * Returns null, so the service can be started but not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Matches only "VALRT_ALARM_FINISHED", the same action that finishedAlarmBroadcast checks.
     */
    private static IntentFilter finishedAlarmBroadcastFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("VALRT_ALARM_FINISHED");
        return filter;
    }

    // Registrar el listener en cada botón
    private void registerButtonListener() {
        // Attaches the shared listener to each known button and logs its connection state. It also
        // asks any disconnected button to connect, so presses can arrive without the user opening
        // the app.
        new ReadWriteLog().writeOnLog("flicservice registerButtonListener", date.substring(0, 8), date.substring(8, 14), "", "", "");
        for (FlicButton button : FlicManager.getManager().getKnownButtons()) {
            button.addEventListener(flicButtonListener);
            // Buttons that are connected or still connecting are only logged; a button in any
            // other state than the three checked is skipped without logging.
            if (button.getConnectionState() == FlicButton.STATE_CONNECTED) {
                new ReadWriteLog().writeOnLog(String.format("Registrando listener para boton %s con estado actual: conectado", button.getName()), date.substring(0, 8), date.substring(8, 14), "", "", "");
                Log.d(TAG, String.format("Registrando listener para boton %s con estado actual: conectado", button.getName()));
            } else if (button.getConnectionState() == FlicButton.STATE_CONNECTING) {
                new ReadWriteLog().writeOnLog(String.format("Registrando listener para boton %s con estado actual: conectando", button.getName()), date.substring(0, 8), date.substring(8, 14), "", "", "");
                Log.d(TAG, String.format("Registrando listener para boton %s con estado actual: conectando", button.getName()));
            } else if (button.getConnectionState() == FlicButton.STATE_DISCONNECTED) {
                new ReadWriteLog().writeOnLog(String.format("Registrando listener para boton %s con estado actual: desconectado", button.getName()), date.substring(0, 8), date.substring(8, 14), "", "", "");
                Log.d(TAG, String.format("Registrando listener para boton %s con estado actual: desconectado", button.getName()));
                // A failing connect is caught and logged with its message, so one bad button does
                // not stop the loop over the remaining buttons.
                try {
                    button.connect();
                    new ReadWriteLog().writeOnLog("flicservice button.connect", date.substring(0, 8), date.substring(8, 14), "", "", "");
                } catch (Exception e) {
                    String out = e.getMessage();
                    new ReadWriteLog().writeOnLog("flicservice button.connect:" + out, date.substring(0, 8), date.substring(8, 14), "", "", "");
                }
            }
        }
    }

    // Liberar el listener de cada botón
    private void unregisterButtonListener() {
        // Relies on flicButtonListener having been set in onCreate; each known button's address is
        // logged as the listener is removed.
        for (FlicButton button : FlicManager.getManager().getKnownButtons()) {
            new ReadWriteLog().writeOnLog("flicservice unreg btn " + button.getBdAddr(), date.substring(0, 8), date.substring(8, 14), "", "", "");
            button.removeEventListener(flicButtonListener);
        }
    }

    // Broadcast receiver para cuando finaliza la alarma
    private final BroadcastReceiver finishedAlarmBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared again even though the filter admits only this one, and the
            // flag is cleared only on a match.
            if (intent.getAction().equals("VALRT_ALARM_FINISHED")) {
                ALARM_RUNNING = false;
            }
        }
    };

    // Recibir el evento de actualización de la propia aplicación
    public static class UpdateReceiver extends BroadcastReceiver {
        /**
         * Restarts the button service when the app's update event arrives, but only if a panic
         * button is configured and a Bluetooth adapter exists and is turned on.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BtButtonSharedPreferenceRepository.isPanicButtonConfigured()) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    // From Android O onward, background starts must go through
                    // startForegroundService; onCreate satisfies its startForeground requirement
                    // through showNotification.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // volvemos a iniciar el servicio del botón
                        context.startForegroundService(new Intent(context, FlicButtonService.class));
                    } else {
                        context.startService(new Intent(context, FlicButtonService.class));
                    }
                }
            }
        }

    }

    // Recibir el evento de inicio del dispositivo (boot)
    public static class BootUpReceiver extends BroadcastReceiver {

        /**
         * Applies the same checks as UpdateReceiver after the device boots, so the service returns
         * without the user opening the app; otherwise nothing happens.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BtButtonSharedPreferenceRepository.isPanicButtonConfigured()) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // volvemos a iniciar el servicio del botón
                        context.startForegroundService(new Intent(context, FlicButtonService.class));
                    } else {
                        context.startService(new Intent(context, FlicButtonService.class));
                    }
                }
            }
        }
    }
}
