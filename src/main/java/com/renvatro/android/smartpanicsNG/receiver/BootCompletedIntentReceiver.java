/*
 * On boot it restarts the location report service, the saved geofences, the power-button listener
 * and the heartbeat schedule, provided the server address is known and the terms flag is set.
 * Then, for any action it receives, it writes a log line and sets a repeating wake-up alarm that
 * fires BTAlarmReceiver about one second later and every fifteen minutes after that, which is how
 * that receiver's reconnect check keeps running.
 */
package com.renvatro.android.smartpanicsNG.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.helper.GeofenceHelper;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceRepository;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Esta clase se inicializa al iniciar el Smartphone y se encarga de inicializar
 * el Servicio de GPS, Geocercas, y Botón de Pánico.
 * Ademas establece el Alarm Manager para poder ejecutar BTAlarmReceiver.
 */
public class BootCompletedIntentReceiver extends BroadcastReceiver {

    /**
     * Holds the context of the last boot broadcast; it is assigned only in onReceive.
     */
    Context context;

    /**
     * Android instantiates manifest-declared receivers through a public no-argument constructor.
     */
    public BootCompletedIntentReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.i("TAG", "onReceive BOOT_COMPLETED");

            new ReadWriteLog().writeOnLog("BootCompleted: " + intent.getAction());
            this.context = context;
            //verify that there is a valid terms in smartpanics ng
            if (RenvaTroApplication.getAppServerData().getIp() != null &&
                    !FirstConfigSharedPreferenceRepository.isTermsAppNotSetted()) {
                //Check tracking service
                if (TrackingSharedPreferenceRepository.getTrackingEnabled() == 2) {
                    RenvaTroApplication.getAppContext().startGeoLocationReportService();
                }
                //Check geofences
                if (RenvaTroApplication.getAppContext().getGeocercas().size() > 0) {
                    GeofenceHelper geofenceHelper = new GeofenceHelper(context);
                    Log.i("GEOCERCAS", "Reiniciar Geocercas");
                    geofenceHelper.crearGeocercas(RenvaTroApplication.getAppContext().getGeocercas());
                }
                //Check alarm button
                if (RenvaTroApplication.getAppGlobalData().getSosOnPowerButton() == 1) {
                    RenvaTroApplication.getAppContext().startPowerButtonListenerService();
                } else {
                    RenvaTroApplication.getAppContext().stopPowerButtonListenerService();
                }
                //Check heartbeat
                RenvaTroApplication.getAppContext().scheduleHeartBeatService(0);

            }
        }

        // This block sits outside the boot-action check, so the alarm is set for any action
        // delivered here; any exception from scheduling is caught and dropped.
        try {
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            Date currentTime = new Date();
            String currentDateTimeFormatted = simpleDateFormat.format(currentTime).toString();

            new ReadWriteLog().writeOnLog("BTAlarm", currentDateTimeFormatted.substring(0, 8), currentDateTimeFormatted.substring(8, 14), "MUST_RECONNECT_BOOT", "BTAlarm", "", "");

            AlarmManager alarmMgr = (AlarmManager) RenvaTroApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
            Intent intentBTAlarmReceiver = new Intent(RenvaTroApplication.getAppContext(), BTAlarmReceiver.class);
            // Request code 0 and flags 0 yield an equal PendingIntent each time, so setting the
            // repeating alarm again replaces the earlier schedule rather than adding a second one.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(RenvaTroApplication.getAppContext(), 0, intentBTAlarmReceiver, 0);
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarmIntent);
        } catch (Exception eBAlarmMgr) {
        }
    }
}
