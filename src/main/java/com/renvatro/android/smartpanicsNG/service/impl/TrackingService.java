/*
 * Runs as a foreground Android service that listens for network and GPS fixes, decides which ones
 * to report, and queues them as tracking packets for a position endpoint. It also queues
 * low-battery and over-speed event packets for an alarm endpoint. onCreate builds both send
 * queues, restores the last reported fix from shared preferences and goes foreground.
 * onStartCommand reads the distance and time settings and calls restartWaiting, which registers
 * for updates at a throttled rate and arms a one-shot timer that later switches to unthrottled
 * updates. onLocationChanged filters each fix against the last reported one and may restart that
 * cycle; report flags are shared with the send-result listeners.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.helper.NotificationHelper;
import com.renvatro.android.smartpanicsNG.location.MapsUtils;
import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.EventPacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostPacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.TrackingPacket;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.AppParams;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/*
 * Service that is responsible for sending tracking information
 */

public class TrackingService extends Service implements LocationListener {

    /**
     * Used in onLocationChanged: a fix whose rounded accuracy is 40 m or more is only accepted
     * once more than 30 seconds have passed since the last report.
     */
    public static final int MAX_ACCURACY_TOLERANCE = 40; //Tolerancia en metros de precisión de la localización

    /**
     * Boolean intent extra; when true, every fix is reported and the update registration is not
     * restarted after a report.
     */
    public static final String EXTRA_FORCED ="EXTRA_FORCED";

    private LocationManager locationManager;


    /**
     * Notification id passed to startForeground for the ongoing tracking notification.
     */
    private int ONGOING_NOTIFICATION_ID = 1000;

    /**
     * Ids returned by SendPacketService.createQueue: tracking packets go to queueId, battery and
     * speed events go to eventsQueueId.
     */
    private long queueId;
    private long eventsQueueId;


    /**
     * Baseline for the distance and elapsed-time checks: the last accepted fix and when it was
     * accepted, restored by loadRegister and persisted by saveRegister.
     */
    private Date lastPositionDateTime;
    private Location lastLocation;
    /**
     * minTimeSecs is the configured tracking time in minutes times 60, and is also the timer
     * delay; minDistanceMeters comes straight from settings.
     */
    private int minTimeSecs;
    private int minDistanceMeters;
    /**
     * Minimum update interval requested in restartWaiting when speed monitoring is off.
     */
    private final int locationRetrieveRate = 10; //in seconds

    /**
     * Report flags keep each event to one packet per episode: they are set on report, cleared when
     * the condition ends or the send fails.
     */
    boolean speexMaxReported = false;
    boolean batteryLowReported = false;
    /**
     * Set by onStartCommand so the first fix after each start is reported unconditionally and
     * becomes the new baseline.
     */
    boolean firstLocation = true;

    private boolean isForced = false;


    // Constructor: Create a new TrackingService instance.
    public TrackingService() {


    }


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }


    @Override
    public void onCreate() {


        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The endpoint path gets a timestamp parameter computed once here, so every packet on a
        // queue uses the same value for the service's lifetime.
        queueId = SendPacketService.getInstance().createQueue(new JsonPostPacketSender("/Rest/p_posicionesSP/" + Util.getTimeStampParam(true)));
        eventsQueueId = SendPacketService.getInstance().createQueue(new JsonPostPacketSender("/handler/SmartPanicsAlarmHandler" + Util.getTimeStampParam(true)));

        // Loaded before any fix arrives so distance and time are measured from the last fix
        // reported before a restart.
        loadRegister();

        Intent notificationIntent = new Intent(this, SplashActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Tapping the notification opens the splash screen as a launcher start.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, 0);
        NotificationCompat.Builder builder = new NotificationHelper(this).getBackgroundNotificationChannel(getText(R.string.app_name).toString(), getText(R.string.notification_tracking_desc).toString());
        builder.setSmallIcon(R.drawable.icon_tracking_notification);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // startForeground keeps the service in the foreground for as long as it tracks.
        startForeground(ONGOING_NOTIFICATION_ID, notification);

    }


    /**
     * One-shot timer re-created by each startTimer call, because a cancelled Timer cannot schedule
     * again.
     */
    Timer timer;

    /**
     * After minTimeSecs seconds with no restart, drops the throttled registration and re-registers
     * both providers with zero time and distance, so fixes arrive as fast as they are produced.
     * Example: tracking time 5 minutes gives minTimeSecs 300 and a delay of 300000 ms.
     */
    private void startTimer() {

        timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                Runnable r = new Runnable() {
                    public void run() {

                        // Without either location permission the runnable does nothing and the
                        // existing registration stays.
                        if (ActivityCompat.checkSelfPermission(TrackingService.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(TrackingService.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                            return;
                        }

                        locationManager.removeUpdates(TrackingService.this);
                        if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, TrackingService.this);
                        }
                        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, TrackingService.this);
                        }

                    }
                };

                // The work is posted to the main looper because requestLocationUpdates with a
                // listener needs a Looper on the calling thread, which the Timer thread does not
                // have.
                Handler h = new Handler(Looper.getMainLooper());
                h.post(r);

            }
        }, minTimeSecs * 1000);


    }




    /**
     * Safe to call before any timer exists, as onDestroy may do through stopWaiting.
     */
    private void stopTimer() {

        if (timer != null) {
            timer.cancel();
        }

    }


    /**
     * Cancels the pending timer and, when permission is held, unregisters this listener from all
     * providers.
     */
    private void stopWaiting() {

        stopTimer();

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        locationManager.removeUpdates(this);

    }




    /**
     * Clears the current timer and registration, registers again at the throttled rate, then
     * re-arms the timer; every report and every early rejected fix comes back here.
     */
    private void restartWaiting() {

        stopWaiting();

        // Without permission the attempt is only logged; the timer is still started, and its
        // runnable will return at the same check.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String d = ToolBox.getLogDateString();
            ReadWriteLog rwl = new ReadWriteLog();
            rwl.writeOnLog("TRACKING SERVICE NEED LOC PERMISSION",d.substring(0,8),d.substring(8,14),"","","","");
        } else {


            float minDist = minDistanceMeters;
            long minTime = locationRetrieveRate;

            // With a speed limit configured, updates are requested at most every 60 s or 100 m,
            // instead of every 10 s or minDistanceMeters. Example: distance 50 and no speed limit
            // gives 10000 ms and 50 m.
            if(TrackingSharedPreferenceRepository.getTrackingSpeed() > 0) {
                minDist = 100;
                minTime = 60;
            }



            if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime * 1000, minDist, this);
            }
            if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime * 1000, minDist, this);
            }
        }

        // Armed after every restart, so it only fires if no report or early rejection restarts the
        // cycle within minTimeSecs.
        startTimer();
    }




    //Called when service is started/restarted
    @SuppressWarnings("deprecation")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // When the system restarts a sticky service the intent can be null; the resulting
        // exception is caught and the start is treated as not forced.
        try {
            isForced = intent.getBooleanExtra(EXTRA_FORCED, false);
        } catch (RuntimeException re) {
            isForced = false;
        }

        minDistanceMeters = TrackingSharedPreferenceRepository.getTrackingDistance();
        minTimeSecs = TrackingSharedPreferenceRepository.getTrackingTime() * 60;


        // The log date string must be at least 14 characters; its first eight and next six
        // characters go into two separate log fields.
        String d = ToolBox.getLogDateString();
        ReadWriteLog rwl = new ReadWriteLog();
        if(isForced) {
            rwl.writeOnLog("TRACKING SERVICE FORCED. Distance: " + TrackingSharedPreferenceRepository.getTrackingDistance() + " mts. Time: " + TrackingSharedPreferenceRepository.getTrackingTime() + " min",d.substring(0,8),d.substring(8,14),"","","","");
        } else {
            rwl.writeOnLog("TRACKING SERVICE STARTED. Distance: " + TrackingSharedPreferenceRepository.getTrackingDistance() + " mts. Time: " + TrackingSharedPreferenceRepository.getTrackingTime() + " min",d.substring(0,8),d.substring(8,14),"","","","");
        }




        if(isForced) {
            Log.i("TrackingService", "Forced Service Started. Time: " + String.valueOf(minTimeSecs) + ". Distance: " + String.valueOf(minDistanceMeters));
        } else {
            Log.i("TrackingService", "Service Started. Time: " + String.valueOf(minTimeSecs) + ". Distance: " + String.valueOf(minDistanceMeters));
        }




        // Reset on every start so the next fix is sent regardless of distance, time or accuracy.
        firstLocation = true;
        restartWaiting();



        //Keep the service running; the system restarts it if it is killed
        return START_STICKY;
    }


    /**
     * Stores the accepted fix time as epoch milliseconds and the coordinates as floats, which
     * loses some precision; commit writes synchronously.
     */
    private void saveRegister() {

        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = getSharedPreferences(AppParams.TRACKING_PREFERENCES_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putLong("TRACKING_DATE", lastPositionDateTime.getTime());
        editor.putFloat("TRACKING_LAT", (float)lastLocation.getLatitude());
        editor.putFloat("TRACKING_LNG", (float)lastLocation.getLongitude());
        editor.commit();

    }

    /**
     * Does nothing if no fix was ever saved; the baseline fields then stay null until
     * firstLocation fills them in onLocationChanged.
     */
    private void loadRegister() {

        SharedPreferences settings;
        settings = getSharedPreferences(AppParams.TRACKING_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if(settings.contains("TRACKING_DATE"))

        {
            long timeMS = settings.getLong("TRACKING_DATE", 0);
            lastPositionDateTime = new Date(timeMS);

            // Only latitude and longitude are restored, into a Location with an empty provider
            // name, which is all distanceTo needs.
            lastLocation = new Location("");
            lastLocation.setLatitude(settings.getFloat("TRACKING_LAT", 0));
            lastLocation.setLongitude(settings.getFloat("TRACKING_LNG", 0));
        }

    }



    @Override
    public void onDestroy() {

        // Unregisters updates and cancels the timer so no callback reaches a destroyed service.
        stopWaiting();

        String d = ToolBox.getLogDateString();
        ReadWriteLog rwl = new ReadWriteLog();
        rwl.writeOnLog("TRACKING SERVICE stopped",d.substring(0,8),d.substring(8,14),"","","","");

        Log.d("TrackingService", "Service Destroyed");
        super.onDestroy();
    }


    @Override
    public void onLocationChanged(Location location) {

        // Below 10 percent a low-battery event is reported once; the flag resets only when a fix
        // arrives with the level back at 10 or above.
        if(TrackingSharedPreferenceRepository.getTrackingBattery()) {
            if (ToolBox.getBatteryLevel(this) < 10) {
                reportBatteryLow(location);
            } else {
                batteryLowReported = false;
            }
        }


        if(TrackingSharedPreferenceRepository.getTrackingSpeed() > 0) {


            // Speed is converted from m/s to km/h and rounded. Example: 25 m/s gives 90 km/h,
            // which reports when the limit is 90 but not when it is 91.
            if (Math.round(((double) location.getSpeed()) * 3.6) >= TrackingSharedPreferenceRepository.getTrackingSpeed()) {
                if(!speexMaxReported) {
                    reportSpeedMax(location);
                }
            } else {
                speexMaxReported = false;
            }

        } else {
            speexMaxReported = false;
        }



        Date now = Calendar.getInstance().getTime();

        // The first fix becomes its own baseline, so its distance and elapsed time are both zero.
        if(firstLocation) {
            lastLocation = location;
            lastPositionDateTime = now;
        }

        long diff = now.getTime() - lastPositionDateTime.getTime();
        long elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);

        int distance = Math.round(location.distanceTo(lastLocation));

        Log.i("TrackingService", "Origen: " + location.getProvider() + " | Dif distancia: " + distance + " | Dif tiempo: " + elapsedSeconds + " | Accuracy: " + location.getAccuracy());



        // Since && binds tighter than ||, a fix is accepted when it is first, when forced, or when
        // enough time or distance has passed and the accuracy is under 40 m or more than 30 s have
        // passed. Example: limits 300 s and 50 m, a fix 60 m away with accuracy 55 m after 20 s is
        // rejected; the same fix after 31 s is accepted.
        if((firstLocation) || (elapsedSeconds >= minTimeSecs || distance >= minDistanceMeters) && (Math.round(location.getAccuracy()) <  MAX_ACCURACY_TOLERANCE || elapsedSeconds > 30) || (isForced)) {

            firstLocation = false;

            lastPositionDateTime = now;
            lastLocation = location;

            saveRegister();

            Log.i("TrackingService", "Reportando " + String.valueOf(location.getLatitude()) + " - " + String.valueOf(location.getLongitude()) + " - " + String.valueOf(location.getAccuracy()));


            sendLocation(location);

            // A forced start keeps its current registration running, so updates keep arriving at
            // whatever rate is set.
            if(!isForced) {
                restartWaiting();
            }

        } else if(!isForced && elapsedSeconds < 60)  {

            restartWaiting();
        }


    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }


    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {


    }


    /**
     * Sets the flag before sending so later fixes above the limit do not queue duplicates; nothing
     * is sent when the reader IP is null or the parsed port is 0.
     */
    public void reportSpeedMax(Location location) {

        speexMaxReported = true;

        if((null == RenvaTroApplication.getAppConfigData().getReaderIp()) || (Integer.parseInt(RenvaTroApplication.getAppConfigData().getReaderPort()) == 0)) {

        } else {

            String isValidLoc = checkGeoFlag(location.getLatitude(), location.getLongitude(), location.getAccuracy());

            SendPacketServiceListener sendPacketServiceListener = new SendPacketServiceListener() {
                @Override
                public void onSendProgress(int progress) {
                }

                @Override
                public void onSendComplete(String result, long QueueId, String response) {
                    // A successful send keeps the flag set; a failure clears it so the next fix
                    // above the limit retries.
                    speexMaxReported = true;

                }

                @Override
                public void onSendFailed(String error, long QueueId) {
                    speexMaxReported = false;
                }

                @Override
                public void onSmsSend(List<String> messages, String phone) {
                    // When the sender falls back to SMS, the messages are handed to the
                    // application's SMS queue.
                    RenvaTroApplication.getAppContext().getSmsQueue().addSms(messages, phone, true);
                }
            };

            long date_ = new Date().getTime();
            int packetId = RenvaTroApplication.getAppContext().getPacketid();

            String imei = ToolBox.getDeviceImei(this);
            String latitud = String.valueOf(location.getLatitude());
            String longitud = String.valueOf(location.getLongitude());
            String accuracy = String.valueOf(location.getAccuracy());
            String pos_src = MapsUtils.codePositionSource(location.getProvider());
            int battery = Math.round(ToolBox.getBatteryLevel(this));
            int bearing = Math.round(location.getBearing());
            String vel = String.valueOf(Math.round(((double) location.getSpeed()) *3.6));
            int positionId = 0;

            // The position id is always 0 and the speed in km/h goes in the velocity field; the
            // event goes to the alarm queue, not the tracking queue.
            Packet packet = new EventPacket(sendPacketServiceListener, date_, "MAX_SPEED_EXCEEDED", packetId, 0, "SPEV", imei, latitud, longitud, accuracy, pos_src, battery, bearing, String.valueOf(positionId), "", "", vel, "", isValidLoc);

            SendPacketService.getInstance().sendPacket(packet, eventsQueueId);
        }


    }




    /**
     * Unlike the speed report, the duplicate guard is in here: once reported, later calls return
     * until a failed send or a battery level of 10 or more clears the flag.
     */
    public void reportBatteryLow(Location location) {

        if(batteryLowReported) {
            return;
        }

        batteryLowReported = true;

            if((null == RenvaTroApplication.getAppConfigData().getReaderIp()) || (Integer.parseInt(RenvaTroApplication.getAppConfigData().getReaderPort()) == 0)) {

            } else {

                String isValidLoc = checkGeoFlag(location.getLatitude(), location.getLongitude(), location.getAccuracy());

                SendPacketServiceListener sendPacketServiceListener = new SendPacketServiceListener() {
                    @Override
                    public void onSendProgress(int progress) {
                    }

                    @Override
                    public void onSendComplete(String result, long QueueId, String response) {
                        batteryLowReported = true;

                    }

                    @Override
                    public void onSendFailed(String error, long QueueId) {
                        batteryLowReported = false;
                    }

                    @Override
                    public void onSmsSend(List<String> messages, String phone) {
                        RenvaTroApplication.getAppContext().getSmsQueue().addSms(messages, phone, true);
                    }
                };

                String eventName = "LOW_BATTERY";
                long date_ = new Date().getTime();
                int packetId = RenvaTroApplication.getAppContext().getPacketid();

                String imei = ToolBox.getDeviceImei(this);
                String latitud = String.valueOf(location.getLatitude());
                String longitud = String.valueOf(location.getLongitude());
                String accuracy = String.valueOf(location.getAccuracy());
                String pos_src = MapsUtils.codePositionSource(location.getProvider());
                int battery = Math.round(ToolBox.getBatteryLevel(this));
                int bearing = Math.round(location.getBearing());
                String vel = String.valueOf(Math.round(((double) location.getSpeed()) *3.6));
                int positionId = 0;
                EventPacket packet = new EventPacket(sendPacketServiceListener, date_, eventName, packetId, 0, "SPLB", imei, latitud, longitud, accuracy, pos_src, battery, bearing, String.valueOf(positionId), "", "", vel, "", isValidLoc);
                // SMS fallback for this event is turned off when the application reports SMS
                // backup as 0.
                if (RenvaTroApplication.getAppContext().isSMSBackupEnabled() == 0) {
                    packet.setSendSmsOnFail(false);
                }
                SendPacketService.getInstance().sendPacket(packet, eventsQueueId);
            }
        }


    /**
     * Each tracking packet takes the next value of the application's tracking sequence as its id
     * and is queued on the position queue.
     */
    public void sendLocation(Location location)
    {

        long packetid = RenvaTroApplication.getAppContext().getTrackingSequence();

        Date date = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();


        String user = "Test";
        TrackingPacket trackingPacket = new TrackingPacket(location, date, packetid, ToolBox.getBatteryLevel(this), user, ToolBox.getDeviceImei(this),"TRACKER");

        SendPacketService.getInstance().sendPacket(trackingPacket,queueId);

    }


    /**
     * Returns "V" unless a geofence with more than two points, the minimum for an enclosed area,
     * is configured; then MapsUtils decides the flag from the position and accuracy.
     */
    private String checkGeoFlag(double currentLat, double currentLong, float accuracy) {

        String geoFlag = "V";
        if (RenvaTroApplication.getAppGlobalData().getGeocercaDealer().getGeocercaCoords().size() > 2) {
            geoFlag = MapsUtils.isValidLocation(currentLat, currentLong, accuracy);
        }
        return geoFlag;
    }


}
