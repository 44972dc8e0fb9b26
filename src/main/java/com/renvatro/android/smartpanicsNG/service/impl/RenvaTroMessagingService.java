package com.renvatro.android.smartpanicsNG.service.impl;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Message;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.EventosEstoyAquiActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.polls.PollsActivity;
import com.renvatro.android.smartpanicsNG.helper.AsyncLogToFileTask;
import com.renvatro.android.smartpanicsNG.helper.NotificationHelper;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.EventPacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostPacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.utils.AppParams;
import com.renvatro.android.smartpanicsNG.utils.NetworkUtilities;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class RenvaTroMessagingService extends FirebaseMessagingService {

    /**
     * Log tag shared by the message-received logging in this service.
     */
    private static final String TAG = "@-PUSH_SERVICE";
    private AsyncLogToFileTask mLogToFileTask;
    /**
     * Broadcast locally in the INBOX_MESSAGE branch, so only receivers registered through
     * LocalBroadcastManager for this exact string are told of new inbox mail.
     */
    public static final String ACTION_INBOX = "com.commonsware.android.downloader.action.COMPLETE";
    /**
     * queueId and packetId are written only by the ALARM_STOP branch; as instance fields they keep
     * their last values while the same service instance handles later messages.
     */
    long queueId;
    int packetId;
    private String filePacketId;
    long fileQueueId;



    /**
     * Entry point for each push; dispatch depends only on the data map, and actions not matched by
     * any case are logged but otherwise ignored.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message with an empty data map skips all dispatch; only the notification-body logging
        // at the end can run.
        if (remoteMessage.getData().size() > 0) {
            Log.i(TAG, "Message data payload: " + remoteMessage.getData());
            if (remoteMessage.getData().containsKey("action")) {
                String action = remoteMessage.getData().get("action");

                String a="Server Push received "+action;
                // The 14-character stamp is split below: the first 8 digits are the date part and
                // the last 6 the time part passed to the log.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                String TimeStamp = sdf.format(new Date());
                new ReadWriteLog().writeOnLog(a,TimeStamp.substring(0,8),TimeStamp.substring(8,14), action, "", "");
                switch (action) {
                    // Re-login uses the pushed ConfigIP only when that key exists; without it this
                    // action does nothing.
                    case "UPDATE_IP_PORT": {
                        if (remoteMessage.getData().containsKey("ConfigIP")){
                            String configIp = remoteMessage.getData().get("ConfigIP");
                            RenvaTroApplication.getAppContext().doLogin(configIp);
                        }
                    }
                    break;
                    case "SURVEY": {
                        // A survey push without id_survey is dropped, since the survey URL and
                        // PendingIntent request code are built from it.
                        if (remoteMessage.getData().containsKey("id_survey")) {
                            sendSurveyNotification(remoteMessage.getData());
                        }

                        break;
                    }
                    case "SENDLOG": {
                        sendLog();
                    }
                    break;
                    case "UPDATE_LOGIN": {
                        RenvaTroApplication.getAppContext().doLogin();
                    }
                    break;
                    case "UPDATE_LOCATION": {
                        // Schedules SendMyLocationService as a one-off job to run now;
                        // mustSchedule throws if the dispatcher cannot schedule it, and a pending
                        // job with the same tag is kept rather than replaced.
                        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
                        Job myJob = dispatcher.newJobBuilder()
                                .setService(SendMyLocationService.class)
// the JobService that will be called
                                .setTag("sendMyLocationService")        // uniquely identifies the job
                                .setRecurring(false)
// one-off job
                                .setReplaceCurrent(false)
// don't overwrite an existing job with the same tag
                                .setTrigger(Trigger.NOW)
// start immediately
                                .build();

                        dispatcher.mustSchedule(myJob);
                    }
                    break;
                    case "EVENT_IM_HERE": {
                        // The unread flag is set before the broadcast so receivers of
                        // NOTIFICATION_FILTER with showBadge see the updated state.
                        RenvaTroApplication.getAppContext().setHereNotificationUnread(true);
                        Intent intent = new Intent("NOTIFICATION_FILTER");
                        intent.putExtra("showBadge", true);
                        getApplication().sendBroadcast(intent);
                        Intent resultIntent = new Intent(getApplicationContext(), EventosEstoyAquiActivity.class);
                        resultIntent.putExtra(AppParams.EXTRA_FROM_NOTIFICATION, true);
// Create the TaskStackBuilder
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
// Add the intent, which inflates the back stack
                        stackBuilder.addParentStack(EventosEstoyAquiActivity.class);
                        // The PendingIntent below uses request code 0 with FLAG_UPDATE_CURRENT, so
                        // every event notification shares one PendingIntent whose extras are
                        // overwritten by the newest push.
                        stackBuilder.addNextIntent(resultIntent);
// Get the PendingIntent containing the entire back stack
                        PendingIntent resultPendingIntent =
                                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        // Title and body come straight from the data map; if a key is absent its
                        // value is null.
                        NotificationCompat.Builder notificationBuilder =
                                new NotificationHelper(this).getEventNotificationChannel(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"));
                        notificationBuilder.setSmallIcon(R.drawable.ic_notif_estoy_aqui)
                                .setSound(defaultSoundUri)
                                .setContentIntent(resultPendingIntent);

                        NotificationManager notificationManager =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                        // The id is the last five digits of the current epoch milliseconds, range
                        // 0 to 99999; a time ending in 04217 gives "04217" and id 4217, so
                        // separate notifications stay visible unless their times match modulo
                        // 100000.
                        int idNotif;
                        String timeStp = String.valueOf(new Date().getTime());
                        String idnotification = timeStp.substring((timeStp.length()) - 5);
                        idNotif = Integer.valueOf(idnotification);
                        notificationManager.notify(idNotif, notificationBuilder.build() /* Notification */);

                    }
                    break;
                    case "INBOX_MESSAGE": {
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_INBOX));
                        // The unread count starts at 0 when never stored and rises by one per
                        // push; apply writes it in the background.
                        SharedPreferences preferences = getSharedPreferences("PREF_INBOX",
                                Context.MODE_PRIVATE);
                        int inboxUnreadCount = preferences.getInt("INBOX_UNREAD", 0);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("INBOX_UNREAD", inboxUnreadCount + 1);
                        editor.apply();
                        // Subscribers on the default EventBus get an empty Message as a refresh
                        // signal.
                        EventBus.getDefault().post(new Message());
                        playRingtone();
                    }
                    break;
                    case "ALARM_STOP": {
                        // The background alarm service is stopped even when no alarm activity is
                        // showing.
                        RenvaTroApplication.getAppContext().stopAlarmBackgroundService();
                        try {
                            RenvaTroApplication.AlarmActivityInterface act = RenvaTroApplication.getAppContext().getCurrentAlarmActivity();
                            // Only with an active alarm screen is the stop forwarded to it and
                            // reported to the server; any exception in this block is swallowed, so
                            // a failed report leaves no trace.
                            if (act != null) {
                                act.onForceStopRequested();
                                String externalParam = Util.getTimeStampParam(true);
                                // A new send queue is created for each stop report, targeting the
                                // alarm handler path with the timestamp parameter appended.
                                queueId = SendPacketService.getInstance().createQueue(new JsonPostPacketSender("/handler/SmartPanicsAlarmHandler" + externalParam));
                                packetId = RenvaTroApplication.getAppContext().getPacketid();
                                // The battery level is rounded to the nearest whole number before
                                // being cast to int for the packet.
                                EventPacket packet = new EventPacket(null, new Date().getTime(),
                                        "ALARM STOP",
                                        packetId,
                                        0,
                                        "SPAC",
                                        ToolBox.getDeviceImei(this), "0", "0", "0",
                                        "OFF",
                                        (int) Math.round(ToolBox.getBatteryLevel(getApplicationContext())),
                                        0, "5",
                                        "", "", "", "", "");
                                // The packet goes onto the queue created just above.
                                SendPacketService.getInstance().sendPacket(packet, queueId);
                            }
                        }catch (Exception ex){

                        }
                        break;
                    }

                }

            }
        }

        // Check if message contains a notification payload.
        if(remoteMessage.getNotification() != null) {
            // The notification payload is only logged here; no notification is built from it in
            // this method.
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }
    /**
     * Plays the app's raw "push" sound once; called by the INBOX_MESSAGE branch instead of posting
     * a notification.
     */
    private void playRingtone(){
        // If the resource does not resolve, getRingtone may return null, which the check below
        // handles by playing nothing.
        Uri uri = Uri.parse("android.resource://" + getPackageName()+ "/raw/push");
        Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), uri);
        if (ringtone != null)
            ringtone.play();


    }

    /**
     * Builds and posts a notification that opens PollsActivity on the survey page named by
     * id_survey.
     */
    private void sendSurveyNotification(Map<String,String> data){
        // Announces the new survey to NOTIFICATION_FILTER receivers through the poll_id flag
        // before the notification is shown.
        Intent intent = new Intent("NOTIFICATION_FILTER");
        intent.putExtra("poll_id", true);
        getApplication().sendBroadcast(intent);
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Title and text stay empty strings when the push omits those keys, unlike the event
        // branch which passes nulls.
        String title = "";
        String text = "";
        if(data.containsKey("title")){
            title = data.get("title");
        }
        if(data.containsKey("body")){
            text = data.get("body");
        }
        // The survey URL joins the base URL with the survey id, device IMEI and user token;
        // String.format writes "null" for any of these that is null.
        String url =  NetworkUtilities.getBaseUrl() + String.format("/handler/EncuestaHTML?Id=%s&imei=%s&oauth_token=%s", data.get("id_survey"),RenvaTroApplication.getAppGlobalData().getImei(),RenvaTroApplication.getAppConfigData().getAwccUserToken());
        Intent resultIntent = new Intent(getApplicationContext(), PollsActivity.class);
        resultIntent.putExtra("from_activity", "act_notification_poll");
        resultIntent.putExtra("EXTRA_URL",url);

// Create the TaskStackBuilder
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
// Add the intent, which inflates the back stack
        stackBuilder.addParentStack(EventosEstoyAquiActivity.class);
        // The request code is the hash of the survey id, so each survey gets its own PendingIntent
        // and FLAG_UPDATE_CURRENT only replaces extras when the same survey is pushed again.
        stackBuilder.addNextIntent(resultIntent);
// Get the PendingIntent containing the entire back stack
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(String.valueOf(data.get("id_survey")).hashCode(), PendingIntent.FLAG_UPDATE_CURRENT);
        android.net.Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =   new NotificationHelper(this).getEventNotificationChannel(title, text);
        mBuilder.setSmallIcon(R.drawable.icon_polls_list)
                .setSound(defaultSoundUri)
                .setContentIntent(resultPendingIntent);


        // Same five-digit millisecond id scheme as the event notification, so survey and event
        // notifications share one id range.
        int idNotif;
        String timeStp = String.valueOf(new Date().getTime());
        String idnotification = timeStp.substring((timeStp.length()) - 5);
        idNotif = Integer.valueOf(idnotification);
        mNotifyMgr.notify(idNotif , mBuilder.build());

    }


    /**
     * Schedules SendLogsService as a one-off job to run now; if one with the tag sendLogsService
     * is already pending it is kept, and mustSchedule throws when scheduling fails.
     */
    private void sendLog() {
        FirebaseJobDispatcher dispatcher2 = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job myJob2 = dispatcher2.newJobBuilder()
                .setService(SendLogsService.class)
// the JobService that will be called
                .setTag("sendLogsService")        // uniquely identifies the job
                .setRecurring(false)
// one-off job
                .setReplaceCurrent(false)
// don't overwrite an existing job with the same tag
                .setTrigger(Trigger.NOW)
// start immediately
                .build();

        dispatcher2.mustSchedule(myJob2);

    }



    /**
     * Only stores the refreshed token in global app data; nothing in this method sends it to a
     * server.
     */
    @Override
    public void onNewToken(String  token) {
        super.onNewToken(token);
        android.util.Log.d("PUSH", "Refreshed token: " + token);
        RenvaTroApplication.getAppGlobalData().setPushToken(token);

    }

    /**
     * Only delegates to the superclass; the fields hold nothing that needs releasing here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
