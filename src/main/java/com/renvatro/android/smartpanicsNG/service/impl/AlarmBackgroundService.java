/*
 * Keeps an alarm running as a foreground service, from its start intent until a cancel broadcast
 * or a cancel call. A Timer fires every 20 s and, through LocationHandler on the main thread, asks
 * CustomLocationManager for a fix. Each fix comes back to locationManagerFinishedWithCoords, which
 * rebroadcasts the position, sends an EventPacket when a reader address is configured, and
 * broadcasts a request for contact SMS. When automatic audio is on and automatic video is off, SOS
 * alarms also run a loop of 10 s microphone recordings that AudioHandler stops, uploads on a
 * separate queue and restarts. The canceled flag is shared by the receivers, the location callback
 * and the recording loop, and it ends each of them; cancelling also sends a restoration packet and
 * stops the service.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.AlarmEvent;
import com.renvatro.android.smartpanicsNG.domain.Contact;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.FlicButtonService;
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
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.SmsSender;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements LocationManagerDelegate so the service itself can be handed to CustomLocationManager
 * and receive each fix.
 */
public class AlarmBackgroundService extends Service implements LocationManagerDelegate {

    private static final String TAG = "@-" + AlarmBackgroundService.class.getSimpleName();
    public static final String CODE = "CODE";
    public static final String ALARM = "ALARM";
    public static final String CANCEL_CODE = "CANCEL_CODE";
    public static final String PACKET_ID = "PACKET_ID";
    public static final String QUEUE_ID = "QUEUE_ID";
    /**
     * Actions for the three receivers registered in onCreate, plus the contact SMS request this
     * service broadcasts. The receivers are registered as not exported, so broadcasts from other
     * apps don't reach them.
     */
    public static final String CANCEL_BROADCAST = "com.smartpanics.android.conecta2.service.impl.CancelAlarmBackgroundService";
    public static final String SEND_CONTACTS_SMS_BROADCAST = "com.smartpanics.android.conecta2.service.impl.SendSmsContacts";
    public static final String PAUSE_AUDIO_BROADCAST = "com.smartpanics.android.conecta2.service.impl.PauseAudioService";
    public static final String RESTART_AUDIO_BROADCAST = "com.smartpanics.android.conecta2.service.impl.RestartAudioService";
    /**
     * Set from the intent extras on each accepted start and cleared in onDestroy, so while it is
     * non-null it describes the running alarm. Because it is static, it can be read without a
     * service instance.
     */
    public static AlarmEvent alarmEvent  = null;
    private BroadcastReceiver cancelReceiver;
    private BroadcastReceiver pauseAudioReceiver;
    private BroadcastReceiver restartAudioReceiver;
    private boolean isFirstLocation = true;
    /**
     * Last fix stored as strings by locationManagerFinishedWithCoords. The "0" and "OFF" defaults
     * are what checkGeoFlag and onCancelAlarm use if no fix has arrived yet.
     */
    private String latitude = "0";
    private String longitude = "0";
    private String accuracy = "0";
    private String method = "OFF";
    private float bearing = 0;
    private String code;
    private String alarm;
    private String cancelCode;
    private int packetid;
    /**
     * Location polling timer. A non-null value makes onStartCommand ignore any later start.
     */
    private Timer timer = null;
    private boolean callMade = false;
    /**
     * Read by AudioHandler, the location callback and onCancelAlarm; once true, no new recording
     * or alarm packet is started.
     */
    private boolean canceled = false;
    private boolean smsToContactSent = false;
    private MediaPlayer player;
    private Timer audioTimer = null;
    private Timer repeatSoundTimer = null;
    /**
     * Id of the EventPacket that announced the last uploaded recording. It is reset to null before
     * each new recording and after each stop.
     */
    private String filePacketId;
    /**
     * Geofence state sent with every packet. It starts as "I"; once checkGeoFlag has set it to
     * anything else, every later check sets "V".
     */
    private String geoFlag = "I";
    MediaRecorder mediaRecorder;
    String voiceMessagePath;
    String simpleVoiceMessagePath; //Solo el nombre del archivo, sin el path.
    /**
     * queueId comes from the start intent and carries alarm, audio-announcement and restoration
     * packets; audioQueueId is created in onCreate for the recording uploads only.
     */
    long queueId;
    long audioQueueId;
    private Handler handler;
    private Handler audioHandler;
    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Returns the running instance, so clients bound in the same process can call its public
     * methods such as onCancelAlarm.
     */
    public class LocalBinder extends Binder {
        public AlarmBackgroundService getService() {
            return AlarmBackgroundService.this;
        }
    }

    /**
     * Static, with a weak reference, so queued messages don't keep the service alive; a message
     * that arrives after the service is gone is dropped. The message content is ignored: any
     * message starts one location request.
     */
    static class LocationHandler extends Handler {

        WeakReference<AlarmBackgroundService> serviceReference;

        public LocationHandler(AlarmBackgroundService service) {
            serviceReference = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            AlarmBackgroundService service = serviceReference.get();
            if (service != null) {
                Log.d(TAG, "Start retrieving current location");
                CustomLocationManager.startRetrievingCurrentLocationWithDelegate(service, null);
            }
        }

    }

    /**
     * Message 0 stops the current recording and uploads it; message 1 starts a new recording. Both
     * are posted from Timer threads, from upload callbacks and from the receivers, so they run on
     * the thread that created the handler.
     */
    static class AudioHandler extends Handler {

        WeakReference<AlarmBackgroundService> serviceReference;

        public AudioHandler(AlarmBackgroundService service) {
            serviceReference = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {

            AlarmBackgroundService service = serviceReference.get();

            if (service != null) {

                if (msg.what == 0) {

                    //Detener grabacion
                    service.stopRecordingVoiceMessage();

                } else if (msg.what == 1) {

                    // Restart messages can still arrive after cancellation, for example from an
                    // upload callback or the 10 s retry, so this check keeps a cancelled alarm
                    // from recording again.
                    if (!service.canceled) {

                        //Iniciar grabacion
                        service.filePacketId = null;
                        service.startRecordingVoiceMessage();

                    }

                }

            }

        }

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // canceled is set before cancelService so that restart messages and location fixes
        // arriving later end instead of resuming work.
        cancelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                canceled = true;
                cancelService();
            }
        };
        pauseAudioReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pauseAudioTimer();
            }
        };
        restartAudioReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                restoreAudioTimer();
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(CANCEL_BROADCAST);
        ContextCompat.registerReceiver(this, cancelReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter pauseAudioFilter = new IntentFilter();
        pauseAudioFilter.addAction(PAUSE_AUDIO_BROADCAST);
        ContextCompat.registerReceiver(this, pauseAudioReceiver, pauseAudioFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter restartAudioFilter = new IntentFilter();
        restartAudioFilter.addAction(RESTART_AUDIO_BROADCAST);
        ContextCompat.registerReceiver(this, restartAudioReceiver, restartAudioFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // onCreate runs on the main thread, so both handlers use the main looper; the Timer tasks
        // only post messages, and location requests and recorder calls therefore happen on the
        // main thread.
        handler = new LocationHandler(this);
        audioHandler = new AudioHandler(this);

        // This same audio condition (auto audio 1, auto video 0) also gates recording in
        // onStartCommand and in the pause and restore receivers. When it is false, no audio queue
        // is created and audioQueueId keeps its default 0.
        if (RenvaTroApplication.getAppConfigData().getEnvioAudioAuto() == 1
                && RenvaTroApplication.getAppConfigData().getEnvioVideoAuto() == 0) {

            // URLEncoder turns the backslash into %5C, so the literal already matches the encoded
            // form and stays in use if encoding throws.
            String imagesPath = "sharedimages%5Cpostimages";

            try {
                imagesPath = URLEncoder.encode("sharedimages\\postimages", "UTF-8");
            } catch (UnsupportedEncodingException ignored) {
            }

            String authToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();
            // Recordings are posted to this upload path with the user token; the returned id is
            // the queue that stopRecordingVoiceMessage sends to and cancelService empties.
            audioQueueId = SendPacketService.getInstance().createQueue(new JsonPostFileSender("/rest/upload/new?search=renvatroMiscFile&path=" + imagesPath, authToken));

        }

    }

    /**
     * Stops polling, the sound and the recording, then sends the restoration packet. If
     * mediaRecorder.stop throws, for example because a pause already stopped it, the catch still
     * calls onCancelAlarm. The finally block calls stopSelf, which leads to onDestroy.
     */
    void cancelService() {
        try {
            FlicButtonService.ALARM_RUNNING = false;
            cancelAudioTimer();
            cancelRepeatSoundTimer();
            SendPacketService.getInstance().cancelAllPackets(audioQueueId);
            cancelTimer();
            if (mediaRecorder != null) {
                mediaRecorder.stop();
                mediaRecorder.release();
            }
            onCancelAlarm();
        } catch (Exception e) {
            onCancelAlarm();
        } finally {
            stopSelf();
        }
    }

    /**
     * The first location request fires after 500 ms and then every 20000 ms, so requests go out at
     * about 0.5 s, 20.5 s, 40.5 s and so on while the alarm is active.
     */
    private void startTimer() {
        timer = new Timer();
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(0);
                    }
                },
                500,
                20000);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * The first play starts at once, and the period is getRepeatSound minutes in ms; for example,
     * 3 gives 3 * 60 * 1000 = 180000 ms. Exceptions from the player are swallowed so the timer
     * keeps its schedule.
     */
    private void startRepeatSoundTimer() {

        repeatSoundTimer = new Timer();

        repeatSoundTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    player.start();
                } catch (Exception ignored) {
                }
            }
        }, 0, RenvaTroApplication.getAppGlobalData().getRepeatSound() * 60 * 1000);

    }

    /**
     * Also stops a single play started without the repeat timer, since both paths use the same
     * player.
     */
    private void cancelRepeatSoundTimer() {

        if (player != null) {
            player.stop();
        }
        if (repeatSoundTimer != null) {
            repeatSoundTimer.cancel();
        }

    }

     /*Tiempo de grabacion para envio de audio: 10 seg*/

    private void startAudioTimer() {

        audioTimer = new Timer();
        Log.d("Audio Timer", "started");

        audioTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d("Audio Timer", "expired");
                audioHandler.sendEmptyMessage(0);
            }
        }, 10 * 1000);

    }

    /**
     * Cancelling the timer drops the pending stop and upload of the recording in progress.
     */
    private void cancelAudioTimer() {

        if (audioTimer != null) {
            audioTimer.cancel();
        }
        // A restart of the recording that a failed start left pending is dropped too.
        audioHandler.removeMessages(1);
    }

    /**
     * Posts message 1, which starts a new recording in a new file unless the alarm was cancelled;
     * the segment stopped by the pause is not resumed.
     */
    private void restoreAudioTimer() {
        if (RenvaTroApplication.getAppConfigData().getEnvioAudioAuto() == 1
                && RenvaTroApplication.getAppConfigData().getEnvioVideoAuto() == 0) {
            try {
                audioHandler.sendEmptyMessage(1);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Stops and resets the recorder without uploading, so the partial segment is not sent.
     * Exceptions are ignored, for example when nothing is recording or mediaRecorder is still
     * null.
     */
    private void pauseAudioTimer() {
        if (RenvaTroApplication.getAppConfigData().getEnvioAudioAuto() == 1
                && RenvaTroApplication.getAppConfigData().getEnvioVideoAuto() == 0) {
            cancelAudioTimer();
            try {
                mediaRecorder.stop();
                mediaRecorder.reset();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * canceled is set first so callbacks that are still queued end their work. The receivers
     * registered in onCreate are removed, and the static alarmEvent is cleared for other readers.
     */
    @Override
    public void onDestroy() {
        canceled = true;
        cancelTimer();
        cancelAudioTimer();
        cancelRepeatSoundTimer();
        unregisterReceiver(cancelReceiver);
        unregisterReceiver(pauseAudioReceiver);
        unregisterReceiver(restartAudioReceiver);
        alarmEvent = null;
        super.onDestroy();
    }

    /**
     * Returns START_STICKY, so the system may restart the service with a null intent; the first
     * check makes such a restart do nothing. A second start while the timer exists returns at
     * once, so one service instance runs one alarm.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            if (timer != null) {
                return Service.START_STICKY;
            }
            // Each extra is optional; a missing key leaves the field with its previous value or
            // its default (0 or null).
            if (intent.getExtras().containsKey(QUEUE_ID)) {
                queueId = intent.getExtras().getLong(QUEUE_ID);
            }
            if (intent.getExtras().containsKey(PACKET_ID)) {
                packetid = intent.getExtras().getInt(PACKET_ID);
            }
            if (intent.getExtras().containsKey(CODE)) {
                code = (String) intent.getExtras().get(CODE);
            }
            if (intent.getExtras().containsKey(CANCEL_CODE)) {
                cancelCode = (String) intent.getExtras().get(CANCEL_CODE);
            }
            if (intent.getExtras().containsKey(ALARM)) {
                alarm = (String) intent.getExtras().get(ALARM);
            }
            // The event is built before showNotificationAndStart because that method posts it on
            // the EventBus.
            alarmEvent = new AlarmEvent(queueId, packetid, code, cancelCode, alarm);
            showNotificationAndStart();

            startTimer();

            if (RenvaTroApplication.getAppConfigData().getEnvioAudioAuto() == 1
                    && RenvaTroApplication.getAppConfigData().getEnvioVideoAuto() == 0) {

                // Only SOS and SOS_TIMER alarms record. Both permissions must already be granted;
                // if either is missing, nothing is recorded and no retry is scheduled.
                if (alarm.equals(Constants.SOS) || alarm.equals(Constants.SOS_TIMER)) {

                    //Chequear permisos

                    boolean recordAudioPermissionGranted = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                    boolean externalStoragePermissionGranted = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

                    if (recordAudioPermissionGranted && externalStoragePermissionGranted) {
                        //Tenemos los permisos, iniciamos grabacion de audio
                        startRecordingVoiceMessage();
                    }

                }

            }

            // Only FIRE and ASSISTANCE have a siren clip. A repeat setting of 0 plays the clip
            // once; any other value replays it on the repeat timer.
            if (RenvaTroApplication.getAppGlobalData().getSound() == 1) {
                if (alarm.equals(Constants.FIRE)) {
                    player = MediaPlayer.create(this, R.raw.fire_truck_siren);
                    player.setLooping(false);
                    player.setVolume(10, 10);
                    if (RenvaTroApplication.getAppGlobalData().getRepeatSound() == 0) {
                        player.start();
                    } else {
                        startRepeatSoundTimer();
                    }
                } else if (alarm.equals(Constants.ASSISTANCE)) {
                    player = MediaPlayer.create(this, R.raw.ambulance);
                    player.setLooping(false);
                    player.setVolume(10, 10);
                    if (RenvaTroApplication.getAppGlobalData().getRepeatSound() == 0) {
                        player.start();
                    } else {
                        startRepeatSoundTimer();
                    }
                }
            }
        }
        return Service.START_STICKY;
    }

    /**
     * Builds the ongoing notification, enters the foreground with id 1200, then announces the
     * alarm on the local EventBus.
     */
    private void showNotificationAndStart() {
        NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
        NotificationCompat.Builder nb
                = notificationHelper.getAlarmNotificationChannel(getText(R.string.app_name).toString(), getNotificationLabel(alarm));

        nb.setContentIntent(getPendingIntent());
        PendingIntent cancelPendingIntent;
        // With a non-empty PIN and PIN restoration enabled, the cancel action opens the same
        // activity as tapping the notification, instead of broadcasting CANCEL_BROADCAST directly.
        if (RenvaTroApplication.getAppGlobalData().getPin() != null && !RenvaTroApplication.getAppGlobalData().getPin().equals("") && RenvaTroApplication.getAppContext().getPinAlarmRestoration() == 1) {
            cancelPendingIntent = getPendingIntent();
        } else {
            cancelPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(CANCEL_BROADCAST), 0);
        }
        nb.addAction(new NotificationCompat.Action(R.drawable.ic_stop_red_32dp, getString(R.string.cancel_alarm), cancelPendingIntent));
        nb.setOngoing(true);

        startForeground(1200, nb.build());
        //local bus
        EventBus.getDefault().post(alarmEvent);
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means each call reuses one PendingIntent and
     * replaces its extras with the current code, cancelCode and alarm. SINGLE_TOP reuses the
     * activity if it is already on top.
     */
    private PendingIntent getPendingIntent() {

        Intent notificationIntent = new Intent(this, MapAlarmsActivity.class);
        notificationIntent.putExtra("code", code);
        notificationIntent.putExtra("cancelCode", cancelCode);
        notificationIntent.putExtra("alarm", alarm);
        notificationIntent.putExtra("fromService", true);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Custom button names from the config replace the built-in fire and assistance labels when
     * they are non-empty; any other alarm type gets an empty label.
     */
    private String getNotificationLabel(String alarmTxt) {
        String label = "";

        if (alarmTxt.equals(Constants.SOS)) {
            label = getString(R.string.panic);
        } else if (alarmTxt.equals(Constants.SOS_TIMER)) {
            label = getString(R.string.on_the_go);
        } else if (alarmTxt.equals(Constants.FIRE)) {
            if (!RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre().equals("")) {
                label = RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre();
            } else {
                label = getString(R.string.fire);
            }
        } else if (alarmTxt.equals(Constants.ASSISTANCE)) {
            if (!RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre().equals("")) {
                label = RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre();
            } else {
                label = getString(R.string.assistance);
            }
        }

        return label;
    }

    /**
     * A fix that arrives after cancellation calls cancelService again and is not reported.
     * Coordinates use Locale.US with 7 decimals, so -34.60372 becomes "-34.6037200" with a dot
     * separator. The cast truncates accuracy, so 12.8 becomes "12".
     */
    @Override
    public void locationManagerFinishedWithCoords(CustomLocationManager manager, Double longitud, Double latitud, float accuracy, String method, float bearing, float speed) {
        if (canceled) {
            AlarmBackgroundService.this.cancelService();
            return;
        }
        this.latitude = String.format(Locale.US, "%.7f", latitud);
        this.longitude = String.format(Locale.US, "%.7f", longitud);
        this.accuracy = String.valueOf((int) accuracy);
        this.method = method;
        this.bearing = bearing;

        //Notify broadcast receiver
        Intent broadcastIntent = new Intent("com.smartpanics.android.conecta2.POSITION_UPDATE_BROADCAST");
        // Limited to this app's package, so only the app's own receivers get the position.
        broadcastIntent.setPackage(getPackageName());
        broadcastIntent.putExtra("POSITION_LATITUDE", this.latitude);
        broadcastIntent.putExtra("POSITION_LONGITUDE", this.longitude);
        broadcastIntent.putExtra("POSITION_ACCURACY", this.accuracy);
        broadcastIntent.putExtra("POSITION_METHOD", this.method);
        broadcastIntent.putExtra("POSITION_BEARING", this.bearing);
        AlarmBackgroundService.this.sendBroadcast(broadcastIntent);

        if (isFirstLocation) {
            isFirstLocation = false;
        }

        // The raw Double and float values are passed on, not the formatted strings stored above.
        sendAlarm(longitud, latitud, accuracy, method);
    }

    /**
     * A packet is sent only when a reader IP is set and the reader port parses to a non-zero int;
     * getReaderPort must hold an integer string, since parseInt throws otherwise. The contact SMS
     * broadcast at the end runs either way.
     */
    private void sendAlarm(Double longitude, Double latitude, float accuracy, String method) {

        String priparedMethod = method;

        Log.d(TAG, "Send alarm x: " + longitude + " - y: " + latitude + " - acc: " + accuracy + " - Src: " + method);

        if (RenvaTroApplication.getAppConfigData().getReaderIp() != null
                && Integer.parseInt(RenvaTroApplication.getAppConfigData().getReaderPort()) != 0) {

            // A non-empty custom button name replaces the alarm type in the packet, just as it
            // does in the notification label.
            String finalAlarm = alarm;
            if (this.alarm.equals(Constants.FIRE)
                    && !RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre().equals("")) {
                finalAlarm = RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre();
            } else if (this.alarm.equals(Constants.ASSISTANCE)
                    && !RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre().equals("")) {
                finalAlarm = RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre();
            }

            checkGeoFlag();

            // The listener reports the result by broadcast. An SMS fallback is queued and also
            // counts as sent OK.
            Packet packet = new EventPacket(new SendPacketServiceListener() {
                @Override
                public void onSendProgress(int percentage) {
                }

                @Override
                public void onSendComplete(String packetid, long queueId, String res) {
                    Intent broadcastIntent = new Intent("com.smartpanics.android.conecta2.ALARM_SENT_OK_BROADCAST");
                    AlarmBackgroundService.this.sendBroadcast(broadcastIntent);
                }

                @Override
                public void onSendFailed(String packetid, long queueId) {
                    Intent broadcastIntent = new Intent("com.smartpanics.android.conecta2.ALARM_SENT_ERROR_BROADCAST");
                    AlarmBackgroundService.this.sendBroadcast(broadcastIntent);
                }

                @Override
                public void onSmsSend(List<String> phones, String message) {
                    Log.d(TAG, "Adding sms to queue");
                    RenvaTroApplication.getAppContext().getSmsQueue().addSms(phones, message, true);
                    Intent broadcastIntent = new Intent("com.smartpanics.android.conecta2.ALARM_SENT_OK_BROADCAST");
                    AlarmBackgroundService.this.sendBroadcast(broadcastIntent);
                }
            },
                    new Date().getTime(),
                    finalAlarm,
                    packetid,
                    RenvaTroApplication.getAppGlobalData().getPacketSeq(),
                    code,
                    ToolBox.getDeviceImei(this),
                    String.format(Locale.US, "%.7f", latitude),
                    String.format(Locale.US, "%.7f", longitude),
                    String.valueOf(accuracy), priparedMethod, Math.round(ToolBox.getBatteryLevel(this)),
                    Math.round(bearing), getAlarmId(),
                    "", "", "", "",
                    geoFlag);
            Log.d(TAG, packet.getDataForSms());
            SendPacketService.getInstance().sendPacket(packet, queueId);
        }

        sendAlarmToContact(latitude.toString(), longitude.toString(), accuracy);

    }

    /**
     * Sends a restoration packet on queueId when the server IP is set; this is a different check
     * from the reader check in sendAlarm. It uses cancelCode instead of code, and the stored
     * strings of the last fix, or "0" if none arrived. For example, a fire button named "Kitchen"
     * gives "Kitchen RESTORATION".
     */
    public void onCancelAlarm() {
        canceled = true;
        if (RenvaTroApplication.getAppServerData().getIp() != null) {
            String finalAlarm = alarm + " RESTORATION";
            if (alarm.equals(Constants.FIRE)
                    && !RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre().equals("")) {
                finalAlarm = RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre() + " RESTORATION";
            } else if (alarm.equals(Constants.ASSISTANCE)
                    && !RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre().equals("")) {
                finalAlarm = RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre() + " RESTORATION";
            }

            checkGeoFlag();

            Packet packet = new EventPacket(new SendPacketServiceListener() {
                @Override
                public void onSendProgress(int percentage) {
                }

                @Override
                public void onSendComplete(String packetid, long queueId, String res) {
                    Log.d(TAG, "cancel onSendComplete");
                }

                @Override
                public void onSendFailed(String packetid, long queueId) {
                    Log.d(TAG, "cancel onSendFailed");
                }

                @Override
                public void onSmsSend(List<String> phones, String message) {
                    Log.d(TAG, "Adding sms to queue");
                    RenvaTroApplication.getAppContext().getSmsQueue().addSms(phones, message, true);
                }

            }, new Date().getTime(),
                    finalAlarm,
                    packetid,
                    RenvaTroApplication.getAppGlobalData().getPacketSeq(),
                    cancelCode,
                    ToolBox.getDeviceImei(this),
                    latitude, longitude,
                    accuracy, method,
                    Math.round(ToolBox.getBatteryLevel(this)),
                    Math.round(bearing),
                    getAlarmId(),
                    "", "", "", "",
                    geoFlag);
            Log.d(TAG, packet.getDataForSms());
            SendPacketService.getInstance().sendPacket(packet, queueId);
        }
    }

    /**
     * A fence needs more than 2 coordinates to be checked. While the flag is "I", the stored fix
     * is tested with MapsUtils.isValidLocation. With a 2-point fence, or once the flag has left
     * "I", it becomes "V". Before any fix, the "0" strings are parsed as 0.0.
     */
    private void checkGeoFlag() {

        if (geoFlag.equals("I") && RenvaTroApplication.getAppGlobalData().getGeocercaDealer().getGeocercaCoords().size() > 2) { //Si la geocerca tiene menos de 3 coords, es un polígono incompleto.
            //La bandera es Inicial. Validamos la ubicación contra la geocerca.
            this.geoFlag = MapsUtils.isValidLocation(Double.valueOf(latitude), Double.valueOf(longitude), Float.valueOf(accuracy));
        } else {
            geoFlag = "V";
        }

    }

    /**
     * Numeric type codes sent in every packet: SOS 1, SOS_TIMER 6, FIRE 2; ASSISTANCE and any
     * other value give 3.
     */
    private String getAlarmId() {
        if (alarm.equals(Constants.SOS)) {
            return "1";
        } else if (alarm.equals(Constants.SOS_TIMER)) {
            return "6";
        } else if (alarm.equals(Constants.FIRE)) {
            return "2";
        } else {
            return "3";
        }
    }

    /**
     * Coordinates arrive here via Double.toString, so they are not limited to 7 decimals. Accuracy
     * is added as a float extra, and the broadcast is limited to this app's package.
     */
    private void sendAlarmToContact(String latitude, String longitude, float accuracy) {

        smsToContactSent = true;

        //Broadcast para que se envíen los SMS a los contactos.
        Intent sendContactSmsIntent = new Intent(SEND_CONTACTS_SMS_BROADCAST);
        sendContactSmsIntent.setPackage(getPackageName());
        sendContactSmsIntent.putExtra("latitude", latitude);
        sendContactSmsIntent.putExtra("longitude", longitude);
        sendContactSmsIntent.putExtra("accuracy", accuracy);
        sendContactSmsIntent.putExtra("alarm", alarm);
        AlarmBackgroundService.this.sendBroadcast(sendContactSmsIntent);

    }

    /**
     * Records into the SmartPanics folder on the root of external storage; mkdir creates only that
     * one level. The MediaRecorder calls follow the order its state machine requires: source,
     * format, encoder, output file, prepare, start.
     */
    protected void startRecordingVoiceMessage() {

        //Configurar grabación de audio y llamarla. La idea es recuperar 10 segundos de su micrófono.
        String S = Environment.getExternalStorageDirectory().toString() + "/SmartPanics/";
        File folder = new File(S);

        if (!folder.exists()) {
            folder.mkdir();
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                new Locale("en_US")).format(new Date());

        // The full path includes the IMEI and a yyyyMMdd_HHmmss stamp, so two recordings started
        // in the same second on the same device share one name.
        voiceMessagePath =
                folder + "/" +
                        ToolBox.getDeviceImei(this) + "_" +
                        timeStamp + ".mp3";

        // The announcement packet carries only this stamp-based name, without the IMEI prefix or
        // the folder.
        simpleVoiceMessagePath = timeStamp + ".mp3"; //Seteamos esta variable sin el path. Solo es el nombre del archivo.
        Log.d("VoiceRecorder", voiceMessagePath);

        mediaRecorder = new MediaRecorder();
        mediaRecorder.reset();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); //El audio se supone viene por el micro
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4); //Para AAC
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }

        mediaRecorder.setOutputFile(voiceMessagePath);

        try {

            mediaRecorder.prepare();
            mediaRecorder.start();

            startAudioTimer();

            Log.d("VoiceRecorder", "Inicio grabacion");
            String timestamp = ToolBox.getLogDateString();
            // getLogDateString must return at least 14 characters: the first 8 are logged as the
            // date and characters 8 to 13 as the time.
            new ReadWriteLog().writeOnLog("STARTED RECORDING AUDIO", timestamp.substring(0, 8), timestamp.substring(8, 14), "", "", "");

        } catch (Exception e) {
            // On a failed prepare or start, the recorder is released and a new attempt is queued
            // 10 s later; AudioHandler skips it if the alarm was cancelled meanwhile.
            mediaRecorder.release();
            audioHandler.sendEmptyMessageDelayed(1, 10 * 1000);
        }

    }

    /**
     * Posts message 1 with no delay, so the next segment starts as soon as the previous upload
     * chain has resolved.
     */
    protected void restartFromFileUpload() {
        audioHandler.sendEmptyMessage(1);
    }

    /**
     * If stop fails, the error is logged and a new recording starts at once without an upload. On
     * success, the file goes to audioQueueId, and only a response that parses as a JSONArray leads
     * to an EventPacket naming the file on queueId. The loop continues through the completion or
     * failure of either send.
     */
    protected void stopRecordingVoiceMessage() {

        try {

            mediaRecorder.stop();
            mediaRecorder.reset();

            String timestamp = ToolBox.getLogDateString();
            new ReadWriteLog().writeOnLog("STOPPED RECORDING AUDIO", timestamp.substring(0, 8), timestamp.substring(8, 14), "", "", "");

        } catch (Exception e) {
            String timestamp = ToolBox.getLogDateString();
            new ReadWriteLog().writeOnLog("ERROR RECORDING AUDIO", timestamp.substring(0, 8), timestamp.substring(8, 14), "", "", "");
            restartFromFileUpload();
            return;
        }

        Log.d("VoiceRecorder", "Fin grabacion");

        filePacketId = null;

        // The flag is refreshed here so that the announcement packet built later in the callback
        // carries the current geofence state.
        checkGeoFlag();

        FilePacket audioFilePacket = new FilePacket(new SendPacketServiceListener() {
            @Override
            public void onSendProgress(int percentage) {
            }

            @Override
            public void onSendComplete(String packetid, long queueId, String res) {

                try {

                    // Only the parse matters; a response that is not a JSON array skips the
                    // announcement and starts the next recording.
                    new JSONArray(res); //Valida que la respuesta sea un JSON

                    Packet packet = new EventPacket(new SendPacketServiceListener() {
                        @Override
                        public void onSendProgress(int percentage) {
                        }

                        @Override
                        public void onSendComplete(String packetid, long queueId, String res) {
                            restartFromFileUpload();
                        }

                        @Override
                        public void onSendFailed(String packetid, long queueId) {
                            restartFromFileUpload();
                        }

                        @Override
                        public void onSmsSend(List<String> phones, String message) {
                            Log.d(TAG, "Adding sms to queue");
                            RenvaTroApplication.getAppContext().getSmsQueue().addSms(phones, message, true);
                        }
                    }, new Date().getTime(),
                            alarm,
                            AlarmBackgroundService.this.packetid,
                            RenvaTroApplication.getAppGlobalData().getPacketSeq(),
                            code,
                            ToolBox.getDeviceImei(AlarmBackgroundService.this),
                            latitude, longitude,
                            String.valueOf(accuracy), method, Math.round(ToolBox.getBatteryLevel(AlarmBackgroundService.this)),
                            Math.round(bearing),
                            getAlarmId(),
                            simpleVoiceMessagePath, "", "", "",
                            geoFlag
                    );

                    // Kept so the id of the last announcement is available while the next segment
                    // records.
                    filePacketId = packet.getId();

                    Log.d(TAG, packet.getDataForSms());
                    SendPacketService.getInstance().sendPacket(packet, AlarmBackgroundService.this.queueId);
                    // The packet already holds the name, so clearing the field doesn't change what
                    // is sent.
                    simpleVoiceMessagePath = null; //Eliminar

                } catch (JSONException e) {
                    restartFromFileUpload();
                }

            }

            @Override
            public void onSendFailed(String packetid, long queueId) {
                restartFromFileUpload();
            }

            @Override
            public void onSmsSend(List<String> phones, String message) {
                Log.d(TAG, "Adding sms to queue");
                RenvaTroApplication.getAppContext().getSmsQueue().addSms(phones, message, true);
            }
        }, voiceMessagePath, "audio/3gpp");

        Log.d(TAG, "audio - " + audioFilePacket.getDataForSms());
        SendPacketService.getInstance().sendPacket(audioFilePacket, audioQueueId);
        Log.d("Audio", voiceMessagePath);
        // The FilePacket received the path at construction, so clearing the field doesn't affect
        // the upload.
        voiceMessagePath = null; //Eliminar

    }

    /**
     * Runs once per tick and sends to one contact per run, in list order. After the last contact,
     * the next run cancels both the task and its timer.
     */
    private class SendSMSTimerTask extends TimerTask {

        List<Contact> contacts;
        String latitud;
        String longitud;
        int index = 0;
        private Timer smsTimer;

        public SendSMSTimerTask(List<Contact> contacts, String latitud, String longitud, Timer smsTimer) {
            this.contacts = contacts;
            this.latitud = latitud;
            this.longitud = longitud;
            this.smsTimer = smsTimer;
        }

        @Override
        public void run() {

            if (index < contacts.size()) {

                try {

                    String finalAlarm;

                    // SOS_TIMER is reported as plain SOS in the SMS, and a non-empty custom button
                    // name replaces the fire or assistance label.
                    if (alarm.equals(Constants.SOS) || alarm.equals(Constants.SOS_TIMER)) {
                        finalAlarm = Constants.SOS;
                    } else if (alarm.equals(Constants.FIRE)) {
                        finalAlarm = getResources().getString(R.string.fire);

                        if (!RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre().equals("")) {
                            finalAlarm = RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre();
                        }

                    } else {
                        finalAlarm = getResources().getString(R.string.assistance);

                        if (!RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre().equals("")) {
                            finalAlarm = RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre();
                        }

                    }

                    // Each coordinate is cut to 9 characters, so "-34.6037200" becomes
                    // "-34.60372". Because the fields are overwritten, later runs reuse the cut
                    // values.
                    if (latitud.length() > 9) {
                        latitud = latitud.substring(0, 9);
                    }
                    if (longitud.length() > 9) {
                        longitud = longitud.substring(0, 9);
                    }

                    Date date = new Date();

                    // Fills the _ALARM, _APPNAME and _DATE placeholders, then appends "lat,lon".
                    // The Date getters give the year minus 1900 and a zero-based month, hence the
                    // +1900 and +1. Minutes are not zero-padded, so 9:05 prints as 9:5.
                    String sms = getResources().getString(R.string.sms_alarm_active_android)
                            .replace("_ALARM", finalAlarm)
                            .replace("_APPNAME", getResources().getString(R.string.app_name))
                            .replace("_DATE", date.getHours()
                                    +":"+date.getMinutes()+" "+date.getDate()+"/"+(date.getMonth()+1)+"/"+(date.getYear()+1900))

                            + latitud + "," + longitud;
                    // Every "+" in the number is removed before sending.
                    String phone = contacts.get(index).getNumber().replace("+", "");
                    Log.d(TAG, "Sms: " + sms + " - to: " + phone);
                    // The SMS is sent only while the app has a current view context; otherwise
                    // only the log entry below is written.
                    if (RenvaTroApplication.getAppContext().getCurrentViewContext() != null) {
                        SmsSender.sendSMS(RenvaTroApplication.getAppContext().getCurrentViewContext(), phone, sms, 1);
                    }

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

                    String timestamp = sdf.format(new Date()).toString();
                    String latitude = AlarmBackgroundService.this.latitude;
                    String longitude = AlarmBackgroundService.this.longitude;
                    String accuracy = AlarmBackgroundService.this.accuracy;
                    String method = AlarmBackgroundService.this.method;

                    new ReadWriteLog().writeOnLog("SEND SMS TO CONTACT " + contacts.get(index).getName() + " (" + phone + ")", timestamp.substring(0, 8), timestamp.substring(8, 14), "", "", "");

                } catch (Exception e) {

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

                    String timestamp = sdf.format(new Date()).toString();
                    String phone = contacts.get(index).getNumber().replace("+", "");

                    new ReadWriteLog().writeOnLog("ERROR SENDING SMS TO CONTACT " + contacts.get(index).getName() + " (" + phone + ")", timestamp.substring(0, 8), timestamp.substring(8, 14), "", "", "");

                }

                index++;

            } else {
                // The NullPointerException catch covers a task built with a null timer, in which
                // case only the task itself is cancelled.
                cancel();
                try {
                    smsTimer.cancel();
                    smsTimer.purge();
                } catch (NullPointerException ignored) {
                }
            }
        }

    }

}
