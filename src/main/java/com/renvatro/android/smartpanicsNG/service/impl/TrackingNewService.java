/*
 * Runs a background Android service that, while tracking is enabled in preferences, receives
 * location fixes from two streams, one driven by a time interval and one by a distance step. Each
 * fix becomes a position packet on one send queue, while low-battery and speed-limit events go to
 * a second queue. Control arrives through start intents and through in-app broadcasts, and both
 * paths set the same feature flags. Those flags decide the foreground notification text and
 * whether stopService ends the service. onCreate creates both queues before any listener can send
 * a fix.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.helper.CurrentLocationHelper;
import com.renvatro.android.smartpanicsNG.helper.NotificationHelper;
import com.renvatro.android.smartpanicsNG.location.MapsUtils;
import com.renvatro.android.smartpanicsNG.receiver.PowerButtonReceiver;
import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.EventPacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostPacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.TrackingPacket;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TrackingNewService extends Service {

    /**
     * Holds the screen on/off receiver created on power-button start; it stays non-null after
     * unregistering, so onDestroy goes through the guarded helper.
     */
    private BroadcastReceiver screenStateReceiver;

    private static final String TAG = "@-" + TrackingNewService.class.getSimpleName();

    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    public static final String ACTION_CHECK_FOREGROUND_SERVICE = "ACTION_CHECK_FOREGROUND_SERVICE";
    /**
     * Id of the send queue for position packets, created in onCreate and used by sendLocation.
     */
    private long mQueueId;
    /**
     * Id of the separate send queue for speed and battery event packets.
     */
    private long mEventsQueueId;

    private CurrentLocationHelper mTimeLocationHelper;
    private CurrentLocationHelper mDistanceLocationHelper;
    /**
     * Interval between time-driven fixes in milliseconds; the preference holds minutes, so 5
     * becomes 300000.
     */
    private int mMinTimeMil;
    /**
     * Distance step for distance-driven fixes; checkTrackingService compares it with the stored
     * value to decide whether to rebuild listeners.
     */
    private float mMinDistanceMeters;
    /**
     * Wall-clock time of the last time-driven fix, used only to log the gap to the next one.
     */
    private Date mLastPositionDateTime;
    private Location mLastLocation;
    /**
     * Reference fix for distance callbacks; in hide mode it keeps the first fix instead of
     * following each new one.
     */
    private Location mLocationDistance;
    /**
     * Set only when a speed event has been sent successfully; while true, no further speed events
     * are built.
     */
    boolean mIsSpeexMaxReported = false;
    /**
     * Same latch for the low-battery event.
     */
    boolean mIsLowBatteryReported = false;
    private boolean trakingServiceStarted = false;
    private boolean powerbuttonServiceStarted = false;
    private boolean heartbeatServiceStarted = false;
    private String geoFlag = "I";


    @Override
    public void onCreate() {
        super.onCreate();

        // Marks the app-wide flag as running; onDestroy clears it.
        RenvaTroApplication.getAppContext().setBackgroundServiceRunning(true);
        // Registered first so broadcasts reach processAction; onDestroy unregisters it.
        registerTrackingServiceReceiver();

        Log.d(TAG, "onCreate");

        // Creates two queues in the shared sender, positions to one endpoint and events to
        // another, each path followed by the timestamp parameter from Util.
        mQueueId = SendPacketService.getInstance().createQueue(new JsonPostPacketSender("/Rest/p_posicionesSP/" + Util.getTimeStampParam(true)));
        mEventsQueueId = SendPacketService.getInstance().createQueue(new JsonPostPacketSender("/handler/SmartPanicsAlarmHandler" + Util.getTimeStampParam(true)));

        // Obtiene la distancia.
        mMinDistanceMeters = TrackingSharedPreferenceRepository.getTrackingDistance();
        // Obtiene el tiempo en milisegundos.
        mMinTimeMil = TrackingSharedPreferenceRepository.getTrackingTime() * 60 * 1000;

        // Listening starts here only when tracking is enabled. If it is disabled or unavailable,
        // nothing listens until a start or check action finds it enabled.
        if (TrackingSharedPreferenceRepository.getTrackingEnabled() == TRACKING_ENABLED)
            startToListenLocationUpdates(mMinDistanceMeters, mMinTimeMil);

    }

    /**
     * Listens for the app's own start, stop and check actions; RECEIVER_NOT_EXPORTED means other
     * apps cannot deliver these broadcasts to it.
     */
    private void registerTrackingServiceReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renvatro.android.smartpanicsNG.START_TRACKING_SERVICE");
        filter.addAction("com.renvatro.android.smartpanicsNG.STOP_TRACKING_SERVICE");
        filter.addAction("com.renvatro.android.smartpanicsNG.CHECK_TRACKING_SERVICE");
        filter.addAction("com.renvatro.android.smartpanicsNG.START_POWERBTN_SERVICE");
        filter.addAction("com.renvatro.android.smartpanicsNG.STOP_POWERBTN_SERVICE");
        filter.addAction("com.renvatro.android.smartpanicsNG.START_HEARTBEAT_SERVICE");
        filter.addAction("com.renvatro.android.smartpanicsNG.STOP_HEARTBEAT_SERVICE");

        ContextCompat.registerReceiver(this, serviceReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Screen on and off broadcasts reach only receivers registered at runtime, so this
     * registration lasts only while the service lives.
     */
    private void registerPowerButtonServiceReceiver() {
        screenStateReceiver = new PowerButtonReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenStateReceiver, filter);
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException; the catch
     * absorbs that, for example in onDestroy after STOP_POWERBTN_SERVICE already unregistered it.
     */
    private void unRegisterPowerButtonServiceReceiver() {
        if (screenStateReceiver != null) {
            //UnRegistering
            try {
                unregisterReceiver(screenStateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns each in-app broadcast into an action string and extras for processAction; a null
     * action becomes an empty string, which matches no case.
     */
    private BroadcastReceiver serviceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("@_" + TAG, "Receiving Broadcast");
            if (intent != null) {
                String action = intent.getAction() == null ? "" : intent.getAction();
                Bundle data = intent.getExtras();
                processAction(action, data);
            }

        }
    };

    /**
     * Handles only the tracking and power-button start actions; any other action only refreshes
     * the notification. Each call ends in startForeground with the current notification text.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();
            Log.d(TAG, "onStartCommand " + action);
            switch (action) {
                case "com.renvatro.android.smartpanicsNG.START_TRACKING_SERVICE":
                    trakingServiceStarted = true;
                    // The flag is set before the check, so the notification mentions tracking even
                    // when preferences have it disabled and no listener starts.
                    checkTrackingService();
                    break;
                case "com.renvatro.android.smartpanicsNG.START_POWERBTN_SERVICE":
                    // The same guard as processAction, so a repeated start keeps one receiver.
                    if (!powerbuttonServiceStarted)
                        registerPowerButtonServiceReceiver();
                    powerbuttonServiceStarted = true;
                    break;
            }

        }

        showNotificationAndStart();
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Reads enablement from preferences; when tracking is disabled or unavailable it leaves
     * existing listeners and settings untouched.
     */
    private void checkTrackingService() {
        if (TrackingSharedPreferenceRepository.getTrackingEnabled() == TRACKING_ENABLED) {
            trakingServiceStarted = true;
            int newDistance = TrackingSharedPreferenceRepository.getTrackingDistance();
            // Converts minutes to milliseconds, e.g. 2 minutes gives 120000.
            int newTimeMil = TrackingSharedPreferenceRepository.getTrackingTime() * 60 * 1000;

            // Listeners are built when none run, and rebuilt only when the time or distance stored
            // in preferences differs from the values in use. A repeated start or check with
            // unchanged settings leaves the running location requests alone.
            if (newTimeMil != mMinTimeMil || newDistance != mMinDistanceMeters || mTimeLocationHelper == null) {
                mMinDistanceMeters = newDistance;
                mMinTimeMil = newTimeMil;
                startToListenLocationUpdates(mMinDistanceMeters, mMinTimeMil);
            }
        }
    }


    /**
     * Builds the foreground notification from the current flags; reusing id 400 on each call
     * replaces the shown notification rather than adding another. Tapping it opens SplashActivity
     * as a launcher start.
     */
    public void showNotificationAndStart() {
        Intent notificationIntent = new Intent(this, SplashActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        String notifString = getNotifString();

        NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
        NotificationCompat.Builder nb = notificationHelper.getBackgroundNotificationChannel(getText(R.string.app_name).toString(), notifString);
        nb.setContentIntent(pendingIntent);

        startForeground(400, nb.build());
    }

    /**
     * Joins the tracking text and the panic text with " - " when both features are on; with both
     * on and a configured name "X" it yields the tracking text, " - ", the quick-start text and "
     * X". With neither on the result is empty.
     */
    private String getNotifString() {
        String trackingString = "";

        if (trakingServiceStarted) {
            trackingString = getText(R.string.notification_tracking_desc).toString();
        }

        if (powerbuttonServiceStarted) {
            String panicName = RenvaTroApplication.getAppConfigData().getBtnHomePanicoNombre();
            // An empty configured panic name falls back to the panic string resource.
            if (panicName.isEmpty()) {
                panicName = getText(R.string.panic).toString();
            }

            String eventString = getText(R.string.quick_start_event_notification).toString() + " " + panicName;
            if (trackingString.isEmpty()) {
                trackingString = eventString;
            } else {
                trackingString += " - " + eventString;
            }
        }

        return trackingString;
    }


    /**
     * Stops any running helpers before creating new ones, so repeated calls leave one pair of
     * location requests. The int interval and the float distance select different
     * CurrentLocationHelper constructors, giving a time-driven and a distance-driven stream.
     */
    public void startToListenLocationUpdates(float minDistance, int minTimeMils) {
        if (mTimeLocationHelper != null)
            mTimeLocationHelper.stopLocationUpdates();

        if (mDistanceLocationHelper != null)
            mDistanceLocationHelper.stopLocationUpdates();

        CurrentLocationHelper.MyLocationCallback timeCallback = new CurrentLocationHelper.MyLocationCallback() {
            @Override
            public void onLocationResult(Location location) {
                new ReadWriteLog().writeOnLog("TrackingService triggered by time");
                if (mLastPositionDateTime == null)
                    Log.d(TAG, "TIME Location New Job: " + location);
                else {
                    // Gap since the previous time-driven fix, e.g. 300500 ms logs as 300 s because
                    // toSeconds truncates.
                    long diffInMs = getCurrentTime().getTime() - mLastPositionDateTime.getTime();
                    long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);
                    Log.d(TAG, "TIME Location New Job: " + location + " - diffInMS: " + diffInMs + " - diffInSec: " + diffInSec);
                    new ReadWriteLog().writeOnLog("TrackingService triggered by time - diffInSec: " + diffInSec);
                }
                // Time and last location are updated even in hide mode; only the send is skipped.
                mLastPositionDateTime = getCurrentTime();
                boolean hideTracking = TrackingSharedPreferenceRepository.getTrackingHideMode();
                mLastLocation = location;

                if (!hideTracking)
                    sendData(mLastLocation);

            }
        };
        mTimeLocationHelper = new CurrentLocationHelper(this, minTimeMils, true, timeCallback);
        mTimeLocationHelper.checkPermissionsAndStartLocationUpdates();


        CurrentLocationHelper.MyLocationCallback distanceCallback = new CurrentLocationHelper.MyLocationCallback() {
            @Override
            public void onLocationResult(Location location) {
                new ReadWriteLog().writeOnLog("TrackingService triggered by distance");
                if (mLocationDistance == null)
                    Log.d(TAG, "DISTANCE Location New Job: " + location);
                else {
                    // Meters between this fix and the reference, rounded, e.g. 149.6 m logs as
                    // 150.
                    float distance = location.distanceTo(mLocationDistance);
                    int diff = Math.round(distance);
                    Log.d(TAG, "DISTANCE Location New Job: " + location + " - diff: " + diff);
                    new ReadWriteLog().writeOnLog("TrackingService triggered by distance - diffInMeters: " + diff);
                }

                boolean hideTracking = TrackingSharedPreferenceRepository.getTrackingHideMode();

                //Si el tracking no está en modo oculto, o la posición distance es null, actualizamos la misma.
                if (!hideTracking || mLocationDistance == null) {
                    mLocationDistance = location;
                }

                // In hide mode nothing is sent and the reference stays at the first stored fix, so
                // logged distances are measured from that point.
                if (!hideTracking) {
                    sendData(mLocationDistance);
                }
            }
        };
        mDistanceLocationHelper = new CurrentLocationHelper(this, minDistance, true, distanceCallback);
        mDistanceLocationHelper.checkPermissionsAndStartLocationUpdates();

    }


    /**
     * Runs the event checks before the position: a low-battery event when battery tracking is on,
     * the level is below 10 and none was reported yet, then a speed event when a limit above 0 is
     * set. The position packet is queued last.
     */
    public void sendData(Location location) {

        if (TrackingSharedPreferenceRepository.getTrackingBattery())
            if (ToolBox.getBatteryLevel(this) < 10 && !mIsLowBatteryReported)
                reportBatteryLow(location);


        if (TrackingSharedPreferenceRepository.getTrackingSpeed() > 0) {
            // getSpeed is in meters per second; times 3.6 gives km/h, so 27.8 m/s rounds to 100
            // and meets a limit of 100.
            long speed = Math.round(location.getSpeed() * 3.6);

            if ((speed >= TrackingSharedPreferenceRepository.getTrackingSpeed()) && !mIsSpeexMaxReported)
                reportSpeedMax(location);
        }

        sendLocation(location);
    }


    /**
     * Each position packet carries the app's tracking sequence, the current time, battery level
     * and device identifier, and goes to the position queue.
     */
    public void sendLocation(Location location) {
        // Obtiene el número de secuencia correlativo.
        long sequence = RenvaTroApplication.getAppContext().getTrackingSequence();

        Date currentDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();

        final String processID = "Test";
        final String identificador = ToolBox.getDeviceImei(this);
        final String commandID = "TRACKER";

        //Posición
        Packet tp = new TrackingPacket(location, currentDate, sequence, ToolBox.getBatteryLevel(this), processID, identificador, commandID);
        // Logs the SMS form of the packet before queueing it.
        Log.d(TAG, tp.getDataForSms());
        SendPacketService.getInstance().sendPacket(tp, mQueueId);

    }

    /**
     * Sends a speed event only when a reader IP is set and the reader port parses to a nonzero
     * number; otherwise nothing is sent and the latch stays false, so the next fix over the limit
     * tries again.
     */
    public void reportSpeedMax(Location location) {
        final String readerIp = RenvaTroApplication.getAppConfigData().getReaderIp();
        final String readerPort = RenvaTroApplication.getAppConfigData().getReaderPort();

        if (readerIp != null && Integer.parseInt(readerPort) != 0) {

            // Geofence flag for the event: "V" unless a geofence with more than two points is
            // stored.
            String flagDatePast = checkGeoFlag(location.getLatitude(), location.getLongitude(), location.getAccuracy());

            SendPacketServiceListener sendPacketServiceListener = new SendPacketServiceListener() {

                @Override
                public void onSendComplete(String data, long smsIDInLocal, String response) {
                    // Latched only on success; a failed send leaves it false, so the next fix over
                    // the limit queues a new event.
                    mIsSpeexMaxReported = true;
                }

                @Override
                public void onSendProgress(int currentQueueSize) {
                }

                @Override
                public void onSendFailed(String data, long idInLocalStorage) {

                }

                @Override
                public void onSmsSend(List<String> phoneNumber, String data) {
                    // When the sender falls back to SMS, the message is handed to the app's SMS
                    // queue.
                    RenvaTroApplication.getAppContext().getSmsQueue().addSms(phoneNumber, data, true);
                }

            };
            long dateTime = (new Date()).getTime();
            int packetId = RenvaTroApplication.getAppContext().getPacketid();

            char event1 = 'S';
            char event2 = 'P';
            char event3 = 'E';
            char event4 = 'V';
            // The four characters form the string passed as phoneID.
            String event = String.valueOf(event1) + String.valueOf(event2) + String.valueOf(event3) + String.valueOf(event4);
            int extra = 0;
            String phoneID = event;
            String imei = ToolBox.getDeviceImei(this);
            String lat = String.valueOf(location.getLatitude());
            String lon = String.valueOf(location.getLongitude());
            String acc = String.valueOf(location.getAccuracy());
            String src = MapsUtils.codePositionSource(location.getProvider());
            int battery = Math.round(ToolBox.getBatteryLevel(this));
            int heading = Math.round(location.getBearing());
            // Same m/s to km/h conversion as in sendData.
            String speed = String.valueOf(Math.round(location.getSpeed() * 3.6)); //Km/h
            String ext = "";
            String option = "";
            String digitalInput = "0";

            Packet maxSpeedPacket =
                    new EventPacket(sendPacketServiceListener, dateTime, "MAX_SPEED_EXCEEDED", packetId, extra, phoneID, imei, lat, lon, acc, src, battery, heading, digitalInput,
                            ext, option, speed, "", flagDatePast);

            Log.d(TAG, maxSpeedPacket.getDataForSms());
            // Goes to the events queue, not the position queue.
            SendPacketService.getInstance().sendPacket(maxSpeedPacket, mEventsQueueId);

        }
    }

    /**
     * Builds the same event layout as reportSpeedMax with "LOW_BATTERY" and its own four-character
     * code, under the same reader IP and port condition.
     */
    public void reportBatteryLow(Location location) {

        final String readerIp = RenvaTroApplication.getAppConfigData().getReaderIp();
        final String readerPort = RenvaTroApplication.getAppConfigData().getReaderPort();

        if (readerIp != null && Integer.parseInt(readerPort) != 0) {

            String flagDatePast = checkGeoFlag(location.getLatitude(), location.getLongitude(), location.getAccuracy());

            SendPacketServiceListener sendPacketServiceListener = new SendPacketServiceListener() {

                @Override
                public void onSendComplete(String data, long smsIDInLocal, String response) {
                    // Latched only when the send completes, so after a failed send a later fix can
                    // report again while the battery stays below 10.
                    mIsLowBatteryReported = true;
                }

                @Override
                public void onSendProgress(int currentQueueSize) {
                }

                @Override
                public void onSendFailed(String data, long idInLocalStorage) {

                }

                @Override
                public void onSmsSend(List<String> phoneNumber, String data) {
                    RenvaTroApplication.getAppContext().getSmsQueue().addSms(phoneNumber, data, true);
                }

            };

            long dateTime = (new Date()).getTime();
            int packetId = RenvaTroApplication.getAppContext().getPacketid();
            char event1 = 'S';
            char event2 = 'P';
            char event3 = 'L';
            char event4 = 'B';
            String event = String.valueOf(event1) + String.valueOf(event2) + String.valueOf(event3) + String.valueOf(event4);
            int extra = 0;
            String phoneID = event;
            String imei = ToolBox.getDeviceImei(this);
            String lat = String.valueOf(location.getLatitude());
            String lon = String.valueOf(location.getLongitude());
            String acc = String.valueOf(location.getAccuracy());
            String src = MapsUtils.codePositionSource(location.getProvider());
            int battery = Math.round(ToolBox.getBatteryLevel(this));
            int heading = Math.round(location.getBearing());
            String speed = String.valueOf(Math.round(location.getSpeed() * 3.6)); //Km/h
            String ext = "";
            String option = "";
            String digitalInput = "0";
            Packet maxSpeedPacket =
                    new EventPacket(sendPacketServiceListener, dateTime, "LOW_BATTERY", packetId, extra, phoneID, imei, lat, lon, acc, src, battery, heading, digitalInput,
                            ext, option, speed, "", flagDatePast);

            // Only this event consults the SMS backup setting; a value of 0 stops the packet from
            // falling back to SMS when sending fails.
            if (RenvaTroApplication.getAppContext().isSMSBackupEnabled() == 0) {
                // desactivado
                maxSpeedPacket.setSendSmsOnFail(false);
            }

            Log.d(TAG, maxSpeedPacket.getDataForSms());
            SendPacketService.getInstance().sendPacket(maxSpeedPacket, mEventsQueueId);

        }
    }

    /**
     * Undoes onCreate and the start actions: clears the app flag, drops the broadcast receiver,
     * stops both location streams, removes the notification and releases the screen receiver.
     */
    @Override
    public void onDestroy() {
        RenvaTroApplication.getAppContext().setBackgroundServiceRunning(false);
        unregisterReceiver(serviceReceiver);
        Log.d(TAG, "onDestroy");
        if (mTimeLocationHelper != null)
            mTimeLocationHelper.stopLocationUpdates();

        if (mDistanceLocationHelper != null)
            mDistanceLocationHelper.stopLocationUpdates();

        stopForeground(true);
        unRegisterPowerButtonServiceReceiver();
        super.onDestroy();
    }

    /**
     * Local current time, used only to measure gaps between time-driven fixes.
     */
    public Date getCurrentTime() {
        Calendar cal = Calendar.getInstance();
        return cal.getTime();
    }

    /**
     * Binding returns null; the service is driven by start commands and broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Values returned by the tracking-enabled preference; only TRACKING_ENABLED starts location
     * listening.
     */
    public static final int TRACKING_DISABLED = 0;
    public static final int TRACKING_UNAVAILABLE = 1;
    public static final int TRACKING_ENABLED = 2;

    /*
     * Procesa la acción que debe realizar el Service.
     * */
    private void processAction(String action, Bundle data) {
        // Set by every handled action except STOP_POWERBTN_SERVICE, which only tries to stop the
        // service.
        boolean showNotif = false;
        switch (action) {
            case "com.renvatro.android.smartpanicsNG.START_TRACKING_SERVICE":
                trakingServiceStarted = true;
                checkTrackingService();
                showNotif = true;
                break;

            case "com.renvatro.android.smartpanicsNG.STOP_TRACKING_SERVICE":
                trakingServiceStarted = false;
                // The location listeners stop even if the service stays alive for another
                // feature; a later start builds them again. showNotif then puts the service back
                // in the foreground with updated text.
                if (mTimeLocationHelper != null)
                    mTimeLocationHelper.stopLocationUpdates();
                if (mDistanceLocationHelper != null)
                    mDistanceLocationHelper.stopLocationUpdates();
                // Nulling the helpers makes the next checkTrackingService rebuild them, since it
                // treats a null time helper as needing a restart.
                mTimeLocationHelper = null;
                mDistanceLocationHelper = null;
                stopService();
                showNotif = true;
                break;

            case "com.renvatro.android.smartpanicsNG.CHECK_TRACKING_SERVICE":
                checkTrackingService();
                showNotif = true;
                break;

            case "com.renvatro.android.smartpanicsNG.START_POWERBTN_SERVICE":
                // The guard keeps one registration when the start arrives more than once.
                if (!powerbuttonServiceStarted)
                    registerPowerButtonServiceReceiver();
                powerbuttonServiceStarted = true;
                showNotif = true;
                break;

            case "com.renvatro.android.smartpanicsNG.STOP_POWERBTN_SERVICE":
                // Unregisters only while the flag says the receiver is registered.
                if (powerbuttonServiceStarted)
                    unregisterReceiver(screenStateReceiver);
                powerbuttonServiceStarted = false;
                stopService();
                break;

        }

        if (showNotif)
            showNotificationAndStart();
    }

    /**
     * Ends the service only when no feature flag remains set: it removes the notification, then
     * stopSelf leads to onDestroy.
     */
    private void stopService() {
        if (!trakingServiceStarted && !heartbeatServiceStarted && !powerbuttonServiceStarted) {
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * Returns "V" when two or fewer geofence coordinates are stored; otherwise MapsUtils decides
     * from position and accuracy.
     */
    private String checkGeoFlag(double latitude, double longitude, float accuracy) {
        //si no hay geocoordenadas son validas
        String geofenceFlag = "V";
        List<?> geocercaCoords = RenvaTroApplication.getAppGlobalData().getGeocercaDealer().getGeocercaCoords();

        if (geocercaCoords.size() > 2) {
            geofenceFlag = MapsUtils.isValidLocation(latitude, longitude, accuracy);
        }
        return geofenceFlag;
    }

}
