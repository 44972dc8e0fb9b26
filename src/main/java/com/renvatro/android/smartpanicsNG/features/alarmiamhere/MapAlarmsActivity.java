/*
 * Runs the full-screen alarm display while an alarm is active. It opens two send queues, one for
 * alarm event packets and one for file uploads, and starts the background alarm service if it is
 * not already running. It draws the reported position on an osmdroid map, and three receivers,
 * registered in onCreate and removed in onDestroy, carry the service's position, send status and
 * SMS backup broadcasts into the screen. Photos, gallery images, voice notes and videos all take
 * one path: write a local file, upload it on the file queue, on success queue an event packet
 * naming the file on the alarm queue, then restore the buttons through restartFromFileUpload. The
 * shared canCancelAlarm flag is false during a recording or upload, and while false it blocks the
 * cancel long-press and the camera, gallery and voice buttons.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Contact;
import com.renvatro.android.smartpanicsNG.domain.TimerAlarmConfiguration;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.gallery.GalleryActivity;
import com.renvatro.android.smartpanicsNG.features.common.utils.AlarmUtils;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.videorecord.VideoRecordFragment;
import com.renvatro.android.smartpanicsNG.features.view.DialogListener;
import com.renvatro.android.smartpanicsNG.features.view.PinDialog;
import com.renvatro.android.smartpanicsNG.features.view.WriteMessageDialog;
import com.renvatro.android.smartpanicsNG.location.MapsUtils;
import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.EventPacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.FilePacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostFileSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostPacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.service.impl.AlarmBackgroundService;
import com.renvatro.android.smartpanicsNG.service.impl.OnMyWayService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.modulespref.ModulesSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.AccuracyCircleOverlay;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.EsriTileSource;
import com.renvatro.android.smartpanicsNG.utils.ImageResizer;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Implements the application's alarm-activity callback (onForceStopRequested) and the video
 * fragment's listener. onCreate registers this instance as the current alarm activity and
 * onDestroy clears it again.
 */
public class MapAlarmsActivity extends RenvaTroActivity implements RenvaTroApplication.AlarmActivityInterface, VideoRecordFragment.OnVideoFragmentListener {

    /**
     * Actions delivered to alarmServiceUpdateReceiver. Any received action enables the finish
     * button; OK and ERROR also switch the status icon, the two labels and the finish button text.
     */
    public static final String ALARM_SENT_OK_BROADCAST = "com.smartpanics.android.conecta2.ALARM_SENT_OK_BROADCAST";
    public static final String ALARM_SENT_ERROR_BROADCAST = "com.smartpanics.android.conecta2.ALARM_SENT_ERROR_BROADCAST";
    public static final String ALARM_SENT_FINISH_BROADCAST = "com.smartpanics.android.conecta2.ALARM_SENT_FINISH_BROADCAST";

    static final String TAG = "MapAlarmsActivity";

    /**
     * Extra keys read from the launch intent in onCreate. KEY_MODE decides what finishMapAlarms
     * does: MODE_DELAYED relaunches the splash screen, any other mode only finishes.
     */
    public static final String KEY_CODE = "code";
    public static final String KEY_CANCEL_CODE = "cancelCode";
    public static final String KEY_ALARM = "alarm";
    public static final String KEY_FROM_SERVICE = "fromService";
    public static final String KEY_MODE = "mode";
    public static final String MODE_FIRED = "alarm_fired";
    public static final String MODE_DELAYED = "alarm_delayed";

    /**
     * Position broadcast and its extras. The same key strings are reused as saved-state keys, so a
     * recreated screen starts at the last known position instead of the 0 defaults.
     */
    public static final String POSITION_UPDATE_BROADCAST = "com.smartpanics.android.conecta2.POSITION_UPDATE_BROADCAST";
    public static final String POSITION_LATITUDE = "POSITION_LATITUDE";
    public static final String POSITION_LONGITUDE = "POSITION_LONGITUDE";
    public static final String POSITION_ACCURACY = "POSITION_ACCURACY";
    public static final String POSITION_BEARING = "POSITION_BEARING";
    public static final String POSITION_METHOD = "POSITION_METHOD";

    /**
     * Request codes matched in onActivityResult; the SMS continuation uses the literal 9001 there
     * instead of a constant.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int GALLERY_REQUEST = 1889;
    private static final int GALLERY_KITKAT_REQUEST = 1890;
    private static final int VIDEO_REQUEST = 1891;

    /**
     * Saved-state keys. CANCEL_ENABLED stores the finish button's enabled state, which onCreate
     * restores into cancelEnabled so the button and status icon survive recreation.
     */
    private final String PHOTO_PATH = "PHOTO_PATH";
    private final String SIMPLE_PHOTO_PATH = "SIMPLE_PHOTO_PATH";
    private final String VIDEO_PATH = "VIDEO_PATH";
    private final String SIMPLE_VIDEO_PATH = "SIMPLE_VIDEO_PATH";
    private final String CANCEL_ENABLED = "FIRST_ALARM_SENT";
    private final String PACKET_ID = "PACKET_ID";

    /**
     * Applied once by the first centerMap call; afterwards it is overwritten with the map's
     * current zoom whenever the tile source is toggled, so the switch keeps the view level.
     */
    private double currentMapZoom = 28;
    private boolean isFirstLocation = true;

    private LinearLayout progressStatusLayout;
    private TextView sendingImage;
    private ProgressBar progress;

    private MediaPlayer player;

    /**
     * Position is kept as text because it arrives as string extras and is sent in packets as text;
     * centerMap and checkGeoFlag parse it, so each value must stay numeric. centerMap may rewrite
     * accuracy to 5000.
     */
    private String latitude = "0", longitude = "0", accuracy = "0", method = "OFF";
    private float bearing = 0;
    /**
     * Last local media file: either the camera or gallery target from createImageFile or the video
     * from startVideoRecording. sendImage resizes whichever one it holds at that moment.
     */
    private File file;
    /**
     * The absolute paths feed the uploads; the simple forms are the timestamp names put into the
     * event packet after an upload completes.
     */
    private String photoPath, simplePhotoPath;
    private String videoPath, simpleVideoPath;
    /**
     * queueId carries alarm event packets and photoQueueId carries file uploads. Each capture is
     * uploaded on photoQueueId first and only then posts its event on queueId.
     */
    long queueId, photoQueueId;
    /**
     * filePacketId holds the id of the event packet queued after an upload, for the cancel-photo
     * button; every upload path sets it to null at the start and restartFromFileUpload nulls it at
     * the end.
     */
    private String alarm, code, cancelCode, filePacketId;
    /**
     * Alarm packet id: taken from the application on a fresh start, with the packet sequence reset
     * to 0, or restored from saved state. It goes to the background service and into every event
     * packet.
     */
    private int packetid;
    private boolean vistaMapaSatelite = false;
    private boolean autoVideo = false;

    private BroadcastReceiver finishReceiver, alarmServiceUpdateReceiver, sendSmsReceiver;
    private MapView oMapView;
    private IMapController mapController;

    private ImageView iconMap;

    private RelativeLayout viewMapContent;
    private RelativeLayout viewBackgroundApp;

    private AppCompatButton mBtnFinish;
    private AppCompatButton mBtnRecordVideo;
    private VideoRecordFragment mVideoRecordFragment;
    private FrameLayout videoPreviewLayout;

    AppCompatButton buttonGallery, buttonCamara;
    private String launchMode;
    private String smsMessage;
    private String smsAlarm;
    /**
     * Countdown of SMS backup contacts still to send. sendSmsToContacts reloads it from the
     * contact list when it is below 1 and always sends the contact at index contactsToSend - 1.
     */
    private int contactsToSend = 0;
    /**
     * False while a voice note records or a file uploads. restartFromFileUpload sets it back to
     * true, and so does any broadcast handled by alarmServiceUpdateReceiver.
     */
    private boolean canCancelAlarm = true;
    /**
     * Set once the alarm is cancelled or force-stopped, so onDestroy does not log the close as an
     * application termination during an alarm.
     */
    private boolean canceled = false;
    private boolean cancelEnabled = false;
    /**
     * Set just before cancelAlarm so onVideoRecordComplete, triggered by stopping the video there,
     * does not start an upload while the screen is closing.
     */
    private boolean mIsBtnFinishPressed = false;
    private String geoFlag = "I";
    /**
     * Cleared after the out-of-coverage dialog is shown, so the dialog appears at most once per
     * screen instance.
     */
    private boolean showOutOfCoverageArea = true;
    /**
     * Set on the first SMS broadcast that starts contact backup, so later broadcasts do not
     * restart it.
     */
    private boolean smsToContactSent = false;

    private TextView noAlarmSendLabel;
    private TextView labelNoConnection;
    private ImageView packetStatusImage;
    private boolean fromService = false;
    private AlarmBackgroundService alarmBackgroundService;
    /**
     * True between onServiceConnected and onServiceDisconnected; alarmBackgroundService is only
     * set while bound.
     */
    private boolean mBound = false;

    /**
     * Called through the application's alarm-activity interface. canceled is set first so
     * onDestroy treats the close as intended, then the service is stopped and the screen finished.
     */
    @Override
    public void onForceStopRequested() {
        canceled = true;
        RenvaTroApplication.getAppContext().stopAlarmBackgroundService();
        finishMapAlarms();
    }

    /**
     * Binding callback: takes the AlarmBackgroundService from its LocalBinder and tracks the
     * connection in mBound.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            AlarmBackgroundService.LocalBinder binder = (AlarmBackgroundService.LocalBinder) service;
            alarmBackgroundService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    /**
     * Saves the finish-button state, packet id, media paths and position. Each media pair is saved
     * only when both its path and simple name are set, so a restore never gets half a pair.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean(CANCEL_ENABLED, mBtnFinish.isEnabled());
        savedInstanceState.putInt(PACKET_ID, packetid);
        if (simplePhotoPath != null && photoPath != null) {
            savedInstanceState.putString(PHOTO_PATH, photoPath);
            savedInstanceState.putString(SIMPLE_PHOTO_PATH, simplePhotoPath);
        }
        if (simpleVideoPath != null && videoPath != null) {
            savedInstanceState.putString(VIDEO_PATH, videoPath);
            savedInstanceState.putString(SIMPLE_VIDEO_PATH, simpleVideoPath);
        }
        savedInstanceState.putString(POSITION_LATITUDE, latitude);
        savedInstanceState.putString(POSITION_LONGITUDE, longitude);
        savedInstanceState.putString(POSITION_ACCURACY, accuracy);
        savedInstanceState.putFloat(POSITION_BEARING, bearing);
        savedInstanceState.putString(POSITION_METHOD, method);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        // Reapplies the stored language before any layout is inflated, and registers this screen
        // so the application can reach it through onForceStopRequested.
        RenvaTroApplication.getAppContext().setLanguage(RenvaTroApplication.getAppContext().getLanguage());
        RenvaTroApplication.getAppContext().setCurrentAlarmActivity(this);

        // On recreation, restores media paths, packet id, finish-button state and position. If
        // both a photo and a video were saved, file ends up pointing at the video because it is
        // restored second.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(PHOTO_PATH)) {
                photoPath = savedInstanceState.getString(PHOTO_PATH);
                if (savedInstanceState.containsKey(SIMPLE_PHOTO_PATH)) {
                    simplePhotoPath = savedInstanceState.getString(SIMPLE_PHOTO_PATH);
                    try {
                        file = new File(photoPath);
                    } catch (Exception e) {
                        photoPath = null;
                        simplePhotoPath = null;
                    }
                }
            }
            if (savedInstanceState.containsKey(VIDEO_PATH)) {
                videoPath = savedInstanceState.getString(VIDEO_PATH);
                if (savedInstanceState.containsKey(SIMPLE_VIDEO_PATH)) {
                    simpleVideoPath = savedInstanceState.getString(SIMPLE_VIDEO_PATH);
                    try {
                        file = new File(videoPath);
                    } catch (Exception e) {
                        videoPath = null;
                        simpleVideoPath = null;
                    }
                }
            }
            // A saved packet id keeps the same alarm; without one a new id is taken and the packet
            // sequence restarts at 0, the same as the fresh-start branch below.
            if (savedInstanceState.containsKey(PACKET_ID)) {
                packetid = savedInstanceState.getInt(PACKET_ID);
            } else {
                packetid = RenvaTroApplication.getAppContext().getPacketid();
                RenvaTroApplication.getAppGlobalData().setPacketSeq(0);
            }
            if (savedInstanceState.containsKey(CANCEL_ENABLED)) {
                cancelEnabled = savedInstanceState.getBoolean(CANCEL_ENABLED);
            }
            if (savedInstanceState.containsKey(POSITION_LATITUDE)) {
                this.latitude = savedInstanceState.getString(POSITION_LATITUDE);
            }
            if (savedInstanceState.containsKey(POSITION_LONGITUDE)) {
                this.longitude = savedInstanceState.getString(POSITION_LONGITUDE);
            }
            if (savedInstanceState.containsKey(POSITION_ACCURACY)) {
                this.accuracy = savedInstanceState.getString(POSITION_ACCURACY);
            }
            if (savedInstanceState.containsKey(POSITION_BEARING)) {
                this.bearing = savedInstanceState.getFloat(POSITION_BEARING);
            }
            if (savedInstanceState.containsKey(POSITION_METHOD)) {
                this.method = savedInstanceState.getString(POSITION_METHOD);
            }
        } else {
            this.packetid = RenvaTroApplication.getAppContext().getPacketid();
            RenvaTroApplication.getAppGlobalData().setPacketSeq(0);
        }

        // Without a server address the screen closes before any receiver, layout or queue is
        // created.
        if (RenvaTroApplication.getAppServerData().getIp() == null) {
            finishMapAlarms();
            return;
        }

        setReceivers();

        // Square displays get the map_bbq layout and all others the map layout; findAndInitViews
        // looks up the same view ids in either one.
        if (ToolBox.isSquareScreen(getWindowManager().getDefaultDisplay().getHeight(), getWindowManager().getDefaultDisplay().getWidth())) {
            setContentView(R.layout.map_bbq);
        } else {
            setContentView(R.layout.map);
        }

        // Reads the alarm type, both codes and the service-origin flag from the extras; launchMode
        // stays MODE_FIRED unless KEY_MODE is present.
        if (getIntent() != null) {
            code = (String) getIntent().getExtras().get(KEY_CODE);
            cancelCode = (String) getIntent().getExtras().get(KEY_CANCEL_CODE);
            alarm = (String) getIntent().getExtras().get(KEY_ALARM);
            fromService = getIntent().getBooleanExtra(KEY_FROM_SERVICE, false);
            launchMode = MODE_FIRED;
            if (getIntent().getExtras().containsKey(KEY_MODE)) {
                launchMode = getIntent().getExtras().getString(KEY_MODE);
            }
        }

        // A timer alarm reuses the queue OnMyWayService created, when it has run. Every other
        // alarm, and one sent at once with no time, opens its own queue for the alarm handler.
        if (alarm.equals(Constants.SOS_TIMER) && OnMyWayService.queueId != 0) {
            queueId = OnMyWayService.queueId;
        } else {
            queueId = SendPacketService.getInstance().createQueue(new JsonPostPacketSender("/handler/SmartPanicsAlarmHandler" + Util.getTimeStampParam(true)));
        }

        // The upload folder path is URL-encoded, so its backslash becomes %5C, which is also the
        // literal fallback used if UTF-8 is unavailable. File uploads then use the configured user
        // token passed to JsonPostFileSender.
        String file_path = "";
        try {
            file_path = URLEncoder.encode("sharedimages\\postimages", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            file_path = "sharedimages%5Cpostimages";
        }
        String url = "/rest/upload/new?Oauth_Token=YOUR_OAUTH_TOKEN&search=renvatroMiscFile" + "&path=" + file_path + Util.getTimeStampParam(false);
        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        photoQueueId = SendPacketService.getInstance().createQueue(new JsonPostFileSender(url, token));

        setBackgroundImage();

        // The timer-alarm sound plays only on a fresh start, so rotation does not replay it. The
        // configured sound name is lower-cased and looked up as a raw resource; the no_sound
        // string disables it, and any failure is printed and ignored.
        if (savedInstanceState == null) {
            if (this.alarm.equals(Constants.SOS_TIMER)) {
                String no_sound = getResources().getString(R.string.no_sound);
                TimerAlarmConfiguration timerAlarmConfig = RenvaTroApplication.getAppGlobalData().getTimerAlarmConfiguration();
                if (timerAlarmConfig != null && timerAlarmConfig.getSound() != null && !no_sound.equals(timerAlarmConfig.getSound())) {
                    try {
                        player = MediaPlayer.create(this, this.getResources().getIdentifier(timerAlarmConfig.getSound().toLowerCase(), "raw", this.getPackageName()));
                        player.setLooping(false);
                        player.setVolume(10, 10);
                        player.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Picks the alarm icon. A non-empty custom fire-button name swaps the fire icon for the
        // generic alert icon; other alarm types keep the icon from the layout.
        ImageView img = (ImageView) findViewById(R.id.iconAlarm);
        if (this.alarm.equals(Constants.FIRE)) {
            if (RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre() != null && !RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre().equals("")) {
                img.setImageDrawable(getResources().getDrawable(R.drawable.alert));
            } else {
                img.setImageDrawable(getResources().getDrawable(R.drawable.fire));
            }
        } else if (this.alarm.equals(Constants.ASSISTANCE)) {
            img.setImageDrawable(getResources().getDrawable(R.drawable.assistance));
        } else if (this.alarm.equals(Constants.SOS) || this.alarm.equals(Constants.SOS_TIMER)) {
            img.setImageDrawable(getResources().getDrawable(R.drawable.sos));
        }

        // Only warns: the alarm continues with power saving on, and checkIfPowerSaveMode reports
        // false below Lollipop.
        if (this.checkIfPowerSaveMode()) {
            ReadWriteLog rw = new ReadWriteLog();
            rw.writeOnLog("PowerSaving is On: ");
            Toast.makeText(this, "Desactive el modo de ahorro de energía", Toast.LENGTH_LONG).show();
        }

        // The status icon follows the finish button's enabled state, which findAndInitViews set
        // from cancelEnabled; enabled means the service had already reported before recreation.
        findAndInitViews();
        if (!mBtnFinish.isEnabled()) {
            packetStatusImage.setImageResource(R.drawable.icon_check_off);
        } else {
            packetStatusImage.setImageResource(R.drawable.icon_check_on);
        }

        // Starts the background service with this alarm's codes, queueId and packetid only if it
        // is not already running, so a recreated screen reuses the running service.
        if (!RenvaTroApplication.getAppContext().checkServiceRunning(AlarmBackgroundService.class)) {
            RenvaTroApplication.getAppContext().startAlarmBackgroundService(alarm, code, cancelCode, queueId, packetid);
        }

    }

    /**
     * Unregisters this screen from the application and logs an abnormal end unless cancelAlarm or
     * onForceStopRequested set canceled. It then removes the three receivers and cancels both
     * recording timers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        RenvaTroApplication.getAppContext().setCurrentAlarmActivity(null);

        if (!canceled) {

            String date = ToolBox.getLogDateString();

            ReadWriteLog rwl = new ReadWriteLog();
            // The log date string is split into its first 8 characters and the next 6, the same
            // day and time columns used by every log call in this screen.
            rwl.writeOnLog("APPLICATION TERMINATED DURING ALARM", date.substring(0, 8), date.substring(8, 14), "", "", "");
        }
        try {
            unregisterReceiver(alarmServiceUpdateReceiver);
            unregisterReceiver(sendSmsReceiver);
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (timerRecordingTime != null) {
            timerRecordingTime.cancel();
        }
        if (timerDelayStopRecording != null) {
            timerDelayStopRecording.cancel();
        }

        if (loading != null) {
            loading.dismiss();
            loading = null;
        }

    }

    /**
     * Creates the three receivers and registers each as not exported, so broadcasts from other
     * apps do not reach them. alarmServiceUpdateReceiver handles position and send status,
     * sendSmsReceiver starts SMS backup and finishReceiver closes the screen on the service-cancel
     * action.
     */
    private void setReceivers() {
        alarmServiceUpdateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // A position update replaces the stored position and redraws the map before
                    // the common handling below.
                    if (intent.getAction().equals(POSITION_UPDATE_BROADCAST)) {
                        latitude = intent.getStringExtra(POSITION_LATITUDE);
                        longitude = intent.getStringExtra(POSITION_LONGITUDE);
                        accuracy = intent.getStringExtra(POSITION_ACCURACY);
                        method = intent.getStringExtra(POSITION_METHOD);
                        bearing = intent.getFloatExtra(POSITION_BEARING, 0);
                        centerMap();
                    }
                    // Runs for each of the three actions: the finish button is enabled and
                    // cancelling allowed, even if an upload had set canCancelAlarm to false.
                    mBtnFinish.setEnabled(true);
                    canCancelAlarm = true;
                    // OK hides the not-sent and no-connection labels and shows the cancel text;
                    // ERROR shows both labels and offers finishing without sending.
                    if (intent.getAction().equals(ALARM_SENT_OK_BROADCAST)) {
                        noAlarmSendLabel.setVisibility(View.GONE);
                        packetStatusImage.setImageResource(R.drawable.icon_check_on);
                        mBtnFinish.setText(R.string.cancel_alarm);
                        labelNoConnection.setVisibility(View.GONE);
                    }
                    if (intent.getAction().equals(ALARM_SENT_ERROR_BROADCAST)) {
                        noAlarmSendLabel.setVisibility(View.VISIBLE);
                        mBtnFinish.setText(R.string.finish_without_send);
                        labelNoConnection.setVisibility(View.VISIBLE);
                        packetStatusImage.setImageResource(R.drawable.icon_check_off);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        // Runs the geofence check on the broadcast's position. If SMS backup is enabled (value 1),
        // no backup has started and no contacts are pending, it builds the message text and sends
        // to the first contact; later contacts go out one per request-code-9001 result.
        sendSmsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                smsAlarm = intent.getStringExtra("alarm");
                String sLat, sLong;
                float sAccuracy;
                sLat = intent.getStringExtra("latitude");
                sLong = intent.getStringExtra("longitude");
                sAccuracy = intent.getFloatExtra("accuracy", 0);
                checkGeoFlag(Double.valueOf(sLat), Double.valueOf(sLong), sAccuracy);
                if (contactsToSend < 1) {
                    if (RenvaTroApplication.getAppContext().isSMSBackupEnabled() == 1 && smsToContactSent == false) {
                        smsMessage = AlarmUtils.createAlarm(sLat, sLong, smsAlarm, context);
                        smsToContactSent = true;
                        sendSmsToContacts(smsAlarm);
                    }
                }
            }
        };

        // Calls finish() directly rather than finishMapAlarms, so neither the splash relaunch nor
        // the background-module reset runs on this path.
        finishReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(POSITION_UPDATE_BROADCAST);
        filter.addAction(ALARM_SENT_OK_BROADCAST);
        filter.addAction(ALARM_SENT_ERROR_BROADCAST);
        ContextCompat.registerReceiver(this, alarmServiceUpdateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter sendSmsFilter = new IntentFilter();
        sendSmsFilter.addAction("com.smartpanics.android.conecta2.service.impl.SendSmsContacts");
        ContextCompat.registerReceiver(this, sendSmsReceiver, sendSmsFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter finishFilter = new IntentFilter();
        finishFilter.addAction("com.smartpanics.android.conecta2.service.impl.CancelAlarmBackgroundService");
        ContextCompat.registerReceiver(this, finishReceiver, finishFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * isPowerSaveMode exists from Lollipop on; older versions are reported as not saving power.
     */
    private boolean checkIfPowerSaveMode() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return pm.isPowerSaveMode();
        } else {
            return false;
        }
    }

    /**
     * Sends to one contact per call, walking the list from its end. With 3 contacts the first call
     * sets contactsToSend to 3 and queues index 2, leaving 2; the next calls queue index 1 then 0
     * and leave 0, after which onActivityResult stops calling.
     */
    private void sendSmsToContacts(String alarm) {
        if (contactsToSend < 1) {
            contactsToSend = AlarmUtils.getContacts(alarm).size();
        }
        if (contactsToSend > 0) {
            Contact current = AlarmUtils.getContacts(alarm).get(contactsToSend - 1);
            // The plus sign is stripped from the number before queueing. The decrement sits in
            // finally, so a contact whose send throws is still passed over and the loop keeps
            // moving.
            String destNumber = current.getNumber().replace("+", "");
            try {
                RenvaTroApplication.getAppContext().getSmsQueue().addSms(smsMessage, destNumber, true);
                String log = "SEND SMS TO CONTACT " + current.getName() + " (" + destNumber + ")";
                // The pattern yyyyMMddHHmmss yields 14 characters: characters 0 to 7 form the day
                // column and 8 to 13 the time column of the log line.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                String date = formatter.format(new Date()).toString();
                ReadWriteLog rwl = new ReadWriteLog();
                rwl.writeOnLog(log, date.substring(0, 8), date.substring(8, 14), "", "", "");
            } catch (Exception e) {
                String log = "ERROR SENDING SMS TO CONTACT " + current.getName() + " (" + destNumber + ")";
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                String date = formatter.format(new Date()).toString();
                ReadWriteLog rwl = new ReadWriteLog();
                rwl.writeOnLog(log, date.substring(0, 8), date.substring(8, 14), "", "", "");
            } finally {
                --contactsToSend;
            }
        }
    }

    /**
     * Redraws from scratch: clears every overlay, adds one pin at the stored position and an
     * accuracy circle, then recenters. Zoom is reset to 15 on every call; only the first call
     * replaces it with currentMapZoom.
     */
    private void centerMap() {
        GeoPoint startPoint = new GeoPoint(Double.parseDouble(this.latitude), Double.parseDouble(this.longitude));
        this.oMapView.getOverlays().clear();
        ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
        OverlayItem vehiclePointer = new OverlayItem("", "", startPoint);
        vehiclePointer.setMarker(ContextCompat.getDrawable(this, R.drawable.map_pin));
        items.add(vehiclePointer);
        // A single tap on the pin is consumed (true) and a long press passed on (false); neither
        // opens anything.
        ItemizedIconOverlay<OverlayItem> currentLocationOverlay = new ItemizedIconOverlay<OverlayItem>(items,
                new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {

                    public boolean onItemLongPress(final int index, final OverlayItem item) {
                        return false;
                    }

                    public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
                        return true;
                    }
                }, getApplicationContext());
        this.oMapView.getOverlays().add(currentLocationOverlay);

        // Caps the circle radius at 5000 and writes the cap back, so later packets also report
        // 5000; for example accuracy 7200 becomes 5000 while 350 stays 350.
        if (Float.parseFloat(this.accuracy) > 5000) {
            this.accuracy = "5000";
        }

        AccuracyCircleOverlay accuracyCircleOverlay = new AccuracyCircleOverlay(this, startPoint, Float.parseFloat(this.accuracy));
        this.oMapView.getOverlays().add(accuracyCircleOverlay);
        IMapController mapController = oMapView.getController();
        mapController.setZoom(15);
        mapController.setCenter(startPoint);
        if (isFirstLocation) {
            mapController.setZoom(currentMapZoom);
            isFirstLocation = false;
        }
    }

    /**
     * Rechecks permissions and configuration on each resume. checkFeatures sets autoVideo for
     * auto-video SOS alarms, which restarts recording here; onPause clears autoVideo, so only
     * checkFeatures can turn it back on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        RenvaTroApplication.getAppContext().setLanguage(RenvaTroApplication.getAppContext().getLanguage());
        checkFeatures();
        if (autoVideo) {
            startVideoRecording();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        autoVideo = false;
    }

    /**
     * Hides the background cover view and shows the map. It is reached by a long press on the
     * cover, through the PIN dialog when a PIN is set.
     */
    public void onSetMapOnTop() {
        viewBackgroundApp.setVisibility(View.GONE);
        viewMapContent.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up and wires every control. checkFeatures must run after the camera, gallery, video
     * and voice buttons are assigned, and centerMap runs last, once oMapView exists.
     */
    @Override
    protected void findAndInitViews() {

        noAlarmSendLabel = (TextView) findViewById(R.id.noAlarmSendLabel);
        viewBackgroundApp = (RelativeLayout) findViewById(R.id.viewBackgroundApp);

        viewBackgroundApp.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With a PIN set, the map is revealed only after BackgroundPinDialog reports
                // finished; without one it is revealed at once. Returning false leaves the long
                // press unconsumed.
                if (RenvaTroApplication.getAppGlobalData().getPin() != null && !RenvaTroApplication.getAppGlobalData().getPin().equals("")) {
                    BackgroundPinDialog backgroundPinDialog = new BackgroundPinDialog(MapAlarmsActivity.this, new DialogListener() {
                        @Override
                        public void onFinished(Object result) {
                            onSetMapOnTop();
                        }
                    });
                    backgroundPinDialog.show();
                } else {
                    onSetMapOnTop();
                }
                return false;
            }
        });

        labelNoConnection = (TextView) findViewById(R.id.label_no_connection);
        viewMapContent = (RelativeLayout) findViewById(R.id.viewMapContent);

        videoPreviewLayout = (FrameLayout) findViewById(R.id.video_preview);

        // Evaluated as (background setting on and SOS) or (timer configuration background on and
        // SOS_TIMER); every other alarm type shows the map directly.
        if (RenvaTroApplication.getAppGlobalData().getBackground() == 1 && this.alarm.equals(Constants.SOS) || (RenvaTroApplication.getAppGlobalData().getTimerAlarmConfiguration() != null && RenvaTroApplication.getAppGlobalData().getTimerAlarmConfiguration().getBackground() == 1 && this.alarm.equals(Constants.SOS_TIMER))) {
            viewBackgroundApp.setVisibility(View.VISIBLE);
        } else {
            viewBackgroundApp.setVisibility(View.GONE);
        }
        RelativeLayout mapView = (RelativeLayout) findViewById(R.id.viewMap);
        mapView.setBackgroundColor(getMapBorderColor(this.alarm));
        mapView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_enter));
        oMapView = (MapView) findViewById(R.id.fra_mov_mapview);
        oMapView.setZoomRounding(true);
        oMapView.setMultiTouchControls(true);
        oMapView.getController().setZoom(20);

        iconMap = (ImageView) findViewById(R.id.iconMap);
        iconMap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reads the zoom before switching tile sources and reapplies it, so toggling
                // between the EsriTileSource satellite tiles and the default tiles keeps the same
                // zoom.
                currentMapZoom = oMapView.getZoomLevelDouble();
                if (vistaMapaSatelite == false) {
                    vistaMapaSatelite = true;
                    oMapView.setTileSource(new EsriTileSource());
                    oMapView.getController().setZoom(currentMapZoom);
                    iconMap.setImageResource(R.drawable.btn_map_calle);
                } else {
                    vistaMapaSatelite = false;
                    oMapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
                    oMapView.getController().setZoom(currentMapZoom);
                    iconMap.setImageResource(R.drawable.btn_map_satelite);
                }
            }
        });

        mBtnFinish = (AppCompatButton) findViewById(R.id.buttonCancel);
        // Disabled unless restored as enabled; the first service broadcast enables it.
        mBtnFinish.setEnabled(cancelEnabled);

        // Cancelling needs a long press and works only while no recording or upload is in
        // progress; otherwise a toast says the alarm can't be cancelled.
        mBtnFinish.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (canCancelAlarm) {
                    mIsBtnFinishPressed = true;
                    cancelAlarm();
                } else {
                    Toast.makeText(MapAlarmsActivity.this, getResources().getString(R.string.cant_cancel_alarm), Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });

        buttonCamara = (AppCompatButton) findViewById(R.id.buttonCamara);
        buttonCamara.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Ignored while a recording or upload is running. The camera is launched only if
                // some activity handles image capture; with none, the tap does nothing.
                if (canCancelAlarm) {

                    String date = ToolBox.getLogDateString();

                    ReadWriteLog rwl = new ReadWriteLog();
                    rwl.writeOnLog(alarm, date.substring(0, 8), date.substring(8, 14), "CLICK TAKE PICTURE", code, "");

                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    final List<ResolveInfo> intentList = MapAlarmsActivity.this.getPackageManager()
                            .queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);

                    if (intentList != null && intentList.size() > 0) {

                        createImageFile();

                        if (file != null) {

                            // From API 23 the file is shared through the app's FileProvider
                            // authority, earlier versions pass a plain file URI. EXTRA_OUTPUT
                            // makes the camera write into file, which sendImage later reads.
                            Uri videoUri;
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                videoUri = FileProvider.getUriForFile(MapAlarmsActivity.this, "com.smartpanics.android.conecta2.provider", file);
                            } else {
                                videoUri = Uri.fromFile(file);
                            }

                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
                            startActivityForResult(cameraIntent, CAMERA_REQUEST);
                        } else {
                            Toast.makeText(MapAlarmsActivity.this, getResources().getString(R.string.cant_send_image), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        mBtnRecordVideo = (AppCompatButton) findViewById(R.id.buttonVideo);
        attachBtnRecordVideoEvent();

        buttonGallery = (AppCompatButton) findViewById(R.id.buttonGallery);
        buttonGallery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // GalleryActivity returns the chosen image path in the PATH extra, handled in
                // onActivityResult.
                if (canCancelAlarm) {
                    startActivityForResult(new Intent(MapAlarmsActivity.this, GalleryActivity.class), GALLERY_REQUEST);
                }
            }
        });

        packetStatusImage = (ImageView) findViewById(R.id.packetStatusImage);
        final AppCompatButton buttonLlamada = (AppCompatButton) findViewById(R.id.buttonLlamada);
        buttonLlamada.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The call is placed only when CALL_PHONE is granted; the button is also hidden
                // below when it isn't.
                try {
                    Intent i = new Intent(Intent.ACTION_CALL);
                    i.setData(Uri.parse("tel:" + RenvaTroApplication.getAppConfigData().getCallTel()));

                    if (ActivityCompat.checkSelfPermission(MapAlarmsActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    Log.e("Calling a Phone Number", "Call failed", ex);
                }
            }
        });

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            buttonLlamada.setVisibility(View.GONE);
        }

        final AppCompatButton buttonWriteMessage = (AppCompatButton) findViewById(R.id.buttonWriteMessage);
        buttonWriteMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the typed text as an event packet on the alarm queue with the current
                // position and geofence flag. The text fills the message slot and the voice, photo
                // and video slots stay empty.
                WriteMessageDialog writeMessageDialog = new WriteMessageDialog(MapAlarmsActivity.this, new DialogListener() {
                    @Override
                    public void onFinished(Object result) {
                        String message = (String) result;
                        Packet eventPacket = new EventPacket(new SendPacketServiceListener() {
                            @Override
                            public void onSendProgress(int progress) {
                            }

                            @Override
                            public void onSmsSend(List<String> contacts, String alarmName) {
                                Log.d(TAG, "Adding sms to queue");
                                RenvaTroApplication.getAppContext().getSmsQueue().addSms(contacts, alarmName, true);
                            }

                            @Override
                            public void onSendFailed(String id, long failQueueId) {
                                Toast.makeText(MapAlarmsActivity.this, getResources().getString(R.string.sent_message_error), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onSendComplete(String id, long completeQueueId, String response) {
                                Toast.makeText(MapAlarmsActivity.this, getResources().getString(R.string.message_sent), Toast.LENGTH_LONG).show();
                            }

                        }, new Date().getTime(), alarm, packetid, RenvaTroApplication.getAppGlobalData().getPacketSeq(), code, ToolBox.getDeviceImei(MapAlarmsActivity.this),
                                latitude, longitude, String.valueOf(accuracy), method, Math.round(ToolBox.getBatteryLevel(MapAlarmsActivity.this)), Math.round(bearing), getAlarmId(), "", "", message, "", geoFlag);

                        Log.d(TAG, eventPacket.getDataForSms());
                        SendPacketService.getInstance().sendPacket(eventPacket, queueId);
                    }
                }, alarm);
                writeMessageDialog.show();
            }
        });

        final AppCompatButton buttonSendMessage = (AppCompatButton) findViewById(R.id.buttonMensaje);
        buttonSendMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens a mail app addressed to the configured email; a toast covers devices with
                // no app for ACTION_SEND.
                Intent intent = new Intent(Intent.ACTION_SEND);
                String sendTo = RenvaTroApplication.getAppConfigData().getEmail();
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{sendTo});
                intent.setType("text/html");

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MapAlarmsActivity.this, R.string.no_email_app, Toast.LENGTH_SHORT).show();
                }
            }
        });

        AppCompatButton cancelPhotoButton = (AppCompatButton) findViewById(R.id.cancelPhotoButton);
        cancelPhotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Logs the cancel, withdraws every pending upload on the file queue and, if an
                // event packet is recorded in filePacketId, that packet too, then restores the
                // buttons.
                String date = ToolBox.getLogDateString();

                ReadWriteLog rwl = new ReadWriteLog();
                rwl.writeOnLog(alarm, date.substring(0, 8), date.substring(8, 14), "FILE CANCELLED ", code, "");

                SendPacketService.getInstance().cancelAllPackets(photoQueueId);
                if (filePacketId != null) {
                    SendPacketService.getInstance().cancelPacket(filePacketId, queueId);
                }
                restartFromFileUpload();
            }
        });

        sendingImage = (TextView) findViewById(R.id.sendingImage);
        progress = (ProgressBar) findViewById(R.id.progressBar);
        progressStatusLayout = (LinearLayout) findViewById(R.id.progressStatus);

        buttonVoiceMessage = (AppCompatButton) findViewById(R.id.buttonVoiceMessage);
        // Press-and-hold recorder: ACTION_DOWN starts recording and the timer, and a release,
        // cancel or outside touch ends it. A disabled button consumes touches, so nothing starts
        // while an upload is running.
        buttonVoiceMessage.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {

                if (!buttonVoiceMessage.isEnabled()) {
                    return true;
                }

                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                final int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // While canCancelAlarm is false the press is consumed without recording.
                        if (!canCancelAlarm) {
                            return true;
                        }
                        vibrator.vibrate(200);

                        view.setPressed(true);

                        // Resets the counter and shows 0:00 before the first timer tick.
                        MapAlarmsActivity.this.recordingTime = 0;
                        MapAlarmsActivity.this.showRecordingTime();

                        layoutRecording.setVisibility(View.VISIBLE);
                        startRecordingVoiceMessage();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_UP:
                        // Returning false after release lets the button run its default handling
                        // of the up event.
                        userFinishedRecording();
                        return false;
                }
                return true;
            }
        });

        checkFeatures();

        layoutRecording = (LinearLayout) findViewById(R.id.layoutRecording);
        textRecording = (TextView) findViewById(R.id.textRecording);

        // Both handlers are created here on the main thread, so the Timer threads post their ticks
        // back to it and the UI is only touched there.
        handlerRecordingTime = new RecordingTimeHandler(this);
        handlerDelayStopRecording = new DelayStopRecordingHandler(this);

        TextView alarmNameLabel = (TextView) findViewById(R.id.alarmNameLabel);

        // Shows the configured button name when it is not empty, else the default string. The
        // label is optional in the layout, hence the null check.
        if (alarmNameLabel != null) {
            if (alarm.equals(Constants.SOS)) {
                if (!RenvaTroApplication.getAppConfigData().getBtnHomePanicoNombre().equals("")) {
                    alarmNameLabel.setText(RenvaTroApplication.getAppConfigData().getBtnHomePanicoNombre());
                } else {
                    alarmNameLabel.setText(R.string.panic);
                }
            } else if (alarm.equals(Constants.SOS_TIMER)) {
                if (!RenvaTroApplication.getAppConfigData().getBtnHomeEnCaminoNombre().equals("")) {
                    alarmNameLabel.setText(RenvaTroApplication.getAppConfigData().getBtnHomeEnCaminoNombre());
                } else {
                    alarmNameLabel.setText(R.string.on_the_go);
                }
            } else if (alarm.equals(Constants.FIRE)) {
                if (!RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre().equals("")) {
                    alarmNameLabel.setText(RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre());
                } else {
                    alarmNameLabel.setText(R.string.fire);
                }
            } else if (alarm.equals(Constants.ASSISTANCE)) {
                if (!RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre().equals("")) {
                    alarmNameLabel.setText(RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre());
                } else {
                    alarmNameLabel.setText(R.string.assistance);
                }
            }
        }

        centerMap();
    }

    private void checkGeoFlag(double lat, double lon, float accuracy) {
        if (geoFlag.equals("I") && RenvaTroApplication.getAppGlobalData().getGeocercaDealer().getGeocercaCoords().size() > 2) {
            geoFlag = MapsUtils.isValidLocation(lat, lon, accuracy);
        } else {
            geoFlag = "V";
        }
        if (geoFlag.equals("I")) {
            if (showOutOfCoverageArea) {
                alertOutOfCoverage();
                showOutOfCoverageArea = false;
            }
        }
    }

    /**
     * Runs the check on the stored string position; it is called right before event packets are
     * built so they carry a current flag.
     */
    private void checkGeoFlag() {
        checkGeoFlag(Double.valueOf(this.latitude), Double.valueOf(this.longitude), Float.valueOf(this.accuracy));
    }

    /**
     * Non-cancelable notice whose single accept button only dismisses it; the alarm carries on.
     */
    private void alertOutOfCoverage() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(R.string.alarm_out_of_coverage_area);
        alert.setCancelable(false).setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.create().show();
    }

    /**
     * Stops auto video and the timer sound, logs the restoration with position and cancel code,
     * then closes: through PinDialog when a PIN is set and PIN restoration is 1, otherwise at
     * once. The VALRT_ALARM_FINISHED broadcast is sent immediately in both cases, before any PIN
     * is entered.
     */
    private void cancelAlarm() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(500);
        if (autoVideo) {
            stopVideoRecording();
        }
        if (player != null)
            player.stop();

        String alarmForLog = alarm + " RESTORATION";

        String locStr = " (Lat:" + latitude + ", Long:" + longitude + ", Acur:" + accuracy + ", Met:" + method + ")";
        // Non-empty custom fire and assistance button names replace the alarm code in the log
        // text; for a fire button named X the log reads X RESTORATION.
        if (alarm.equals(Constants.FIRE) && !RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre().equals("")) {
            alarmForLog = RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre() + " RESTORATION";
        } else if (alarm.equals(Constants.ASSISTANCE) && !RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre().equals("")) {
            alarmForLog = RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre() + " RESTORATION";
        }

        ReadWriteLog rwl = new ReadWriteLog();
        rwl.logClickCancelAlarm(alarmForLog + locStr, cancelCode, String.valueOf(packetid));

        if (RenvaTroApplication.getAppGlobalData().getPin() != null && !RenvaTroApplication.getAppGlobalData().getPin().equals("") && RenvaTroApplication.getAppContext().getPinAlarmRestoration() == 1) {
            PinDialog pinDialog = new PinDialog(MapAlarmsActivity.this, new DialogListener() {
                @Override
                public void onFinished(Object obj) {
                    finishMapAlarms();
                    canceled = true;
                    RenvaTroApplication.getAppContext().stopAlarmBackgroundService();
                }
            });
            pinDialog.show();
        } else {
            RenvaTroApplication.getAppContext().stopAlarmBackgroundService();
            finishMapAlarms();
            canceled = true;
        }
        Intent in = new Intent("VALRT_ALARM_FINISHED");
        this.sendBroadcast(in);
    }

    /**
     * Hold to record: down starts, up stops. After each release the listener is removed and
     * reattached 2000 ms later, so touches in the 2 seconds after a release are ignored; returning
     * true consumes every touch.
     */
    public void attachBtnRecordVideoEvent() {
        mBtnRecordVideo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startVideoRecording();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    stopVideoRecording();
                    mBtnRecordVideo.setOnTouchListener(null);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            attachBtnRecordVideoEvent();
                        }
                    }, 2000);
                }
                return true;
            }
        });
    }

    /**
     * Sets capture-button visibility from permissions and configuration. Voice needs audio and
     * storage and is hidden when auto audio is on without auto video for SOS alarms. Camera and
     * video need camera and storage; with auto video on for SOS or SOS_TIMER all four capture
     * buttons are hidden and autoVideo is set.
     */
    private void checkFeatures() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            buttonVoiceMessage.setVisibility(View.GONE);
        } else if (RenvaTroApplication.getAppConfigData().getEnvioAudioAuto() == 1 && RenvaTroApplication.getAppConfigData().getEnvioVideoAuto() == 0 && (this.alarm.equals(Constants.SOS) || this.alarm.equals(Constants.SOS_TIMER))) {
            buttonVoiceMessage.setVisibility(View.GONE);
        } else {
            buttonVoiceMessage.setVisibility(View.VISIBLE);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            buttonGallery.setVisibility(View.GONE);
        } else {
            buttonGallery.setVisibility(View.VISIBLE);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            buttonCamara.setVisibility(View.GONE);
            mBtnRecordVideo.setVisibility(View.GONE);
        } else {
            buttonCamara.setVisibility(View.VISIBLE);
            mBtnRecordVideo.setVisibility(View.VISIBLE);
            if (RenvaTroApplication.getAppConfigData().getEnvioVideoAuto() > 0 && (this.alarm.equals(Constants.SOS) || this.alarm.equals(Constants.SOS_TIMER))) {
                buttonCamara.setVisibility(View.GONE);
                mBtnRecordVideo.setVisibility(View.GONE);
                buttonVoiceMessage.setVisibility(View.GONE);
                buttonGallery.setVisibility(View.GONE);
                autoVideo = true;
            }
        }
    }

    /**
     * Creates the app folder on external storage if needed and points file at a new name built
     * from the device IMEI and a yyyyMMdd_HHmmss timestamp. The simple name is the timestamp
     * alone, without extension, as sent in the event packet.
     */
    private void createImageFile() {
        String photoDirectory = Environment.getExternalStorageDirectory().toString() + "/SmartPanics/";
        File photoFolder = new File(photoDirectory);

        if (!photoFolder.exists())
            photoFolder.mkdir();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", new Locale("en_US"));
        String timeStamp = dateFormat.format(new Date());

        String imageFileName = ToolBox.getDeviceImei(this) + "_" + timeStamp + ".jpg";

        file = new File(photoFolder, imageFileName);
        this.photoPath = file.getAbsolutePath();
        this.simplePhotoPath = timeStamp;
    }

    /**
     * Stops the on-screen timer, hides the recording bar and disables all capture buttons, then
     * stops the recorder 500 ms later on the main thread through handlerDelayStopRecording. The
     * buttons come back through restartFromFileUpload after the upload or an error.
     */
    private void userFinishedRecording() {

        buttonVoiceMessage.setPressed(false);

        if (timerRecordingTime != null) {
            timerRecordingTime.cancel();
        }

        layoutRecording.setVisibility(View.GONE);

        buttonVoiceMessage.setEnabled(false);
        buttonVoiceMessage.setClickable(false);
        buttonCamara.setEnabled(false);
        buttonGallery.setEnabled(false);
        mBtnRecordVideo.setEnabled(false);

        timerDelayStopRecording = new Timer();
        timerDelayStopRecording.schedule(new TimerTask() {
            @Override
            public void run() {
                handlerDelayStopRecording.sendEmptyMessage(0);
            }
        }, 500);
    }

    /**
     * Sets canCancelAlarm to false for the whole recording, which goes to an IMEI_timestamp.mp3
     * file as AAC in an MPEG-4 container at 44100 Hz. On any setup failure it shows an error,
     * allows cancelling again and returns without starting the timer.
     */
    protected void startRecordingVoiceMessage() {

        this.canCancelAlarm = false;

        String voiceMessageDirectory = Environment.getExternalStorageDirectory().toString() + "/SmartPanics/";
        File folder = new File(voiceMessageDirectory);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", new Locale("en_US"));
        String timeStamp = dateFormat.format(new Date());
        voiceMessagePath = folder + "/" + ToolBox.getDeviceImei(this) + "_" + timeStamp + ".mp3";
        simpleVoiceMessagePath = timeStamp + ".mp3";
        Log.d("VoiceRecorder", voiceMessagePath);

        mediaRecorder = new MediaRecorder();
        mediaRecorder.reset();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setAudioSamplingRate(44100);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(voiceMessagePath);

        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            Log.d("VoiceRecorder", "Inicio grabacion");

            String date = ToolBox.getLogDateString();
            ReadWriteLog rwl = new ReadWriteLog();
            rwl.writeOnLog("STARTED RECORDING AUDIO", date.substring(0, 8), date.substring(8, 14), "", "", "");

        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.sending_audio_error), Toast.LENGTH_LONG).show();
            this.canCancelAlarm = true;
            return;
        }

        // The first tick fires at once and then every 1000 ms; each tick adds one second, so the
        // display reads 0:01 right after pressing.
        timerRecordingTime = new Timer();
        timerRecordingTime.schedule(new TimerTask() {
            @Override
            public void run() {
                handlerRecordingTime.sendEmptyMessage(0);
            }
        }, 0, 1000);

    }

    /**
     * If stopping fails, for example because recording never started, the error is logged and the
     * buttons restored with no upload. Otherwise the file is uploaded on the file queue and its
     * event packet, carrying the audio name, follows on the alarm queue.
     */
    protected void stopRecordingVoiceMessage() {

        try {
            mediaRecorder.stop();
            mediaRecorder.reset();
            mediaRecorder.release();
            String date = ToolBox.getLogDateString();
            ReadWriteLog rwl = new ReadWriteLog();
            rwl.writeOnLog("STOPPED RECORDING AUDIO", date.substring(0, 8), date.substring(8, 14), "", "", "");

        } catch (Exception e) {
            String date = ToolBox.getLogDateString();
            ReadWriteLog rwl = new ReadWriteLog();
            rwl.writeOnLog("ERROR RECORDING AUDIO", date.substring(0, 8), date.substring(8, 14), "", "", "");
            this.restartFromFileUpload();
            Toast.makeText(this, getResources().getString(R.string.sending_audio_error), Toast.LENGTH_LONG).show();
            return;
        }
        Log.d("VoiceRecorder", "Fin grabacion");
        progressStatusLayout.setVisibility(View.VISIBLE);
        progress.setVisibility(View.VISIBLE);
        sendingImage.setText(R.string.sending_audio);
        progress.setProgress(0);
        // filePacketId stays null until the event packet exists, so a cancel during the upload
        // only clears the file queue.
        filePacketId = null;

        checkGeoFlag();
        Packet filePacket = new FilePacket(new SendPacketServiceListener() {

            @Override
            public void onSendProgress(int progress) {
                MapAlarmsActivity.this.progress.setProgress(progress);
            }

            @Override
            public void onSmsSend(List<String> contacts, String alarmName) {
                Log.d(TAG, "Adding sms to queue");
                RenvaTroApplication.getAppContext().getSmsQueue().addSms(contacts, alarmName, true);
            }

            @Override
            public void onSendFailed(String id, long queueId) {
                Toast.makeText(MapAlarmsActivity.this, getResources().getString(R.string.sending_audio_error), Toast.LENGTH_LONG).show();
                restartFromFileUpload();
            }

            @Override
            public void onSendComplete(String id, long queueId, String response) {
                try {
                    // The upload response must parse as a JSON array; a parse failure reports an
                    // error, skips the event packet and restores the buttons.
                    JSONArray jsonArray = new JSONArray(response);
                    Packet eventPacket = new EventPacket(new SendPacketServiceListener() {
                        @Override
                        public void onSendProgress(int progress) {
                        }

                        @Override
                        public void onSmsSend(List<String> contacts, String alarmName) {
                            Log.d(TAG, "Adding sms to queue");
                            RenvaTroApplication.getAppContext().getSmsQueue().addSms(contacts, alarmName, true);
                        }

                        @Override
                        public void onSendFailed(String id, long queueId) {
                            Toast.makeText(MapAlarmsActivity.this, getResources().getString(R.string.sending_audio_error), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onSendComplete(String id, long queueId, String response) {
                            Toast.makeText(MapAlarmsActivity.this, getResources().getString(R.string.sending_audio_ok), Toast.LENGTH_LONG).show();
                        }

                    }, new Date().getTime(), alarm, packetid, RenvaTroApplication.getAppGlobalData().getPacketSeq(), code, ToolBox.getDeviceImei(MapAlarmsActivity.this),
                            latitude, longitude, String.valueOf(accuracy), method, Math.round(ToolBox.getBatteryLevel(MapAlarmsActivity.this)), Math.round(bearing), getAlarmId(), simpleVoiceMessagePath, "", "", "", geoFlag);

                    // The event id is recorded, the packet queued on the alarm queue, then
                    // restartFromFileUpload re-enables the buttons and resets filePacketId, and
                    // the simple name is dropped.
                    filePacketId = eventPacket.getId();
                    Log.d(TAG, eventPacket.getDataForSms());
                    SendPacketService.getInstance().sendPacket(eventPacket, MapAlarmsActivity.this.queueId);
                    restartFromFileUpload();
                    simpleVoiceMessagePath = null;
                } catch (JSONException e) {
                    Toast.makeText(MapAlarmsActivity.this, getResources().getString(R.string.sending_audio_error), Toast.LENGTH_LONG).show();
                    restartFromFileUpload();
                }

            }
        }, voiceMessagePath, "audio/3gpp");

        Log.d(TAG, filePacket.getDataForSms());

        // The upload goes on photoQueueId; voiceMessagePath is cleared after queueing because the
        // listener does not read it.
        SendPacketService.getInstance().sendPacket(filePacket, photoQueueId);

        Log.d("Audio", voiceMessagePath);

        this.voiceMessagePath = null;

    }

    /**
     * Formats recordingTime as m:ss with seconds zero-padded below 10; for example 75 gives 1:15
     * and 7 gives 0:07.
     */
    private void showRecordingTime() {
        long minutes = this.recordingTime / 60;
        long seconds = this.recordingTime % 60;
        textRecording.setText(getResources().getString(R.string.recording) + " " + minutes + ":" + (seconds > 9 ? seconds : "0" + seconds));
    }

    /**
     * Sent before video recording starts; nothing here waits for a reply.
     */
    private void pauseAudioIfNeeded() {
        Intent audioPaused = new Intent("com.smartpanics.android.conecta2.service.impl.PauseAudioService");
        sendBroadcast(audioPaused);
    }

    /**
     * Sent when the system video recorder returns, whatever its result.
     */
    private void restoreAudioIfNeeded() {
        Intent audioRestart = new Intent("com.smartpanics.android.conecta2.service.impl.RestartAudioService");
        sendBroadcast(audioRestart);
    }

    /**
     * For MODE_DELAYED it launches the splash screen as a new task; then it marks the alarm module
     * as not in background and finishes.
     */
    private void finishMapAlarms() {
        if (launchMode != null && launchMode.equals(MODE_DELAYED)) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        ModulesSharedPreferenceRepository.setAlarmModuleInBackground(false);
        this.finish();
    }

    /**
     * Border color from the configured button color for each alarm type; any other type falls back
     * to the green color resource.
     */
    private int getMapBorderColor(String alarm) {
        if (alarm.equals(Constants.SOS)) {
            return RenvaTroApplication.getAppConfigData().getBtnHomePanicoColor();
        } else if (alarm.equals(Constants.ASSISTANCE)) {
            return RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaColor();
        } else if (alarm.equals(Constants.FIRE)) {
            return RenvaTroApplication.getAppConfigData().getBtnHomeFuegoColor();
        } else if (alarm.equals(Constants.SOS_TIMER)) {
            return RenvaTroApplication.getAppConfigData().getBtnHomeEnCaminoColor();
        } else if (alarm.equals(Constants.I_AM_HERE)) {
            return RenvaTroApplication.getAppConfigData().getBtnHomeEstoyAquiColor();
        } else {
            return R.color.greenRenvaTro;
        }
    }

    /**
     * Type id sent in event packets: SOS gives 1, SOS_TIMER 6, FIRE 2, and every other type 3,
     * assistance included.
     */
    private String getAlarmId() {
        if (alarm.equals(Constants.SOS)) {
            return "1";
        } else if (this.alarm.equals(Constants.SOS_TIMER)) {
            return "6";
        } else if (alarm.equals(Constants.FIRE)) {
            return "2";
        } else {
            return "3";
        }
    }

    /**
     * Camera and video results upload on success; a gallery result copies the chosen file first.
     * The video branch restores audio whatever the result, and code 9001 continues the SMS contact
     * loop while contacts remain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String date;

        if (requestCode == CAMERA_REQUEST) {
            if (resultCode == RESULT_OK) {

                RenvaTroApplication.getAppContext().setLanguage(RenvaTroApplication.getAppContext().getLanguage());
                date = ToolBox.getLogDateString();

                ReadWriteLog rwl = new ReadWriteLog();
                rwl.writeOnLog(alarm, date.substring(0, 8), date.substring(8, 14), "PICTURE TAKEN: " + photoPath, code, "");

                sendImage();
            }
        }

        if (requestCode == GALLERY_REQUEST) {
            if (resultCode == RESULT_OK) {
                try {
                    copyImageInAppFolder(data.getStringExtra("PATH"));
                } catch (Exception e) {
                    e.printStackTrace();

                    date = ToolBox.getLogDateString();

                    ReadWriteLog rwl = new ReadWriteLog();
                    rwl.writeOnLog(alarm, date.substring(0, 8), date.substring(8, 14), "GALLERY PICTURE: READ FAILED",
                            code, "");

                    Toast.makeText(getApplicationContext(), getText(R.string.open_image_error), Toast.LENGTH_LONG)
                            .show();

                }
            }
        }

        if (requestCode == VIDEO_REQUEST) {
            if (resultCode == RESULT_OK) {
                date = ToolBox.getLogDateString();

                ReadWriteLog rwl = new ReadWriteLog();
                rwl.writeOnLog(alarm, date.substring(0, 8), date.substring(8, 14), "VIDEO RECORDED: " + videoPath, code, "");

                sendVideo();
            }
            //Volvemos a encender el audio
            restoreAudioIfNeeded();
        }

        if (requestCode == 9001) {
            Log.d(TAG, "SMS Return from intent");
            if (contactsToSend > 0) {
                sendSmsToContacts(alarm);
            }
        }

    }

    /**
     * Copies the gallery image into a new app-folder file from createImageFile using a channel
     * transfer, so sendImage works on the copy. Exceptions propagate to onActivityResult, which
     * logs and shows an error.
     */
    private void copyImageInAppFolder(String fromPath) throws Exception {

        createImageFile();

        FileInputStream inStream = new FileInputStream(new File(fromPath));
        FileOutputStream outStream = new FileOutputStream(file);
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();

        inChannel.transferTo(0, inChannel.size(), outChannel);

        inStream.close();
        outStream.close();

        String date = ToolBox.getLogDateString();

        ReadWriteLog rwl = new ReadWriteLog();
        rwl.writeOnLog(alarm, date.substring(0, 8), date.substring(8, 14), "GALLERY PICTURE SELECTED: " + fromPath, code, "");

        sendImage();
    }

    /**
     * Shows progress, sets canCancelAlarm to false and resizes file; a false resize result logs,
     * toasts and restores the buttons. Otherwise the photo is uploaded on the file queue and, once
     * the response parses, an event packet with the photo name goes on the alarm queue.
     */
    private void sendImage() {
        try {
            progressStatusLayout.setVisibility(View.VISIBLE);
            progress.setVisibility(View.VISIBLE);

            this.canCancelAlarm = false;

            sendingImage.setText(R.string.sending_image);
            progress.setProgress(0);
            filePacketId = null;

            if (!ImageResizer.resize(file)) {
                String date = ToolBox.getLogDateString();

                ReadWriteLog rwl = new ReadWriteLog();
                rwl.writeOnLog(alarm, date.substring(0, 8), date.substring(8, 14), "ERROR PROCESSING PICTURE: " + photoPath, code, "");

                Toast.makeText(MapAlarmsActivity.this, getResources().getString(R.string.sending_image_error), Toast.LENGTH_LONG).show();

                restartFromFileUpload();
                return;
            }

            buttonVoiceMessage.setEnabled(false);
            buttonVoiceMessage.setClickable(false);
            buttonCamara.setEnabled(false);
            buttonGallery.setEnabled(false);
            mBtnRecordVideo.setEnabled(false);

            Packet filePacket = new FilePacket(new SendPacketServiceListener() {

                @Override
                public void onSendProgress(int progress) {
                    MapAlarmsActivity.this.progress.setProgress(progress);
                }

                @Override
                public void onSmsSend(List<String> contacts, String alarmName) {
                    Log.d(TAG, "Adding sms to queue");
                    RenvaTroApplication.getAppContext().getSmsQueue().addSms(contacts, alarmName, true);
                }

                @Override
                public void onSendFailed(String id, long queueId) {
                    Toast.makeText(MapAlarmsActivity.this, getResources().getString(R.string.sending_image_error), Toast.LENGTH_LONG).show();
                    restartFromFileUpload();
                }

                @Override
                public void onSendComplete(String id, long queueId, String response) {

                    try {
                        JSONArray jsonArray = new JSONArray(response);

                        // The geofence is refreshed just before building the event so it uses the
                        // latest position.
                        checkGeoFlag();
                        Packet eventPacket = new EventPacket(new SendPacketServiceListener() {
                            @Override
                            public void onSendProgress(int progress) {
                            }

                            @Override
                            public void onSmsSend(List<String> contacts, String alarmName) {
                                Log.d(TAG, "Adding sms to queue");
                                RenvaTroApplication.getAppContext().getSmsQueue().addSms(contacts, alarmName, true);
                            }

                            @Override
                            public void onSendFailed(String id, long queueId) {
                                Toast.makeText(MapAlarmsActivity.this, getResources().getString(R.string.sending_image_error), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onSendComplete(String id, long queueId, String response) {
                                Toast.makeText(MapAlarmsActivity.this, getResources().getString(R.string.sending_image_ok), Toast.LENGTH_LONG).show();
                            }

                        }, new Date().getTime(), alarm, packetid, RenvaTroApplication.getAppGlobalData().getPacketSeq(), code, ToolBox.getDeviceImei(MapAlarmsActivity.this),
                                latitude, longitude, String.valueOf(accuracy), method, Math.round(ToolBox.getBatteryLevel(MapAlarmsActivity.this)), Math.round(bearing), getAlarmId(), "", simplePhotoPath, "", "", geoFlag);

                        filePacketId = eventPacket.getId();
                        Log.d(TAG, eventPacket.getDataForSms());
                        SendPacketService.getInstance().sendPacket(eventPacket, MapAlarmsActivity.this.queueId);
                        restartFromFileUpload();
                        simplePhotoPath = null;
                    } catch (JSONException e) {
                        Toast.makeText(MapAlarmsActivity.this, getResources().getString(R.string.sending_image_error), Toast.LENGTH_LONG).show();
                        restartFromFileUpload();
                    }

                }
            }, photoPath, "image/jpeg");

            Log.d("Photo", photoPath);

            Log.d(TAG, filePacket.getDataForSms());

            SendPacketService.getInstance().sendPacket(filePacket, photoQueueId);
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.sending_image_error), Toast.LENGTH_LONG).show();
            restartFromFileUpload();
        }
    }

    /**
     * Pauses audio, builds an IMEI_timestamp.mp4 path in the app folder and replaces the preview
     * container with a new VideoRecordFragment writing there. The fragment reports back through
     * the listener methods below.
     */
    private void startVideoRecording() {
        //Nos aseguramos de que el audio está apagado mientras grabamos el video
        pauseAudioIfNeeded();

        String videoDirectory = Environment.getExternalStorageDirectory().toString() + "/SmartPanics/";
        File folder = new File(videoDirectory);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", new Locale("en_US"));
        String timeStamp = dateFormat.format(new Date());
        videoPath = videoDirectory + ToolBox.getDeviceImei(this) + "_" + timeStamp + ".mp4";
        simpleVideoPath = timeStamp + ".mp4";
        file = new File(videoPath);

        mVideoRecordFragment = VideoRecordFragment.newInstance(videoPath, false);
        videoPreviewLayout.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.video_preview, mVideoRecordFragment).commit();
    }

    /**
     * Stops and removes the fragment if one is showing, and on success clears the reference so
     * repeated calls do nothing. An IllegalStateException from committing after state was saved is
     * ignored.
     */
    private void stopVideoRecording() {
        try {
            if (mVideoRecordFragment != null) {
                mVideoRecordFragment.stopRecording();
                getSupportFragmentManager().beginTransaction().remove(mVideoRecordFragment).commit();
                mVideoRecordFragment = null;
            }
        } catch (IllegalStateException ex) {
        }
    }

    /**
     * Uploads the finished video unless the screen is closing through the cancel long-press.
     */
    @Override
    public void onVideoRecordComplete() {
        if (!mIsBtnFinishPressed) {
            sendVideo();
        }
    }

    /**
     * Stops and removes the fragment when it reports its time limit.
     */
    @Override
    public void onVideoTimeComplete() {
        stopVideoRecording();
    }

    @Override
    public void onVideoRecordError() {
        Toast.makeText(this, R.string.video_recording_error_android, Toast.LENGTH_LONG).show();
        stopVideoRecording();
    }

    @Override
    public void onVideoCancelBeforeStart() {
        Toast.makeText(this, "Mantenga presionado el botón para grabar", Toast.LENGTH_SHORT).show();
    }


    /**
     * Same upload-then-event flow as sendImage but without resizing; the video name fills the last
     * media slot. In auto-video mode a new recording starts after the event is sent or fails, so
     * recording repeats until cancel or pause.
     */
    private void sendVideo() {
        try {
            progressStatusLayout.setVisibility(View.VISIBLE);
            progress.setVisibility(View.VISIBLE);

            this.canCancelAlarm = false;

            sendingImage.setText(R.string.sending_video);
            progress.setProgress(0);
            filePacketId = null;

            buttonVoiceMessage.setEnabled(false);
            buttonVoiceMessage.setClickable(false);
            buttonCamara.setEnabled(false);
            buttonGallery.setEnabled(false);
            mBtnRecordVideo.setEnabled(false);

            Packet filePacket = new FilePacket(new SendPacketServiceListener() {

                @Override
                public void onSendProgress(int progress) {
                    MapAlarmsActivity.this.progress.setProgress(progress);
                }

                @Override
                public void onSmsSend(List<String> contacts, String alarmName) {
                    Log.d(TAG, "Adding sms to queue");
                    RenvaTroApplication.getAppContext().getSmsQueue().addSms(contacts, alarmName, true);
                }

                @Override
                public void onSendFailed(String id, long queueId) {
                    Toast.makeText(MapAlarmsActivity.this, getResources().getString(R.string.sending_video_error), Toast.LENGTH_LONG).show();
                    restartFromFileUpload();
                }

                @Override
                public void onSendComplete(String id, long queueId, String response) {

                    try {
                        JSONArray jsonArray = new JSONArray(response);

                        checkGeoFlag();
                        Packet eventPacket = new EventPacket(new SendPacketServiceListener() {
                            @Override
                            public void onSendProgress(int progress) {
                            }

                            @Override
                            public void onSmsSend(List<String> contacts, String alarmName) {
                                Log.d(TAG, "Adding sms to queue");
                                RenvaTroApplication.getAppContext().getSmsQueue().addSms(contacts, alarmName, true);
                            }

                            @Override
                            public void onSendFailed(String id, long queueId) {
                                Toast.makeText(MapAlarmsActivity.this, getResources().getString(R.string.sending_video_error), Toast.LENGTH_LONG).show();
                                if (autoVideo) {
                                    startVideoRecording();
                                }
                            }

                            @Override
                            public void onSendComplete(String id, long queueId, String response) {
                                // The success toast is suppressed while the background cover view
                                // is showing.
                                if (viewBackgroundApp.getVisibility() != View.VISIBLE) {
                                    Toast.makeText(MapAlarmsActivity.this, getResources().getString(R.string.sending_video_ok_android), Toast.LENGTH_LONG).show();
                                }
                                if (autoVideo) {
                                    startVideoRecording();
                                }
                            }

                        }, new Date().getTime(), alarm, packetid, RenvaTroApplication.getAppGlobalData().getPacketSeq(), code, ToolBox.getDeviceImei(MapAlarmsActivity.this),
                                latitude, longitude, String.valueOf(accuracy), method, Math.round(ToolBox.getBatteryLevel(MapAlarmsActivity.this)), Math.round(bearing), getAlarmId(), "", "", "", simpleVideoPath, geoFlag);

                        filePacketId = eventPacket.getId();
                        Log.d(TAG, eventPacket.getDataForSms());
                        SendPacketService.getInstance().sendPacket(eventPacket, MapAlarmsActivity.this.queueId);
                        restartFromFileUpload();
                        simpleVideoPath = null;
                    } catch (JSONException e) {
                        Toast.makeText(MapAlarmsActivity.this, getResources().getString(R.string.sending_video_error), Toast.LENGTH_LONG).show();
                        restartFromFileUpload();
                    }

                }
            }, videoPath, "video/mp4");

            Log.d("Video", videoPath);

            Log.d(TAG, filePacket.getDataForSms());

            SendPacketService.getInstance().sendPacket(filePacket, photoQueueId);

        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.sending_video_error), Toast.LENGTH_LONG).show();
            restartFromFileUpload();
        }
    }

    /**
     * Common end of every capture path, success or failure: hides progress, allows cancelling,
     * forgets the pending event id and re-enables all capture buttons.
     */
    protected void restartFromFileUpload() {

        progressStatusLayout.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);

        this.canCancelAlarm = true;

        filePacketId = null;
        buttonVoiceMessage.setEnabled(true);
        buttonVoiceMessage.setClickable(true);
        buttonCamara.setEnabled(true);
        buttonGallery.setEnabled(true);
        mBtnRecordVideo.setEnabled(true);
    }

    private void addSmsToContacts(String alarm) {
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    /**
     * Voice-recording state shared by the touch listener, the two timers and their handlers; the
     * paths are reset once the upload is queued.
     */
    protected AppCompatButton buttonVoiceMessage;
    LinearLayout layoutRecording;
    TextView textRecording;
    MediaRecorder mediaRecorder;
    long recordingTime;
    String voiceMessagePath;
    String simpleVoiceMessagePath;
    Timer timerRecordingTime;
    Timer timerDelayStopRecording;

    private Handler handlerRecordingTime;

    /**
     * Per-second tick run on the main thread. The weak reference lets a finished activity be
     * collected and turns late ticks into no-ops.
     */
    static class RecordingTimeHandler extends Handler {

        WeakReference<MapAlarmsActivity> activityReference;

        public RecordingTimeHandler(MapAlarmsActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MapAlarmsActivity activity = activityReference.get();
            if (activity != null) {
                activity.recordingTime++;
                activity.showRecordingTime();
            }
        }

    }

    private Handler handlerDelayStopRecording;

    /**
     * Runs the delayed recorder stop on the main thread, and skips it if the activity is gone.
     */
    static class DelayStopRecordingHandler extends Handler {

        WeakReference<MapAlarmsActivity> activityReference;

        public DelayStopRecordingHandler(MapAlarmsActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MapAlarmsActivity activity = activityReference.get();
            if (activity != null) {
                activity.stopRecordingVoiceMessage();
            }
        }

    }

}
