/*
 * Runs a foreground countdown for an "on my way" alarm. A one-second Timer posts to a Handler,
 * which lowers minutos and segundos, refreshes the foreground notification and a time broadcast,
 * and opens the map alarm screen when the count runs out. Broadcasts on BROADCAST carry an EVENT
 * extra that adds five minutes, fires at once, cancels, or sends or cancels a photo. While
 * counting, the service listens for location, forwards filtered fixes as tracking packets, and
 * reports start, extension, cancel and trigger as event packets; events built before the start
 * event goes out wait in pendingPackets. With destination tracking on, contacts get an SMS at
 * start and at cancel.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Contact;
import com.renvatro.android.smartpanicsNG.domain.TimerAlarmConfiguration;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.helper.NotificationHelper;
import com.renvatro.android.smartpanicsNG.location.CustomLocationManager;
import com.renvatro.android.smartpanicsNG.location.LocationManagerDelegate;
import com.renvatro.android.smartpanicsNG.location.MapsUtils;
import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.EventPacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.FilePacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostFileSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostPacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.TrackingPacket;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.SmsSender;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public class OnMyWayService extends Service implements LocationManagerDelegate, LocationListener {

    private static final String TAG = "@-" + OnMyWayService.class.getSimpleName();

    private LocationManager locationManager;
    /**
     * Intent extra keys read by onStartCommand. DESTINATION_TIME is the countdown length in whole
     * minutes, and the tracking keys carry the destination text and the start and end coordinates.
     */
    public static final String DESTINATION_TIME = "DESTINATION_TIME";
    public static final String DESTINATION_TRACKING = "DESTINATION_TRACKING";
    public static final String DESTINATION_TRACKING_DISTANCE = "DESTINATION_TRACKING_DISTANCE";
    public static final String DESTINATION_TRACKING_DISTANCE_TEXT = "DESTINATION_TRACKING_DISTANCE_TEXT";
    public static final String DESTINATION_TRACKING_TIME_TEXT = "DESTINATION_TRACKING_TIME_TEXT";
    public static final String DESTINATION_TRACKING_ENABLED = "DESTINATION_TRACKING_ENABLED";
    public static final String DESTINATION_TRACKING_ADDRESS = "DESTINATION_TRACKING_ADDRESS";
    public static final String DESTINATION_TRACKING_INITIAL_LAT = "DESTINATION_TRACKING_INITIAL_LAT";
    public static final String DESTINATION_TRACKING_INITIAL_LONG = "DESTINATION_TRACKING_INITIAL_LONG";
    public static final String DESTINATION_TRACKING_FINAL_LAT = "DESTINATION_TRACKING_FINAL_LAT";
    public static final String DESTINATION_TRACKING_FINAL_LONG = "DESTINATION_TRACKING_FINAL_LONG";

    /**
     * Action the service's own receiver listens on; the one-minute notification's button sends it
     * with EVENT set to TIMER_MIN.
     */
    public static final String BROADCAST = "com.smartpanics.android.conecta2.service.impl.OnMyWayService";
    /**
     * EVENT names the extra holding one of the values below. The receiver handles TIMER_MIN,
     * TIMER_NOW, TIMER_CANCEL, SEND_IMAGE and CANCEL_IMAGE, while TIMER_START and TIMER_TRACKING
     * serve as modes passed to sendEvent.
     */
    public static final String EVENT = "EVENT";
    public static final String TIMER_CANCEL = "TIMER_CANCEL";
    public static final String TIMER_MIN = "TIMER_MIN";
    public static final String TIMER_NOW = "TIMER NOW";
    public static final String TIMER_REST = "TIMER_REST";
    public static final String TIMER_START = "TIMER_START";
    public static final String TIMER_TRACKING = "TIMER_TRACKING";

    /**
     * Extras of a SEND_IMAGE broadcast: the file uploaded, and the value placed in the photo event
     * packet once the upload succeeds.
     */
    public static final String PHOTO_PATH = "PHOTO_PATH";
    public static final String SIMPLE_PHOTO_PATH = "SIMPLE_PHOTO_PATH";
    public static final String SEND_IMAGE = "SEND_IMAGE";
    public static final String CANCEL_IMAGE = "CANCEL_IMAGE";

    /**
     * One-second countdown timer, cancelled by fireAlarm, onCancelAlarm and onDestroy;
     * onStartCommand uses its null state to decide whether a start without extras has anything to
     * keep alive.
     */
    private Timer timer;

    /* Timer para reiniciar la escucha de ubicaciones */
    Timer trackingTimer;

    /* Tipo de alarma */
    private String alarm;

    /* Codigo de cancelacion */
    private String cancelCode;

    /* Generacion del timer */
    private int minutos;
    /**
     * Together with minutos this is the displayed remaining time; a 10-minute start sets minutos
     * to 9 and segundos to 59, so the first display reads 09:59.
     */
    private int segundos;

    /* Valor del timer inicial */
    private int initialTimer;  //en segundos
    /**
     * Built in onStartCommand on the main thread, so runTime runs there although the Timer ticks
     * on its own thread.
     */
    private Handler handler;
    /**
     * Delays the map alarm screen by 500 ms after the countdown ends.
     */
    private Handler handlerMap;
    private BroadcastReceiver onMyWayReceiver;
    private MediaPlayer player;
    /**
     * Keeps the configured sound to a single play per run.
     */
    private boolean playRingTone = false;

    /**
     * Set on the first coordinates from CustomLocationManager, so the start event is sent once.
     */
    private boolean started = false;
    /**
     * Set by onCancelAlarm; stops runTime from refreshing the notification or firing the alarm.
     */
    private boolean cancel = false;
    /**
     * Last known position placed in every event packet: coordX is longitude and coordY latitude,
     * as sendTrackingLocation assigns them; method stays "OFF" until coordinates arrive.
     */
    Double coordX = 0.0, coordY = 0.0;
    float accuracy = 0, bearing = 0;
    String method = "OFF";
    private String noSound;

    /**
     * Events built before the start event is sent; sendPendingPackets flushes them in order once
     * it is.
     */
    private List<Packet> pendingPackets;
    private boolean inicioEnviado = false;
    /**
     * The first fix after start is accepted without the time, distance or accuracy checks.
     */
    boolean firstLocation = true;
    private Date lastPositionDateTime;
    boolean trackingDestination = false;
    private boolean oneMinuteLeftNotified = false;

    /**
     * Thresholds for forwarding a fix and the delay of the re-listen timer; onStartCommand sets
     * them to 60 s and 50 m.
     */
    private int minTimeSecs;
    private int minDistanceMeters;

    private String destinationAddress = "";

    private Location lastLocation;

    /**
     * Sent as "initial/final" pairs in place of the current position in the TIMER_TRACKING event.
     */
    private double initialLat;
    private double initialLong;
    private double finalLat;
    private double finalLong;

    /**
     * When non-null and naming a sound other than the no-sound string, that sound plays once
     * during the last minute.
     */
    private TimerAlarmConfiguration timerAlarmConfiguration;
    /**
     * Opens the splash screen the way the launcher does; used as the tap action of both
     * notifications.
     */
    PendingIntent pendingIntent;
    /**
     * Incremented before each event packet, so starting at -1 the first event carries 0.
     */
    int packetSeq;

    /**
     * Event queue created in onCreate; start, extension, cancel, trigger and photo events all go
     * through it.
     */
    public static long queueId = 0;
    private long trackingQueueId;
    /**
     * -1 until sendImage first creates the upload queue, so the queue is created once per service
     * instance.
     */
    private long photoQueueId = -1;
    public static int packetId = 0;

    /**
     * Starts at "I"; checkGeoFlag replaces it, and stopTrackingWaiting puts "I" back.
     */
    private String geoFlag = "I";

    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service, so binding yields no interface.
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("OnMyWayService", "Service Created");

        // Created once per service instance, so events from later starts share this queue and its
        // order.
        this.queueId = SendPacketService.getInstance().createQueue(new JsonPostPacketSender("/handler/SmartPanicsAlarmHandler" + Util.getTimeStampParam(true)));

        noSound = getResources().getString(R.string.no_sound);
        alarm = Constants.SOS_TIMER;
        // Written to the log when the user cancels.
        cancelCode = RenvaTroApplication.getAppConfigData().getSosCancelAlarmCode();

        pendingPackets = new ArrayList<Packet>();

        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        this.pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        // Runs on the main thread and dispatches on the EVENT extra; a broadcast without EVENT
        // throws at the comparison and the outer catch ignores it.
        onMyWayReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent receivedIntent) {
                try {
                    String action = receivedIntent.getStringExtra(EVENT);
                    if (action.equals(TIMER_MIN)) {
                        ((android.app.NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE)).cancel(1101);
                        setFiveMinutes();
                    } else if (action.equals(TIMER_NOW)) {
                        fireAlarm(true);
                    } else if (action.equals(TIMER_CANCEL)) {
                        onCancelAlarm();
                    }else if (action.equals(SEND_IMAGE)) {
                        String photoPath = receivedIntent.getStringExtra(PHOTO_PATH);
                        String simplePhotoPath = receivedIntent.getStringExtra(SIMPLE_PHOTO_PATH);
                        sendImage(photoPath, simplePhotoPath);
                    }else if (action.equals(CANCEL_IMAGE)) {
                        String timeStamp = ToolBox.getLogDateString();
                        ReadWriteLog rwl = new ReadWriteLog();
                        // The log stamp is split into its first 8 and next 6 characters, the
                        // separate date and time fields writeOnLog takes.
                        rwl.writeOnLog(alarm, timeStamp.substring(0, 8), timeStamp.substring(8, 14), "FILE CANCELLED ", RenvaTroApplication.getAppContext().getSosDelayedSendImageCode(), "");
                        // Drops pending uploads on the photo queue and, if a photo event was
                        // already built after an upload, withdraws it from the event queue as
                        // well.
                        SendPacketService.getInstance().cancelAllPackets(photoQueueId);
                        if(filePacketId!=null) {
                            SendPacketService.getInstance().cancelPacket(filePacketId, queueId);
                        }

                    }
                }catch(Exception e){

                }
            }
        };
        IntentFilter actionListFilter = new IntentFilter();
        actionListFilter.addAction(BROADCAST);
        ContextCompat.registerReceiver(this, onMyWayReceiver, actionListFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // packetId comes from the application and tags every event of this run; packetSeq restarts
        // so the first event gets 0.
        packetId = RenvaTroApplication.getAppContext().getPacketid();
        packetSeq = -1;
    }

    /**
     * Id of the most recent photo event packet, so CANCEL_IMAGE can withdraw it.
     */
    private String filePacketId;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart with a null intent under START_STICKY skips all setup, so the service stops
        // itself when no countdown is running.
        if (intent != null && intent.getExtras() != null) {

            // Seconds until the alarm fires: 10 minutes gives 600, and runTime fires when it
            // reaches -1, on the 601st tick, about 600 s after start.
            initialTimer = intent.getExtras().getInt(DESTINATION_TIME) * 60;
            minutos = (intent.getExtras().getInt(DESTINATION_TIME) - 1);
            segundos = 59;
            // Stores the destination, logs it, texts each contact and queues a TIMER_TRACKING
            // event with the start and end coordinates.
            if (intent.getExtras().getBoolean(DESTINATION_TRACKING_ENABLED)) {
                trackingDestination = true;
                destinationAddress = intent.getStringExtra(DESTINATION_TRACKING_ADDRESS);
                oneMinuteLeftNotified = false;

                // Missing extras default to 0.
                initialLat = intent.getDoubleExtra(DESTINATION_TRACKING_INITIAL_LAT, 0D);
                initialLong = intent.getDoubleExtra(DESTINATION_TRACKING_INITIAL_LONG, 0D);
                finalLat = intent.getDoubleExtra(DESTINATION_TRACKING_FINAL_LAT, 0D);
                finalLong = intent.getDoubleExtra(DESTINATION_TRACKING_FINAL_LONG, 0D);

                String timeStamp = ToolBox.getLogDateString();
                ReadWriteLog rwl = new ReadWriteLog();
                rwl.writeOnLog("ON MY WAY: DESTINATION TRACKING ENABLED. Destination: " + intent.getStringExtra(DESTINATION_TRACKING_ADDRESS) + ". Distance: " + intent.getStringExtra(DESTINATION_TRACKING_DISTANCE_TEXT) + ". Time: " + intent.getStringExtra(DESTINATION_TRACKING_TIME_TEXT), timeStamp.substring(0, 8), timeStamp.substring(8, 14), "", "", "");
                List<Contact> contactsList = RenvaTroApplication.getAppContext().getAppGlobalData().getOnMyWayAlarmContact();
                // Local timer for the SMS run, separate from the countdown field;
                // finishServiceOnFinish is false, so the service keeps counting after the last
                // message.
                Timer timer = new Timer();
                String text =  getResources().getString(R.string.sms_alarm_tracking_android).replace("_LOCATION", intent.getStringExtra(DESTINATION_TRACKING_ADDRESS)).replace("_DISTANCE", intent.getStringExtra(DESTINATION_TRACKING_DISTANCE_TEXT)).replace("_TIME", intent.getStringExtra(DESTINATION_TRACKING_TIME_TEXT));
                timer.schedule(new SendSMSTimerTask(contactsList, text, timer, false), 0, 100);
                // Sent before any coordinates, so it is held in pendingPackets until the start
                // event goes out.
                sendEvent(RenvaTroApplication.getAppContext().getSosDelayedTimerTrackingCode(), TIMER_TRACKING);
            } else {
                trackingDestination = false;
            }

            // Hours appear only from 60 minutes up: minutos 75 and segundos 59 give hor 1 and min
            // 15, so "01:15:59".
            String horas = "";
            int hor = minutos/60;
            if(hor>0) {
                horas = ((hor >= 10) ? String.valueOf(hor) : "0" + String.valueOf(hor)) + ":";
            }
            int min = minutos-hor*60;
            String minutosString = (min >= 10) ? String.valueOf(min) : "0" + String.valueOf(min);
            String segundosString = (segundos >= 10) ? String.valueOf(segundos) : "0" + String.valueOf(segundos);

            sendTime(horas + minutosString + ":" + segundosString);
            // The first coordinates returned trigger the start event, which also flushes the
            // queued events.
            CustomLocationManager.startRetrievingCurrentLocationWithDelegate(this, null);

            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    runTime();
                }
            };
            handlerMap = new Handler();
            // First tick at once, then every 1000 ms.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            }, 0, 1000);

            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            // Tracking packets use their own queue, created at each start that carries extras.
            trackingQueueId = SendPacketService.getInstance().createQueue(new JsonPostPacketSender("/Rest/p_posicionesSP/" + Util.getTimeStampParam(true)));
            minTimeSecs = 60;
            minDistanceMeters = 50;
            // Begins listening with the distance filter and arms the 60-second re-listen timer.
            restartTrackingWaiting();
        } else if (timer == null) {
            stopSelf(startId);
        }

        return START_STICKY;
    }

    /**
     * Repeated startForeground calls with id 1100 replace the same notification each second, and
     * setOnlyAlertOnce keeps updates silent. The same time, or "" when the alarm fires or is
     * cancelled, is broadcast with the tracking state for the screen.
     */
    private void sendTime(String time) {
        NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
        NotificationCompat.Builder nb = notificationHelper.getBackgroundNotificationChannel(this.getText(R.string.app_name).toString(), this.getText(R.string.alarm_sending).toString() + " " + time);

        nb.setContentIntent(pendingIntent);
        nb.setSound(null);
        nb.setOnlyAlertOnce(true);
        this.startForeground(1100, nb.build());

        Intent intent = new Intent("com.smartpanics.android.conecta2.ON_MY_WAY_ALARM_BROADCAST");
        intent.putExtra("ON_MY_WAY_ALARM_TIME",time);
        intent.putExtra("ON_MY_WAY_TRACKING_DESTINATION",trackingDestination);
        sendBroadcast(intent);
    }

    /**
     * Shows the current value first and then counts down one second, so the display runs one tick
     * behind the decrement.
     */
    private void runTime() {

        String horas = "";
        int hor = minutos/60;
        if(hor>0) {
            horas = ((hor >= 10) ? String.valueOf(hor) : "0" + String.valueOf(hor)) + ":";
        }
        int min = minutos-hor*60;
        String minutosString = (min >= 10) ? String.valueOf(min) : "0" + String.valueOf(min);
        String segundosString = (segundos >= 10) ? String.valueOf(segundos) : "0" + String.valueOf(segundos);
        if (!cancel) {
            sendTime(horas + minutosString + ":" + segundosString);
        }
        // Cuenta regresiva
        initialTimer--;
        segundos--;
        // Borrows a minute when seconds pass below zero: 05:00 becomes 04:59.
        if(segundos==-1){
            segundos = 59;
            minutos--;
        }

        // minutos reaches 0 when under a minute remains; playRingTone keeps the sound to one play.
        if (timerAlarmConfiguration != null
                && minutos == 0
                && timerAlarmConfiguration.getSound() != null
                && !this.noSound.equals(timerAlarmConfiguration.getSound())
                && playRingTone == false) {
            playRingTone = true;
            try {
                // The sound name, lower-cased, is looked up as a raw resource; any failure to
                // create or start the player is caught and only printed.
                player = MediaPlayer.create(this, getResources().getIdentifier(timerAlarmConfiguration.getSound().toLowerCase(), "raw", getPackageName()));
                player.setLooping(false);
                player.setVolume(10, 10);
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Posts notice 1101 with a button that broadcasts TIMER_MIN; setFiveMinutes clears the
        // flag, so the notice can come again after an extension.
        if (minutos == 0 && !oneMinuteLeftNotified) {
            oneMinuteLeftNotified = true;
            Intent fiveMinutesIntent = new Intent(BROADCAST);
            fiveMinutesIntent.putExtra(EVENT, TIMER_MIN);

            // FLAG_UPDATE_CURRENT reuses one PendingIntent for this request code and refreshes its
            // extras.
            PendingIntent fiveMinutesPendingIntent = PendingIntent.getBroadcast(this, 0, fiveMinutesIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri uri = Uri.parse("android.resource://com.renvatro.android.smartpanicsNG/raw/postman");
            NotificationHelper notificationHelper = new NotificationHelper(this);
            NotificationCompat.Builder nb = notificationHelper.getEventNotificationChannel(this.getText(R.string.app_name).toString(), this.getText(R.string.one_minute_left_android).toString());
            nb.addAction(R.drawable.timer_notificacion, this.getString(R.string.five_minutes), fiveMinutesPendingIntent)
                    .setSmallIcon(R.drawable.icon_tracking_notification)
                    .setContentIntent(pendingIntent)
                    .setSound(uri);

            NotificationManager notificationManager = (NotificationManager)this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

            notificationManager.notify(1101, nb.build());

        }
        // Reached once the countdown passes zero; a cancel in progress blocks it.
        if (initialTimer == -1 && !cancel) {
            fireAlarm(false);

        }

    }

    @Override
    public void locationManagerFinishedWithCoords(CustomLocationManager manager, Double X, Double Y, float accuracy, String method, float bearing, float speed) {
        this.coordX = X;
        this.coordY = Y;
        this.accuracy = accuracy;
        this.method = method;
        this.bearing = bearing;
        if (!started) {
            started = true;
            sendEvent(RenvaTroApplication.getAppContext().getAppConfigData().getSosDelayedTimerStartCode(), TIMER_START);
        }
    }

    /**
     * The true branch comes from a TIMER_NOW broadcast: it sends the event, asks the widget alarm
     * receiver to raise the alarm with no countdown, and stops. The false branch comes from the
     * countdown ending and opens the map screen after 500 ms. Stopping a player that was never
     * created throws into the empty catch.
     */
    private void fireAlarm(boolean preffered) {
        timer.cancel();
        try {
            player.stop();
        } catch (Exception e) {

        }
        sendTime("");

        if (preffered) {
            Log.d(TAG, "Fire Alarma No delay");
            sendEvent(RenvaTroApplication.getAppContext().getAppConfigData().getSosDelayedTimerNowCode(), TIMER_NOW);
            RenvaTroApplication.getAppContext().setEventProcessed(false);
            Intent intent = new Intent("com.smartpanics.android.conecta2.WIDGET_ALARM_BROADCAST");
            intent.putExtra("alarm_to_send", Constants.SOS_TIMER);
            intent.putExtra("no_countdown", true);
            sendBroadcast(intent);
            ((android.app.NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE)).cancel(1101);
            this.stopSelf();
        } else {
            Log.d(TAG, "Fire Alarma delayed");
            handlerMap.postDelayed(launchMapAlarmRunnable, 500);
        }
    }

    private Runnable launchMapAlarmRunnable = new Runnable() {
    	
        @Override
        public void run() {
            launchMapAlarms();
        }
    };

    /**
     * Opens the splash screen with the delayed alarm and restoration codes, then stops listening,
     * clears the one-minute notice and stops the service.
     */
    public void launchSplash() {
        Intent intent = new Intent(RenvaTroApplication.getAppContext(), SplashActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("code", RenvaTroApplication.getAppContext().getAppConfigData().getSosDelayedCode());
        intent.putExtra("cancelCode", RenvaTroApplication.getAppContext().getAppConfigData().getSosDelayedRestorationCode());
        intent.putExtra("alarm", Constants.SOS_TIMER);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        this.startActivity(intent);
        stopTrackingWaiting();
        ((android.app.NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE)).cancel(1101);
        this.stopSelf();
    }

    /**
     * Opens the map alarm screen in "alarm_delayed" mode with the delayed alarm codes, then stops
     * listening, clears the one-minute notice and stops the service.
     */
    public void launchMapAlarms() {
        Intent intent = new Intent(RenvaTroApplication.getAppContext(), MapAlarmsActivity.class);
        intent.putExtra("code", RenvaTroApplication.getAppContext().getAppConfigData().getSosDelayedCode());
        intent.putExtra("cancelCode", RenvaTroApplication.getAppContext().getAppConfigData().getSosDelayedRestorationCode());
        intent.putExtra("alarm", Constants.SOS_TIMER);
        intent.putExtra("mode", "alarm_delayed");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        this.startActivity(intent);
        stopTrackingWaiting();
        ((android.app.NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE)).cancel(1101);
        this.stopSelf();
    }

    /**
     * Stops the countdown, logs and reports the cancel, clears both notifications and stops
     * listening.
     */
    public void onCancelAlarm() {
        timer.cancel();
        cancel = true;
        ReadWriteLog logger = new ReadWriteLog();
        logger.logClickCancelAlarm(alarm, cancelCode, "");
        sendEvent(RenvaTroApplication.getAppContext().getAppConfigData().getSosDelayedTimerCancelCode(), TIMER_CANCEL);

        if(player!=null) {
            try {
                player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        sendTime("");

        stopTrackingWaiting();
        ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1101);

        List<Contact> contactsList = RenvaTroApplication.getAppContext().getAppGlobalData().getOnMyWayAlarmContact();
        // With tracking on and contacts present, the service stops only after the last cancel SMS,
        // through finishServiceOnFinish; otherwise it stops at once.
        if(trackingDestination && contactsList.size()>0) {

            Timer timer = new Timer();

            String text =  getResources().getString(R.string.sms_alarm_cancel_tracking_android).replace("_LOCATION", destinationAddress);
            timer.schedule(new SendSMSTimerTask(contactsList, text, timer, true), 0, 100);
        }else{
            this.stopSelf();
        }
    }

    /**
     * Resets to 5 minutes: runTime at once shows 05:00 and leaves 04:59 with initialTimer at 299,
     * so the alarm fires about 300 s later. The event is sent after runTime, so getAlarmZone reads
     * minutos 4 and gives "7/5".
     */
    private void setFiveMinutes() {
        oneMinuteLeftNotified = false;
        minutos = 5;
        segundos = 0;
        initialTimer = 300;
        runTime();
        sendEvent(RenvaTroApplication.getAppConfigData().getSosDelayedTimerMinCode(), TIMER_MIN);
    }

    /**
     * Zone text by mode; for TIMER_START and TIMER_MIN or TIMER_TRACKING it appends minutos + 1,
     * so minutos 9 gives "5/10" or "7/10"; unknown modes give "5".
     */
    private String getAlarmZone(String mode) {
        if (mode.equals(TIMER_START))
            return "5" + "/" + String.valueOf(minutos + 1);
        if (mode.equals(TIMER_CANCEL))
            return "8";
        if (mode.equals(TIMER_NOW))
            return "5";
        if (mode.equals(TIMER_MIN) || mode.equals(TIMER_TRACKING))
            return "7" + "/" + String.valueOf(minutos + 1);
        //No esperado
        return "5";
    }

    /**
     * Sends held events in the order they were queued, then empties the list so none is sent
     * twice.
     */
    private void sendPendingPackets() {
        for (Packet packet : pendingPackets) {
            SendPacketService.getInstance().sendPacket(packet, queueId);
        }
        pendingPackets.clear();
    }

    /**
     * Sends only when a reader IP is set and the reader port parses to a nonzero number. In
     * TIMER_TRACKING mode the position fields carry the route instead: initialLat 1.5 and finalLat
     * 2.0 give latitude "1.5/2.0", with accuracy, bearing and method zeroed.
     */
    protected void sendEvent(String alarmCode, String mode) {
        if (RenvaTroApplication.getAppConfigData().getReaderIp() != null && Integer.parseInt(RenvaTroApplication.getAppConfigData().getReaderPort()) != 0) {
            Log.d("Eventos", "Enviando evento " + alarmCode + " :: " + mode);
            if (RenvaTroApplication.getAppConfigData().getReaderIp() != null && Integer.parseInt(RenvaTroApplication.getAppConfigData().getReaderPort()) != 0) {
                packetSeq++;
                // Latitude is coordY and longitude coordX, matching how sendTrackingLocation fills
                // them.
                checkGeoFlag( coordY,  coordX,  accuracy);
                String coordX = this.coordX.toString();
                String coordY = this.coordY.toString();
                String accuracy = String.valueOf(this.accuracy);
                int bearing = Math.round(this.bearing);
                String method = this.method;
                if(mode.equals(TIMER_TRACKING)) {
                    coordY = initialLat + "/" + finalLat;
                    coordX = initialLong + "/" + finalLong;
                    accuracy = "0";
                    bearing = 0;
                    method = "OFF";
                }
                EventPacket eventPacket = new EventPacket(null, (new Date()).getTime(), this.alarm, packetId, packetSeq, alarmCode, ToolBox.getDeviceImei(this), coordY, coordX, accuracy, method, Math.round(ToolBox.getBatteryLevel(this)), bearing, getAlarmZone(mode), "", "", "", "", geoFlag);
                eventPacket.setAlarmDescription(mode);
                // Until the start event is sent, every other event waits; the start event is sent
                // at once and then releases the waiting ones behind it.
                if (!inicioEnviado && !mode.equals(TIMER_START)) {
                    pendingPackets.add(eventPacket);
                } else {
                    Log.d("Eventos", "Enviando evento " + alarmCode + " :: " + mode);
                    SendPacketService.getInstance().sendPacket(eventPacket, queueId);
                    if (!inicioEnviado) {
                        sendPendingPackets();
                        inicioEnviado = true;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d("OnMyWayService", "Service Destroyed");

        // Null when the service is destroyed without a start that carried extras.
        if (timer != null) {
            timer.cancel();
        }

        stopTrackingWaiting();

        try {
            unregisterReceiver(onMyWayReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((android.app.NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE)).cancel(1101);
        super.onDestroy();
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * After the first fix, a fix is forwarded only if at least 60 s have passed or it moved at
     * least 50 m, and it is either within 100 m accuracy or more than 10 s newer. Example: 30 s,
     * 60 m, accuracy 150 passes; 5 s, 60 m, accuracy 150 is dropped.
     */
    @Override
    public void onLocationChanged(Location location) {
        Date currentPositionDateTime = Calendar.getInstance().getTime();
        // The first fix becomes its own baseline, so time and distance start at 0.
        if(firstLocation){
            lastLocation = location;
            lastPositionDateTime = currentPositionDateTime;
        }
        long diffTime = currentPositionDateTime.getTime()-lastPositionDateTime.getTime();
        long diffTimeSecs = TimeUnit.MILLISECONDS.toSeconds(diffTime);

        int metersDistance = Math.round(location.distanceTo(lastLocation));
        Log.d("OnMyWayTracking", "Origen: " + location.getProvider() + " | Dif distancia: "+ String.valueOf(metersDistance) + " | Dif tiempo: " + String.valueOf(diffTimeSecs) + " | Accuracy: " + String.valueOf(location.getAccuracy()));
        if(firstLocation ||
            ((diffTimeSecs>=minTimeSecs || metersDistance>=minDistanceMeters) &&
            (Math.round(location.getAccuracy())<100 || diffTimeSecs>10))) {
            firstLocation = false;
            lastPositionDateTime = currentPositionDateTime;
            lastLocation = location;
            Log.d("OnMyWayTracking", "Ubicacion obtenida: " + String.valueOf(location.getLatitude()) + " - " + String.valueOf(location.getLongitude()) + " - " + String.valueOf(location.getAccuracy()));
            sendTrackingLocation(location);
            // Re-registers with the distance filter and re-arms the 60-second timer from this fix.
            restartTrackingWaiting();
        }

    }

    /**
     * One-shot timer of minTimeSecs * 1000 = 60000 ms. On expiry it re-registers with no distance
     * filter, so a fix arrives even when standing still, and the 60 s time rule then accepts it.
     */
    private void startTrackingTimer(){
        trackingTimer = new Timer();

        trackingTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        // Al expirar, reinicia la escucha de ubicaciones sin filtro de distancia en el hilo principal
                        Runnable myRunnable = new Runnable() {
                            public void run() {
                                Log.d("OnMyWayTracking", "Timer expirado");
                                if (ActivityCompat.checkSelfPermission(OnMyWayService.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(OnMyWayService.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                locationManager.removeUpdates(OnMyWayService.this);
                                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, OnMyWayService.this);
                                }

                                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, OnMyWayService.this);
                                }
                            }
                        };
                        // Posted to the main looper because requestLocationUpdates without a
                        // Looper argument needs a looper thread, and the Timer thread has none.
                        new Handler(Looper.getMainLooper()).post(myRunnable);
                    }
                },
                minTimeSecs*1000
        );
    }

    private void stopTrackingTimer(){
        if(trackingTimer!=null) {
            trackingTimer.cancel();
        }
    }

    /**
     * Without either location permission it returns before removing updates or resetting geoFlag.
     */
    private void stopTrackingWaiting(){
        stopTrackingTimer();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        geoFlag = "I";
    }

    /**
     * Minimum time 0 and distance minDistanceMeters, on GPS and network when each is enabled, so
     * both can report at once.
     */
    private void restartTrackingWaiting(){
        stopTrackingWaiting();

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, minDistanceMeters, this);
            }

            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, minDistanceMeters, this);
            }
        }
        startTrackingTimer();
    }

    /**
     * Also updates the position fields that later events carry; the sequence number comes from the
     * application.
     */
    @SuppressLint("MissingPermission")
    public void sendTrackingLocation(Location location){
        coordX = location.getLongitude();
        coordY = location.getLatitude();
        accuracy = location.getAccuracy();
        bearing = location.getBearing();
        long trackingSequence = RenvaTroApplication.getAppContext().getTrackingSequence();
        Date currentTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();
        TrackingPacket trackingPacket = new TrackingPacket(location, currentTime, trackingSequence, ToolBox.getBatteryLevel(this), "Test", ToolBox.getDeviceImei(this), "TRACKER_ON_MY_WAY");
        SendPacketService.getInstance().sendPacket(trackingPacket, trackingQueueId);
    }

    /**
     * Broadcasts progress 0, creates the upload queue on first use, and uploads the file. When the
     * upload response parses as a JSON array, a photo event goes on the event queue; status true
     * is broadcast when that event is sent, and false on any failure or other response.
     */
    private void sendImage(String photoPath, String simplePhoto){
        Intent intent = new Intent("ON_MY_WAY_IMAGE_BROADCAST");
        intent.putExtra("ON_MY_WAY_IMAGE_PROGRESS",0);
        sendBroadcast(intent);
        if(photoQueueId==-1) {
            // Preset to the encoded form so the URL stays usable if encoding throws.
            String fileUploadUrl = "sharedimages%5Cpostimages";
            try {
                fileUploadUrl = URLEncoder.encode("sharedimages\\postimages", "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }

            String authHash = RenvaTroApplication.getAppContext().getAppConfigData().getAwccUserToken();
            photoQueueId = SendPacketService.getInstance().createQueue(new JsonPostFileSender("/rest/upload/new?search=renvatroMiscFile&path=" + fileUploadUrl, authHash));
        }
        FilePacket filePacket = new FilePacket(new SendPacketServiceListener() {
            @Override
            public void onSendProgress(int progress) {
                Intent intent = new Intent("ON_MY_WAY_IMAGE_BROADCAST");
                intent.putExtra("ON_MY_WAY_IMAGE_PROGRESS",progress);
                sendBroadcast(intent);
            }

            @Override
            public void onSmsSend(List<String> numbers, String text) {
                RenvaTroApplication.getAppContext().getSmsQueue().addSms(numbers, text,true);
            }

            @Override
            public void onSendFailed(String id, long timestamp) {
                Intent intent = new Intent("ON_MY_WAY_IMAGE_BROADCAST");
                intent.putExtra("ON_MY_WAY_IMAGE_STATUS",false);
                sendBroadcast(intent);
            }

            @Override
            public void onSendComplete(String id, long timestamp, String response) {
                try{
                    // La respuesta debe ser un arreglo JSON
                    new JSONArray(response);
                    packetSeq++;
                    EventPacket eventPacket = new EventPacket(new SendPacketServiceListener() {
                        @Override
                        public void onSendProgress(int progress) {
                        }

                        @Override
                        public void onSmsSend(List<String> numbers, String text) {
                            RenvaTroApplication.getAppContext().getSmsQueue().addSms(numbers, text,true);
                        }

                        @Override
                        public void onSendFailed(String id, long timestamp) {
                            Intent intent = new Intent("ON_MY_WAY_IMAGE_BROADCAST");
                            intent.putExtra("ON_MY_WAY_IMAGE_STATUS",false);
                            sendBroadcast(intent);
                        }

                        @Override
                        public void onSendComplete(String id, long timestamp, String response) {
                            Intent intent = new Intent("ON_MY_WAY_IMAGE_BROADCAST");
                            intent.putExtra("ON_MY_WAY_IMAGE_STATUS",true);
                            sendBroadcast(intent);
                        }
                    }, (new Date()).getTime(), alarm, packetId, packetSeq, "SPIC", ToolBox.getDeviceImei(OnMyWayService.this), coordY.toString(), coordX.toString(), String.valueOf(accuracy), method, Math.round(ToolBox.getBatteryLevel(OnMyWayService.this)), Math.round(bearing), "", "", simplePhoto, "","", geoFlag);
                    // Kept so a later CANCEL_IMAGE can withdraw this event.
                    filePacketId = eventPacket.getId();
                    SendPacketService.getInstance().sendPacket(eventPacket, queueId);
                } catch (JSONException e) {
                    Intent intent = new Intent("ON_MY_WAY_IMAGE_BROADCAST");
                    intent.putExtra("ON_MY_WAY_IMAGE_STATUS",false);
                    sendBroadcast(intent);
                }
            }
        }, photoPath, "image/jpeg");
        Log.d("Photo", photoPath);
        SendPacketService.getInstance().sendPacket(filePacket, photoQueueId);
    }

    /**
     * Texts one contact per 100 ms run; after the last it cancels itself and its timer and, if
     * asked, stops the service. An empty list ends on the first run.
     */
    private class SendSMSTimerTask extends TimerTask {

        List<Contact> contacts;
        int index = 0;
        private Timer smsTimer;
        String text;
        boolean finishServiceOnFinish;

        public SendSMSTimerTask(List<Contact> contacts, String text, Timer smsTimer, boolean finishServiceOnFinish) {
            this.contacts = contacts;
            this.smsTimer = smsTimer;
            this.text = text;
            this.finishServiceOnFinish = finishServiceOnFinish;
        }

        @Override
        public void run() {
            if (index < contacts.size()) {
                try {
                    Date now = new Date();
                    // A message is sent only while a current view context exists; the log line is
                    // written either way.
                    if (RenvaTroApplication.getAppContext().getCurrentViewContext() != null) {
                        // The leading plus sign is stripped from the stored number before sending.
                        SmsSender.sendSMS(RenvaTroApplication.getAppContext().getCurrentViewContext(), contacts.get(index).getNumber().replace("+", ""), text, 1);
                    }
                    @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                    String timeStamp = dateFormat.format(new Date()).toString();
                    ReadWriteLog rwl = new ReadWriteLog();
                    rwl.writeOnLog("SEND ON MY WAY SMS TO CONTACT " + contacts.get(index).getName(), timeStamp.substring(0, 8), timeStamp.substring(8, 14), "", "", "");
                } catch (Exception e) {
                    @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                    String timeStamp = dateFormat.format(new Date()).toString();
                    ReadWriteLog rwl = new ReadWriteLog();
                    rwl.writeOnLog("ERROR SENDING ON MY WAY SMS TO CONTACT " + contacts.get(index).getName(), timeStamp.substring(0, 8), timeStamp.substring(8, 14), "", "", "");
                }
                // Advances after a failure too, so a failing contact is skipped and not retried.
                index++;
            } else {
                this.cancel();
                try {
                    smsTimer.cancel();
                    smsTimer.purge();
                } catch (NullPointerException e) {
                }
                if(finishServiceOnFinish)
                    stopSelf();
            }
        }
    }

    /**
     * Asks MapsUtils only while the flag is "I" and the geofence has more than two points; any
     * other call sets "V", so after a check moves the flag off "I", the next event sets "V".
     */
    private void checkGeoFlag(double latitude, double longitude, float accuracy){
        if(geoFlag.equals("I") && (RenvaTroApplication.getAppGlobalData().getGeocercaDealer().getGeocercaCoords().size()>2)) {
            geoFlag = MapsUtils.isValidLocation(latitude, longitude, accuracy);
        }else{
            geoFlag = "V";
        }
    }
}
