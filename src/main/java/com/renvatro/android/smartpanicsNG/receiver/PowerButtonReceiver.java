/*
 * Counts power-button broadcasts and starts the SOS flow when four arrive within five seconds of
 * the first one. This happens only when SOS on power button is enabled, the home panic button is
 * visible and no call is active. The count and the first-press time live in the POWER_BUTTON
 * preferences, so they persist between broadcasts. On the fourth press it resets them, logs and
 * vibrates, then either flags the alarm module for background handling or opens SplashActivity,
 * followed two seconds later by MapAlarmsActivity with the SOS codes.
 */
package com.renvatro.android.smartpanicsNG.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.AppLifecycleCallback;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.sharedpreferences.modulespref.ModulesSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import java.util.Date;

/**
 * Esta clase se inicializa al detectar que se precionó el Botón de Power del Smartphone
 * Y a travez de este broadcast se inicia la actividad Main del App.
 */
public class PowerButtonReceiver extends BroadcastReceiver {

    private final String TAG = "PowerButtonReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Received ");

        // Either setting being off ends handling before any count is kept.
        if(RenvaTroApplication.getAppGlobalData().getSosOnPowerButton() == 0 ||
                RenvaTroApplication.getAppConfigData().getBtnHomePanicoVisible() != 1){
            return;
        }

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int callState = telephony.getCallState();

        // Presses during ringing or an active call are ignored and leave the count unchanged.
        if (callState != TelephonyManager.CALL_STATE_IDLE) {
            return;
        }

        Date currentTime = new Date();

        // The window is measured from lastEvent, which is written only when a sequence starts. For
        // example, presses at 0, 1, 2 and 3 seconds reach count 4 and fire, while a press 6
        // seconds after the first starts a new sequence at count 1.
        if(currentTime.getTime() - getPowerVolumeEvent().getTime() < 5000){
            int count = getPowerEventCount();
            count++;
            Log.d(TAG, "Count: "+count);
            Log.d(TAG, "Diff date: "+(currentTime.getTime() - getPowerVolumeEvent().getTime()));
            if(count == 1){
                savePowerVolumeEvent(currentTime);
                savePowerEventCount(count);
            }else if(count >= 4){
                // Resetting lastEvent to time 0 makes the next press fall outside the window and
                // start fresh at count 1.
                savePowerEventCount(0);
                savePowerVolumeEvent(new Date(0));
                Log.d(TAG, "Launching app");

                String currentDateTimeFormatted = ToolBox.getLogDateString();
                new ReadWriteLog().writeOnLog("User started SOS with Power button", currentDateTimeFormatted.substring(0, 8), currentDateTimeFormatted.substring(8, 14), "", "", "");

                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // The pattern alternates off and on durations in milliseconds: wait 0, vibrate
                // 300, pause 100, vibrate 500, pause 100; -1 plays it once without repeating.
                long[] pattern = {0, 300, 100, 500, 100};
                v.vibrate(pattern, -1);


                // On API 28 and up, when the app is not in the foreground, no activity is started;
                // only the background alarm flag is saved.
                if (!AppLifecycleCallback.appIsInTop &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ModulesSharedPreferenceRepository.setAlarmModuleInBackground(true);
                }else {
                    Intent i = new Intent(RenvaTroApplication.getAppContext(), SplashActivity.class);
                    i.setAction(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);

                    // The Handler built without arguments posts to the current thread's looper;
                    // the two-second delay opens the alarm screen after the splash activity has
                    // been started.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent i = new Intent(RenvaTroApplication.getAppContext(), MapAlarmsActivity.class);
                            i.putExtra("code", RenvaTroApplication.getAppConfigData().
                                    getSosAlarmCode());
                            i.putExtra("cancelCode", RenvaTroApplication.getAppConfigData().
                                    getSosCancelAlarmCode());
                            i.putExtra("alarm", Constants.SOS);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            context.startActivity(i);
                        }
                    }, 2000);
                }

            }else{
                savePowerEventCount(count);
            }
        }else{
            Log.d(TAG, "Count: 1");
            savePowerEventCount(1);
            savePowerVolumeEvent(currentTime);
        }
    }

    /**
     * These helpers write with commit, so each value is stored before onReceive continues; missing
     * keys read back as count 0 and lastEvent 0.
     */
    void savePowerVolumeEvent(Date date){
        SharedPreferences sharedPref = RenvaTroApplication.getAppContext().getSharedPreferences("POWER_BUTTON", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("lastEvent", date.getTime());
        editor.commit();
    }

    void savePowerEventCount(int count){
        SharedPreferences sharedPref = RenvaTroApplication.getAppContext().getSharedPreferences("POWER_BUTTON", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("count", count);
        editor.commit();
    }

    int getPowerEventCount(){
        SharedPreferences sharedPref = RenvaTroApplication.getAppContext().getSharedPreferences("POWER_BUTTON", Context.MODE_PRIVATE);
        return sharedPref.getInt("count", 0);
    }

    Date getPowerVolumeEvent(){
        SharedPreferences sharedPref = RenvaTroApplication.getAppContext().getSharedPreferences("POWER_BUTTON", Context.MODE_PRIVATE);
        return new Date(sharedPref.getLong("lastEvent", 0));
    }
}
