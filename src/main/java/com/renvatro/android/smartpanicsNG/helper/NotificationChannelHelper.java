package com.renvatro.android.smartpanicsNG.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;

/**
 * Registers the app's notification channels; the IDs are referenced by NotificationHelper and must
 * stay stable, since an existing channel's settings are kept by the system.
 */
public class NotificationChannelHelper extends ContextWrapper {

    public static final String NOTIFICATION_BACKGROUND_SERVICES_CHANNEL_ID = "10001";
    private final static String NOTIFICATION_BACKGROUND_SERVICES_CHANNEL_NAME = "BACKGROUND SERVICES";
    
    public static final String NOTIFICATION_EVENT_CHANNEL_ID = "10002";
    private final static String NOTIFICATION_EVENT_CHANNEL_NAME = "EVENT";

    public static final String NOTIFICATION_BLUETOOTH_SERVICES_CHANNEL_ID = "10003";
    private final static String NOTIFICATION_BLUETOOTH_SERVICES_CHANNEL_NAME = "BLUETOOTH";

    public static final String NOTIFICATION_ALARM_SERVICES_CHANNEL_ID = "10004";
    private final static String NOTIFICATION_ALARM_SERVICES_CHANNEL_NAME = "ALARM_SERVICES";

    public NotificationChannelHelper(Context base) {
        super(base);
    }

    /**
     * Channels exist only from Android O, so older versions skip this; calling it again with the
     * same IDs is allowed.
     */
    public void createChannels() {

        // create android channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel androidChannel = new NotificationChannel(NOTIFICATION_BACKGROUND_SERVICES_CHANNEL_ID,
                    NOTIFICATION_BACKGROUND_SERVICES_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

            // Sets whether notifications posted to this channel should display notification lights
            androidChannel.enableLights(true);
            // Sets whether notifications posted to this channel should appear on the lockscreen or not
            androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            // create android channel for SD bluetooth

            NotificationChannel androidChannelBluetooth = new NotificationChannel(NOTIFICATION_BLUETOOTH_SERVICES_CHANNEL_ID,
                    NOTIFICATION_BLUETOOTH_SERVICES_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            // Sets whether notifications posted to this channel should display notification lights
            androidChannelBluetooth.enableLights(false);
            // Sets whether notifications posted to this channel should appear on the lockscreen or not
            androidChannelBluetooth.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);


            // create android channel for panics events

            NotificationChannel androidChannelEvents = new NotificationChannel(NOTIFICATION_EVENT_CHANNEL_ID,
                    NOTIFICATION_EVENT_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            // Sets whether notifications posted to this channel should display notification lights
            androidChannelEvents.enableLights(true);
            // Sets whether notifications posted to this channel should appear on the lockscreen or not
            androidChannelEvents.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // create android channel for alarm services
            NotificationChannel androidChannelAlarmServices = new NotificationChannel(NOTIFICATION_ALARM_SERVICES_CHANNEL_ID, NOTIFICATION_ALARM_SERVICES_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            // Alarm channel uses high importance and red lights so it can interrupt, and shows on
            // the lockscreen.
            androidChannelAlarmServices.enableLights(true);
            androidChannelAlarmServices.setLightColor(Color.RED);
            androidChannelAlarmServices.setDescription(NOTIFICATION_ALARM_SERVICES_CHANNEL_NAME);
            androidChannelAlarmServices.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // Only event and alarm channels are public on the lockscreen; background and bluetooth
            // stay private.
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (manager != null) {
                manager.createNotificationChannel(androidChannel);
                manager.createNotificationChannel(androidChannelEvents);
                manager.createNotificationChannel(androidChannelBluetooth);
                manager.createNotificationChannel(androidChannelAlarmServices);
            }
        }

    }
}
