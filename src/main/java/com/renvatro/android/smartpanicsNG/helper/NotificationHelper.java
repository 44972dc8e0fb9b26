/*
 * Creates NotificationCompat builders bound to the four channel IDs defined in
 * NotificationChannelHelper, using the wrapped context. Each builder comes back unbuilt, so
 * callers can add more settings before posting it under one of the ID constants here. On Android O
 * and later, the channels must already be registered for the notifications to appear.
 */
package com.renvatro.android.smartpanicsNG.helper;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.core.app.NotificationCompat;

import com.renvatro.android.smartpanicsNG.R;

public class NotificationHelper extends ContextWrapper {

    /**
     * Posting under an ID that is already showing replaces that notification, and the same ID is
     * needed to cancel it.
     */
    public static final int TRACKING_NOTIF_ID = 400;
    public static final int BUTTON_SERVICE_NOTIF_ID = 325;
    public static final int ONMYWAY_NOTIF_ID = 1100;
    public static final int ONMYWAY_ONEMIN_NOTIF_ID = 1101;
    public static final int ALARM_NOTIF_ID = 1200;

    public NotificationHelper(Context base) {
        super(base);
    }

    public NotificationCompat.Builder getBackgroundNotificationChannel(String title, String body) {
        return new NotificationCompat.Builder(this, NotificationChannelHelper.NOTIFICATION_BACKGROUND_SERVICES_CHANNEL_ID)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.icon_tracking_notification)
                .setContentText(body)
                .setAutoCancel(true);
    }

    /**
     * PRIORITY_HIGH covers versions before O, where channel importance does not exist.
     */
    public NotificationCompat.Builder getEventNotificationChannel(String title, String body) {
        return new NotificationCompat.Builder(this, NotificationChannelHelper.NOTIFICATION_EVENT_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);
    }

    public NotificationCompat.Builder getBluetoothNotificationChannel(String title, String body) {
        return new NotificationCompat.Builder(this, NotificationChannelHelper.NOTIFICATION_BLUETOOTH_SERVICES_CHANNEL_ID)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.icon_tracking_notification)
                .setContentText(body)
                .setAutoCancel(true);
    }

    /**
     * Auto-cancel is not set here, so tapping the notification leaves it showing.
     */
    public NotificationCompat.Builder getAlarmNotificationChannel(String title, String body) {
        return new NotificationCompat.Builder(this, NotificationChannelHelper.NOTIFICATION_ALARM_SERVICES_CHANNEL_ID)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.icon_alarmas)
                .setContentText(body);
    }

}
