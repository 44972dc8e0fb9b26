/*
 * A foreground service that keeps a Bluetooth LE link to one panic button and turns the button's
 * timed holds into a test signal or an alarm launch. onCreate posts the foreground notification
 * and registers two receivers. onStartCommand then picks the device, from saved preferences or the
 * intent extras, and asks BluetoothLeHelper to connect. The helper's GATT broadcasts come back
 * through processGattReceiver. There, press and release timestamps are compared, and the shared
 * static flags TEST_MODE and ALARM_RUNNING decide what a qualifying hold does. Two nested
 * receivers start the service when a button is configured and the adapter is on.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.btbutton.utils.BluetoothLeHelper;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.helper.NotificationHelper;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ValrtService extends Service {
    private final static String TAG = ValrtService.class.getSimpleName();

    public final static String FILTER_CONNECTED = "VALRT_CONNECTED";
    public final static String FILTER_TEST_CLICKED = "VALRT_TEST_CLICKED";
    public final static String FILTER_DISCONNECTED = "VALRT_DISCONNECTED";
    public final static String FILTER_ALARM_FINISHED = "VALRT_ALARM_FINISHED";
    /**
     * When true, a qualifying hold sends FILTER_TEST_CLICKED through LocalBroadcastManager instead
     * of launching SplashActivity.
     */
    public static boolean TEST_MODE;
    /**
     * Set just before the alarm activity is launched and cleared only by a FILTER_ALARM_FINISHED
     * broadcast; while it is true, every hold is ignored apart from the timestamp reset.
     */
    public static boolean ALARM_RUNNING;

    /**
     * Set true on a GATT disconnect when a button is configured, and false again on the next GATT
     * connect.
     */
    public static boolean MUST_RECONNECT = false;

    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    private BluetoothLeHelper bluetoothLeHelper;

    private BluetoothManager bluetoothManager;
    private String mDeviceName;
    private String mDeviceAddress;
    private long listenClicksAt;
    private boolean mConnected = false;
    /**
     * Computed once when the class loads, so every log entry that uses it carries that moment
     * rather than the event time; callers split it into its first eight and next six characters.
     */
    static String date = ToolBox.getLogDateString();


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A press stores the time here. After a qualifying hold both fields go back to 0, and a later
     * release with no press then gives a gap of the whole epoch time, far above 8000, so it is
     * ignored.
     */
    long timePressed = 0;
    long timeReleased = 0;

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // With START_STICKY the system may recreate the service with a null intent; then nothing
        // connects, and only the notification from onCreate remains.
        if (intent != null) {
            new ReadWriteLog().writeOnLog("V startcommand "+intent.getStringExtra(EXTRAS_DEVICE_ADDRESS),date.substring(0, 8), date.substring(8, 14), "", "", "");
            // A saved button takes precedence over the extras, so a caller's device name and
            // address are used only while no button is configured.
            if (BtButtonSharedPreferenceRepository.isPanicButtonConfigured()) {
                new ReadWriteLog().writeOnLog("V configurado", date.substring(0, 8), date.substring(8, 14), "", "", "");
                mDeviceName = BtButtonSharedPreferenceRepository.getBtButtonName();
                mDeviceAddress = BtButtonSharedPreferenceRepository.getBtButtonActionUuid();
            } else {
                new ReadWriteLog().writeOnLog("V sin configurar", date.substring(0, 8), date.substring(8, 14), "", "", "");
                mDeviceName = intent.getStringExtra(EXTRAS_DEVICE_NAME);
                mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);
            }

            // The stop action disconnects the chosen address, drops the notification and ends the
            // service; any other action, or none, starts a connection.
            if (intent.getAction() != null && intent.getAction().equals(Constants.STOP_FOREGROUND_ACTION)) {
                new ReadWriteLog().writeOnLog("V startcommand stop force", date.substring(0, 8), date.substring(8, 14), "", "", "");
                disconnect(mDeviceAddress);
                stopForeground(true);
                stopSelf();
            } else {
                new ReadWriteLog().writeOnLog("V bindservice", date.substring(0, 8), date.substring(8, 14), "", "", "");
                // initialize runs before connect on every start command; a false result from
                // connect only shows a toast, with no retry.
                bluetoothLeHelper.initialize();
                boolean result = bluetoothLeHelper.connect(mDeviceAddress);
                if (!result) {
                    Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
                }
            }
        }

        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first because the receivers start this service with startForegroundService on
        // Android O and later, which requires startForeground soon after.
        showNotification();

        bluetoothLeHelper = BluetoothLeHelper.getInstance(this);
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Both receivers are registered not-exported, so only this app's broadcasts reach them;
        // onDestroy unregisters the same two.
        ContextCompat.registerReceiver(this, mGattUpdateReceiver, makeGattUpdateIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, finishedAlarmBroadcast, finishedAlarmBroadcastFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            processGattReceiver(intent);
        }
    };

    private final BroadcastReceiver finishedAlarmBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {

            // The filter holds only this action, so the check mirrors the registration.
            if (intent.getAction().equals(FILTER_ALARM_FINISHED)) {
                ALARM_RUNNING = false;
            }
        }
    };

    private void processGattReceiver(Intent intent) {
        final String action = intent.getAction();

        // These action strings must match makeGattUpdateIntentFilter exactly, or the branch never
        // runs.
        if ("com.vsnmobil.vsnconnect.ACTION_GATT_CONNECTED".equals(action)) {
            String now = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()).toString();
            new ReadWriteLog().writeOnLog("BTAlarm", now.substring(0, 8), now.substring(8, 14), "MUST_RECONNECT_IN3 - GATT CONNECTED", "BTAlarm", "", "");
            new ReadWriteLog().writeOnLog("V gatconnected", now.substring(0, 8), now.substring(8, 14), "", "", "");
            MUST_RECONNECT = false;
            // Set to three seconds after each connection.
            listenClicksAt = System.currentTimeMillis() + 3000;
            // Connection state goes out as a normal app-wide broadcast, while test clicks use
            // LocalBroadcastManager, so listeners must register on the matching channel.
            sendBroadcast(new Intent(FILTER_CONNECTED));
        } else if ("com.vsnmobil.vsnconnect.ACTION_GATT_DISCONNECTED".equals(action)) {
            if (BtButtonSharedPreferenceRepository.isPanicButtonConfigured()) {
                MUST_RECONNECT = true;
            }
            new ReadWriteLog().writeOnLog("V gatdisconnected", date.substring(0, 8), date.substring(8, 14), "", "", "");
            sendBroadcast(new Intent(FILTER_DISCONNECTED));
        } else if ("com.vsnmobil.vsnconnect.ACTION_DATA_RESPONSE".equals(action)) {
            String data = intent.getStringExtra("com.vsnmobil.vsnconnect.EXTRA_DATA");
            // A missing status reads as -1, which matches neither branch, so that response is
            // ignored.
            int buttonStatus = intent.getIntExtra("com.vsnmobil.vsnconnect.EXTRA_STATUS", -1);
            // 1 = button pressed, 0 = button released
            if (buttonStatus == 1) {

                new ReadWriteLog().writeOnLog("V single press", date.substring(0, 8), date.substring(8, 14), "", "", "");
                timePressed = System.currentTimeMillis();

            } else if (buttonStatus == 0) {

                new ReadWriteLog().writeOnLog("V single release", date.substring(0, 8), date.substring(8, 14), "", "", "");
                timeReleased = System.currentTimeMillis();
                // Only holds from 2000 ms up to, but not including, 8000 ms count. For example,
                // press at 10000 and release at 12500 gives 2500, which qualifies; release at
                // 11000 gives 1000, which is ignored and leaves the timestamps in place.
                if (timeReleased - timePressed >= 2000 && timeReleased - timePressed < 8000) {
                    // When an alarm is already running, neither branch fires, but the timestamps
                    // below are still reset.
                    if (TEST_MODE && !ALARM_RUNNING) {
                        new ReadWriteLog().writeOnLog("V test click", date.substring(0, 8), date.substring(8, 14), "", "", "");
                        final Intent alarmTestIntent = new Intent(FILTER_TEST_CLICKED);
                        LocalBroadcastManager.getInstance(ValrtService.this).sendBroadcast(alarmTestIntent);
                    } else if (!TEST_MODE && !ALARM_RUNNING) {
                        new ReadWriteLog().writeOnLog("V alarm click", date.substring(0, 8), date.substring(8, 14), "", "", "");
                        // An empty saved action shows a toast instead of launching, so the alarm
                        // flag stays false.
                        if (!BtButtonSharedPreferenceRepository.getBtButtonAction().equals("")) {
                            Intent i = new Intent(this, SplashActivity.class);
                            i.putExtra("EXTRA_FROM_BUTTON", true);
                            // NEW_TASK is required to start an activity from a service context,
                            // and CLEAR_TASK replaces whatever task the app already had.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // Set before startActivity so that further holds are ignored until
                            // FILTER_ALARM_FINISHED arrives.
                            ALARM_RUNNING = true;
                            startActivity(i);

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
     * Looks up the GATT object in the helper's map by address; if the map or the entry is absent,
     * only the log line is written.
     */
    public void disconnect(String mDeviceAddress1) {
        new ReadWriteLog().writeOnLog("V disconnectt", date.substring(0, 8), date.substring(8, 14), "", "", "");
        if (bluetoothLeHelper.bluetoothGattMap != null) {
            BluetoothGatt gatt = (BluetoothGatt) bluetoothLeHelper.bluetoothGattMap.get(mDeviceAddress1);
            if (gatt != null) {
                bluetoothLeHelper.disconnect(gatt);
            }
        }
    }

    /**
     * Scans for three seconds and connects whenever a scanned device's address equals the saved
     * value; the callback can fire several times in that window, calling connect each time.
     */
    public void connect(String deviceAddress) {
// Device scan callback.
        final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

            @Override
            public void onLeScan(final BluetoothDevice device, int rssi,
                                 byte[] scanRecord) {
                if (device.getAddress().equals(BtButtonSharedPreferenceRepository.getBtButtonActionUuid())) {
                    String now = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()).toString();
                    new ReadWriteLog().writeOnLog("BTAlarm", now.substring(0, 8), now.substring(8, 14), "MUST_RECONNECT_IN2 - Connect IN", "BTAlarm", "", "");
                    bluetoothLeHelper.connect(BtButtonSharedPreferenceRepository.getBtButtonActionUuid());
                }
            }
        };
        // new Handler() binds to the calling thread's Looper, so the delayed stopLeScan needs a
        // thread that has one.
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {

            // Stop the scan after 3 seconds
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.stopLeScan(scanCallback);
                }
            }, 3000);
            String now = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()).toString();
            new ReadWriteLog().writeOnLog("BTAlarm", now.substring(0, 8), now.substring(8, 14), "MUST_RECONNECT_IN1 - Inicio SCAN", "BTAlarm", "", "");
            mBluetoothAdapter.startLeScan(scanCallback);
        }
    }

    private void showNotification() {
        try {

            // Tapping the notification opens SelectActionBtActivity; FLAG_CANCEL_CURRENT replaces
            // any earlier pending intent with this one.
            Intent notificationIntent = new Intent(this, SelectActionBtActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationHelper(getApplicationContext())
                    .getBackgroundNotificationChannel(getText(R.string.app_name).toString(), getText(R.string.app_name).toString());
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();
            // The fixed id 325 identifies this notification; any exception above is only logged,
            // and the service keeps running without foreground status.
            startForeground(325, notification);

        } catch (Exception e) {
            String exception = e.getMessage();
            new ReadWriteLog().writeOnLog("Shownotification " + exception, date.substring(0, 8), date.substring(8, 14), "", "", "");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the two registrations in onCreate.
        unregisterReceiver(mGattUpdateReceiver);
        unregisterReceiver(finishedAlarmBroadcast);
    }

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

    /**
     * Starts the service only when a button is configured and the default adapter exists and is
     * enabled. No extras are passed, so onStartCommand reads the device from preferences.
     */
    public static class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            new ReadWriteLog().writeOnLog("V updatereceiver", date.substring(0, 8), date.substring(8, 14), "", "", "");
            if (BtButtonSharedPreferenceRepository.isPanicButtonConfigured()) {
                BluetoothAdapter bluetoothAdapter = null;
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    // From Android O on, a background start must use startForegroundService, which
                    // onCreate meets through showNotification.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        context.startForegroundService(new Intent(context, ValrtService.class));
                    } else {
                        context.startService(new Intent(context, ValrtService.class));
                    }

                }
            }
        }
    }

    /**
     * Applies the same configuration and adapter checks as UpdateReceiver before starting the
     * service.
     */
    public static class BootUpReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            new ReadWriteLog().writeOnLog("V bootupreceiver", date.substring(0, 8), date.substring(8, 14), "", "", "");
            if (BtButtonSharedPreferenceRepository.isPanicButtonConfigured()) {
                BluetoothAdapter bluetoothAdapter = null;
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        context.startForegroundService(new Intent(context, ValrtService.class));
                    } else {
                        context.startService(new Intent(context, ValrtService.class));
                    }

                }
            }
        }
    }
}
