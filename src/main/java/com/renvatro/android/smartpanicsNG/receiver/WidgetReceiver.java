/*
 * Turns a home-screen widget broadcast into an alarm launch. onReceive vibrates, stops if no
 * server IP is known, and maps the intent action to an alarm name for launchAlarm. launchAlarm
 * writes a widget-click log entry and clears the application's event-processed flag. It then opens
 * SplashActivity with the alarm name, or AlertaComposeActivity for the I-am-here alert, and one
 * second later broadcasts the same alarm name.
 */
package com.renvatro.android.smartpanicsNG.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.talerts.AlertaComposeActivity;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

public class WidgetReceiver extends BroadcastReceiver {
    /**
     * onReceive compares the incoming action with these; an action matching none of the first four
     * is handled as I_AM_HERE.
     */
    public static final String SOS_INTENT = "com.smartpanics.android.conecta2.action.SmartPanicsSosIntent";
    public static final String SOS_TIMER_INTENT = "com.smartpanics.android.conecta2.action.SmartPanicsSosTimerIntent";
    public static final String FIRE_INTENT = "com.smartpanics.android.conecta2.action.SmartPanicsFireIntent";
    public static final String ASSISTANCE_INTENT = "com.smartpanics.android.conecta2.action.SmartPanicsAssistanceIntent";
    public static final String I_AM_HERE_INTENT = "com.smartpanics.android.conecta2.action.SmartPanicsIamHereIntent";

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d("Widget", "broadcast recibido" );
        // The 500 ms vibration happens on every broadcast, before the login check, so it also
        // occurs when the launch is then refused.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);

        // A null server IP is treated as not logged in: a toast shows the login error and no log
        // entry, activity start or delayed broadcast follows.
        if (RenvaTroApplication.getAppServerData().getIp() == null )
        {
            Toast.makeText(context, context.getText( R.string.login_error), Toast.LENGTH_LONG).show();
            return;
        }
        if (intent.getAction().equals(SOS_INTENT)) {
            launchAlarm(context,Constants.SOS);
        } else if (intent.getAction().equals(SOS_TIMER_INTENT)) {
            launchAlarm(context,Constants.SOS_TIMER);
        } else if (intent.getAction().equals(FIRE_INTENT)) {
            launchAlarm(context,Constants.FIRE);
        }else if (intent.getAction().equals(ASSISTANCE_INTENT)) {
            launchAlarm(context,Constants.ASSISTANCE);
        }else {
            launchAlarm(context,Constants.I_AM_HERE);
        }

    }

    /**
     * Fire and assistance log the configured home-button name when it is non-empty, otherwise the
     * constant. SOS and SOS timer both log the SOS alarm code. I-am-here writes no click entry.
     */
    private void launchAlarm(final Context context, final String alarmName){

        ToolBox.getLogDateString();

        if(alarmName.equals(Constants.FIRE)){
            if(!RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre().equals("")){
                new ReadWriteLog().logWidgetClickAlarm(RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre(),RenvaTroApplication.getAppConfigData().getFireAlarmCode(),"");
            }else{
                new ReadWriteLog().logWidgetClickAlarm(Constants.FIRE, RenvaTroApplication.getAppConfigData().getFireAlarmCode(),"");
            }
        }else if(alarmName.equals(Constants.ASSISTANCE)){
            if(!RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre().equals("")){
                new ReadWriteLog().logWidgetClickAlarm(RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre(),RenvaTroApplication.getAppConfigData().getAssistanceAlarmCode(),"");
            }else{
                new ReadWriteLog().logWidgetClickAlarm(Constants.ASSISTANCE, RenvaTroApplication.getAppConfigData().getAssistanceAlarmCode(),"");
            }
        }else if(alarmName.equals(Constants.SOS)){
            new ReadWriteLog().logWidgetClickAlarm(Constants.SOS, RenvaTroApplication.getAppConfigData().getSosAlarmCode(),"");
        }else if(alarmName.equals(Constants.SOS_TIMER)){
            new ReadWriteLog().logWidgetClickAlarm(Constants.SOS_TIMER, RenvaTroApplication.getAppConfigData().getSosAlarmCode(),"");
        }
        // Cleared for every alarm type, including I-am-here, before any activity is started.
        RenvaTroApplication.getAppContext().setEventProcessed(false);

        // The four panic alarms go through SplashActivity, which gets the name in the
        // alarm_to_send extra; FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is
        // not an activity.
        if (alarmName.equals(Constants.FIRE) || alarmName.equals(Constants.ASSISTANCE) || alarmName.equals(Constants.SOS) || alarmName.equals(Constants.SOS_TIMER)) {
            Intent intent = new Intent(RenvaTroApplication.getAppContext() ,SplashActivity.class);
            intent.putExtra("alarm_to_send", alarmName);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else{
            // Only I-am-here reaches this branch; it opens the compose screen directly with the
            // fixed alert code SPEA and the estoy-aqui flag set.
            Intent intent = new Intent(RenvaTroApplication.getAppContext(), AlertaComposeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXTRA_NAME", context.getString(R.string.here_i_am));
            intent.putExtra("EXTRA_ALERT_CODE", "SPEA");
            intent.putExtra("EXTRA_IS_ESTOY_AQUI", true);
            context.startActivity(intent);
        }

        // The Handler uses the looper of the thread calling onReceive. The delayed broadcast
        // carries the same alarm_to_send value as the SplashActivity extra and is sent for every
        // alarm type, I-am-here included.
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.smartpanics.android.conecta2.WIDGET_ALARM_BROADCAST");
                intent.putExtra("alarm_to_send", alarmName);
                context.sendBroadcast(intent);
            }
        }, 1000);

    }

}
