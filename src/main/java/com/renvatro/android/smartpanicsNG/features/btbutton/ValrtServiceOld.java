/*
 * Runs a foreground service that binds to BluetoothLeService, connects it to the panic button's
 * address and turns its GATT broadcasts into app events. onStartCommand picks the address, starts
 * and binds BluetoothLeService, and the binding callback stores that service in a static field
 * that the static connect and disconnect helpers also use. Connect and disconnect broadcasts
 * update MUST_RECONNECT and are broadcast again under this class's own actions. Data broadcasts
 * carry press ("1") and release ("0") values, and the hold time, TEST_MODE and ALARM_RUNNING
 * decide between a test click, launching the panic flow, or nothing. Two static receivers start
 * the service when a button is configured and Bluetooth is on.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton;

import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.BluetoothLeService;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.helper.NotificationHelper;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ValrtServiceOld extends Service {

    private final static String TAG = ValrtServiceOld.class.getSimpleName();

    public static final String FILTER_CONNECTED = "VALRT_CONNECTED";
    public static final String FILTER_DISCONNECTED = "VALRT_DISCONNECTED";
    public static final String FILTER_TEST_CLICKED = "VALRT_TEST_CLICKED";
    public static final String FILTER_ALARM_FINISHED = "VALRT_ALARM_FINISHED";
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";

    private BluetoothManager bluetoothManager;
    private String mDeviceName;
    private String mDeviceAddress;
    private boolean serviceBinded = false;
    private boolean mConnected = false;

    public static boolean TEST_MODE;
    /**
     * Set just before SplashActivity is launched and cleared only by the FILTER_ALARM_FINISHED
     * receiver, so while it is true, qualifying presses trigger nothing.
     */
    public static boolean ALARM_RUNNING;
    /**
     * Set true on a GATT disconnect when a button is configured and false on the next GATT
     * connect; this class does not read it.
     */
    public static boolean MUST_RECONNECT = false;
    private long listenClicksAt;
    /**
     * Wall-clock milliseconds of the last "1" and "0" values; both go back to 0 only after a
     * release that falls inside the hold window.
     */
    long timePressed = 0;
    long timeReleased = 0;

    /**
     * Computed once when the class loads, so every log entry that uses it carries that same time.
     * substring(0, 8) and substring(8, 14) split it in two, which needs at least 14 characters.
     */
    static String date = ToolBox.getLogDateString();


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent; in that case
        // nothing is bound and the receivers stay inactive.
        if (intent != null) {

            String connectedMacAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);
            new ReadWriteLog().writeOnLog("V startcommand " + connectedMacAddress, date.substring(0, 8), date.substring(8, 14), "", "", "" );
            // A configured button wins: its saved name and address replace any extras. The intent
            // extras are used only before configuration.
            if (BtButtonSharedPreferenceRepository.isPanicButtonConfigured()) {
                new ReadWriteLog().writeOnLog("V configurado", date.substring(0, 8), date.substring(8, 14), "", "", "");
                mDeviceName = BtButtonSharedPreferenceRepository.getBtButtonName();
                mDeviceAddress = BtButtonSharedPreferenceRepository.getBtButtonActionUuid();
            }
            else {
                new ReadWriteLog().writeOnLog("V sin configurar", date.substring(0, 8), date.substring(8, 14), "", "", "");
                mDeviceName = intent.getStringExtra(EXTRAS_DEVICE_NAME);
                mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);
            }

            // The stop action removes the notification and ends the service without binding; any
            // other action, or none, goes on to bind.
            if (intent.getAction() != null && intent.getAction().equals(Constants.STOP_FOREGROUND_ACTION)) {
                new ReadWriteLog().writeOnLog("V startcommand stop fore", date.substring( 0, 8), date.substring(8, 14), "", "", "");
                stopForeground(true);
                stopSelf();
            } else {
                new ReadWriteLog().writeOnLog("V bindservice", date.substring( 0, 8), date.substring(8, 14), "", "", "");

                // Starting BluetoothLeService as well as binding keeps it running as a started
                // service, not only while this binding lasts.
                Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
                this.startService(gattServiceIntent);
                this.bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

                // Opens the gate in both broadcast receivers; until this point, GATT and
                // alarm-finished events are ignored.
                this.serviceBinded = true;
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Called first so startForeground runs promptly, as startForegroundService on Android O
        // and later requires.
        showNotification();
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

        registerAppReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        registerAppReceiver(finishedAlarmBroadcast, finishedAlarmBroadcastFilter());
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13, RECEIVER_NOT_EXPORTED keeps other apps from delivering these
        // broadcasts; older versions have no such flag and use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }


    private void processGattReceiver(Intent intent) {
        String action = intent.getAction();

        // horaLOG is taken fresh here, unlike the shared date field, so this entry records the
        // actual connect time.
        if ("com.vsnmobil.vsnconnect.ACTION_GATT_CONNECTED".equals(action)) {

            // linea para conocer tiempo de reconexion
            String horaLOG = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()).toString();
            new ReadWriteLog().writeOnLog("BTAlarm", horaLOG.substring(0, 8), horaLOG.substring(8, 14), "MUST_RECONNECT_IN3 - GATT CONNECTED", "BTAlarm", "", "");

            MUST_RECONNECT = false;

            new ReadWriteLog().writeOnLog("V gatconnected", horaLOG.substring(0, 8), horaLOG.substring(8, 14), "", "", "");

            listenClicksAt = System.currentTimeMillis() + 3000;

            // Sent with the global sendBroadcast, while test clicks below go through
            // LocalBroadcastManager, so listeners must register on the matching channel.
            Intent in = new Intent(FILTER_CONNECTED);
            sendBroadcast(in);

        } else if ("com.vsnmobil.vsnconnect.ACTION_GATT_DISCONNECTED".equals(action)) {

            // Only a configured button asks for a reconnect; a disconnect before configuration
            // leaves the flag unchanged.
            if (BtButtonSharedPreferenceRepository.isPanicButtonConfigured())
                MUST_RECONNECT = true;

            new ReadWriteLog().writeOnLog("V gatdisconnected", date.substring(0, 8), date.substring(8, 14), "", "", "");

            Intent in = new Intent(FILTER_DISCONNECTED);
            sendBroadcast(in);

        } else if ("com.vsnmobil.vsnconnect.ACTION_DATA_RESPONSE".equals(action)) {

            String value = intent.getStringExtra("com.vsnmobil.vsnconnect.EXTRA_DATA");

             /*Button2 (presionado):{1}  (no presionado):   {0}.*/
            if (value.equals("1")) {
                 /*Boton APRETADO*/
                new ReadWriteLog().writeOnLog("V single press", date.substring(0, 8), date.substring(8, 14), "", "", "");
                timePressed = System.currentTimeMillis();

            } else if (value.equals("0")) {

                new ReadWriteLog().writeOnLog("V single release", date.substring(0, 8), date.substring(8, 14), "", "", "");
                timeReleased = System.currentTimeMillis();

                // The hold must last from 2000 ms up to, but not including, 8000 ms. For example,
                // press at 10000 and release at 13500 gives 3500 and triggers; a release at 11000
                // gives 1000 and is ignored, and its timestamps stay in place.
                if (timeReleased - timePressed >= 2000 && timeReleased - timePressed < 8000) {
                    if (TEST_MODE && !ALARM_RUNNING) {
                        new ReadWriteLog().writeOnLog("V test click", date.substring(0, 8), date.substring(8, 14), "", "", "");
                        Intent intent1 = new Intent(FILTER_TEST_CLICKED);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
                    }
                    else if (!TEST_MODE && !ALARM_RUNNING) {
                        new ReadWriteLog().writeOnLog("V alarm click", date.substring(0, 8), date.substring(8, 14), "", "", "");

                        String btButtonAction = BtButtonSharedPreferenceRepository.getBtButtonAction();

                        // With no saved action, a toast is shown and ALARM_RUNNING stays false, so
                        // the next long press tries again.
                        if (!btButtonAction.equals("")) {
                            Intent panicIntent = new Intent(this, SplashActivity.class);
                            panicIntent.putExtra("EXTRA_FROM_BUTTON", true);
                            // NEW_TASK is required to start an activity from a Service context;
                            // CLEAR_TASK makes SplashActivity the only activity in that task.
                            panicIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            // Set before startActivity so a second long press arriving during the
                            // launch is already blocked.
                            ALARM_RUNNING = true;
                            startActivity(panicIntent);
                        } else {
                            new ReadWriteLog().writeOnLog("V sin accion", date.substring(0, 8), date.substring(8, 14), "", "", "");
                            Toast.makeText(getApplicationContext(), "El botón no tiene asociada una acción.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    timePressed = 0;
                    timeReleased = 0;
                }
            }
        }
    }


    /**
     * Looks up the BluetoothGatt for the address in the bound service's map and disconnects it; it
     * does nothing if the map or the entry is missing.
     */
    public static void disconnect(String address) {

        new ReadWriteLog().writeOnLog("V disconnectt", date.substring(0, 8), date.substring(8, 14), "", "", "");
        HashMap<String, BluetoothGatt> bluetoothGattHashMap = mBluetoothLeService.bluetoothGattMap;

        if (bluetoothGattHashMap != null) {
            BluetoothGatt bluetoothGatt = bluetoothGattHashMap.get(address);
            if (bluetoothGatt != null)
                mBluetoothLeService.disconnect(bluetoothGatt);
        }

    }

    /**
     * Shared by the instance binding and the static helpers; set in onServiceConnected and set to
     * null in onServiceDisconnected.
     */
    private static BluetoothLeService mBluetoothLeService;


    /**
     * Scans for BLE devices for 3000 ms and connects whenever the saved address is reported; the
     * connection itself is made by mBluetoothLeService.
     */
    public static void connect(String address) {

        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // This callback is the one handed to both startLeScan and stopLeScan, so the stop call
        // ends the scan.
        final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

            @Override
            public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                //  Aqui se maneja el dispositivo encontrado
                String connectedMacAddress = BtButtonSharedPreferenceRepository.getBtButtonActionUuid();
                // The saved value from getBtButtonActionUuid is compared with a MAC address here.
                // Each report of that device calls connect again, and nothing ends the scan early.
                if (device.getAddress().equals(connectedMacAddress)) {

                    String horaLOG = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()).toString();
                    new ReadWriteLog().writeOnLog("BTAlarm", horaLOG.substring(0, 8), horaLOG.substring(8, 14), "MUST_RECONNECT_IN2 - Connect IN", "BTAlarm", "", "");

                    mBluetoothLeService.connect(connectedMacAddress);
                }
            }
        };


        // new Handler() uses the calling thread's Looper, so connect must run on a thread that has
        // one. The stop is posted before the scan starts.
        if (mBluetoothAdapter != null) {
            //Detiene el scan y se desregistra
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mBluetoothAdapter.stopLeScan(scanCallback);
                }
            }, 3000);

            // linea para conocer tiempo de reconexion
            String horaLOG = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()).toString();
            new ReadWriteLog().writeOnLog("BTAlarm", horaLOG.substring(0, 8), horaLOG.substring(8, 14), "MUST_RECONNECT_IN1 - Inicio SCAN", "BTAlarm", "", "");

            // Comienza Scan
            mBluetoothAdapter.startLeScan(scanCallback);
        }
    }

    // Código para servicio
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            new ReadWriteLog().writeOnLog("V onserviceconnected", date.substring(0, 8), date.substring(8, 14), "", "", "");

            //initialize
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // The binder is cast to BluetoothLeService.LocalBinder, so this connection only works
            // with that service's in-process binder.
            if (!mBluetoothLeService.initialize()) {
                // finish
                stopSelf();
            }
            // finally connect
            mBluetoothLeService.connect(mDeviceAddress);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            new ReadWriteLog().writeOnLog("V onservicedisconnected", date.substring(0, 8), date.substring(8, 14), "", "", "");
            mBluetoothLeService = null;
        }

    };

    private void showNotification() {

        try {
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0; the
            // intent is marked immutable.
            Intent notificationIntent = new Intent(this, SelectActionBtActivity.class);
            // Tapping the notification opens SelectActionBtActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
            NotificationCompat.Builder builder = notificationHelper.getBackgroundNotificationChannel(getText(R.string.app_name).toString(), getText(R.string.app_name).toString());

            builder.setContentIntent(pendingIntent);

            // 325 is the notification id. Any exception is only logged, and the service then runs
            // without foreground status.
            startForeground(325, builder.build());
        } catch (Exception e) {
            String err = e.getMessage();
            new ReadWriteLog().writeOnLog("Shownotification " + err, date.substring(0, 8), date.substring(8, 14), "", "", "");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers were registered in onCreate, so each is unregistered exactly once here.
        unregisterReceiver(mGattUpdateReceiver);
        unregisterReceiver(finishedAlarmBroadcast);
        serviceBinded = false;
    }

    // BroadcastReceiver para recibir eventos de GATT
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops GATT events that arrive before onStartCommand has started the binding.
            if (serviceBinded) {
                processGattReceiver(intent);
            }
        }

    };

    private final BroadcastReceiver finishedAlarmBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action check is redundant with the filter but harmless; the alarm flag clears
            // only while the binding gate is open.
            if (intent.getAction().equals(FILTER_ALARM_FINISHED) && serviceBinded) {
                ALARM_RUNNING = false;
            }
        }

    };


    /**
     * These three actions are the only ones processGattReceiver handles.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.vsnmobil.vsnconnect.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.vsnmobil.vsnconnect.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.vsnmobil.vsnconnect.ACTION_DATA_RESPONSE");
        return intentFilter;
    }

    private static IntentFilter finishedAlarmBroadcastFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FILTER_ALARM_FINISHED);
        return intentFilter;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means other components cannot bind to this service; it is only started.
        return null;
    }

    /**
     * Starts the service with no extras, so onStartCommand reads the saved button from
     * preferences, which the configured check guarantees. On Android O and later,
     * startForegroundService is matched by the startForeground call in onCreate.
     */
    public static class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            new ReadWriteLog().writeOnLog("V updatereceiver", date.substring(0, 8), date.substring(8, 14), "", "", "");

            if (BtButtonSharedPreferenceRepository.isPanicButtonConfigured()) {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        context.startForegroundService(new Intent(context, ValrtServiceOld.class));
                    else
                        context.startService(new Intent(context, ValrtServiceOld.class));
                }
            }

        }
    }

    /**
     * Same start logic as UpdateReceiver: it starts the service only when a button is configured
     * and the default adapter exists and is enabled.
     */
    public static class BootUpReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            new ReadWriteLog().writeOnLog("V bootupreceiver", date.substring(0, 8), date.substring(8, 14), "", "", "");

            if (BtButtonSharedPreferenceRepository.isPanicButtonConfigured()) {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        context.startForegroundService(new Intent(context, ValrtServiceOld.class));
                    else
                        context.startService(new Intent(context, ValrtServiceOld.class));
                }
            }
        }
    }
}
