/*
 * Static helpers used across the app: screen-shape and display-density checks, battery percentage,
 * a persisted device identifier, density substitution in URLs, timestamp strings and opening an
 * SMS composer. The identifier methods share the default SharedPreferences key "imei", which only
 * setImei writes. So getDeviceImei returns whatever getRandomImei or an earlier getDeviceImei call
 * stored. setDPI depends on getDensityName and on the application context being reachable.
 */
package com.renvatro.android.smartpanicsNG.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class ToolBox {
    /**
     * True when width lies within 20% either side of height. For height 1000 the accepted range is
     * 800 to 1200, so width 1100 passes and width 1250 fails.
     */
    public static boolean isSquareScreen(int width, int height) {
        double squareSizeFactor = 0.2;
        double maxCenterSquare = (double) height + (double) height * squareSizeFactor;
        double minCenterSquare = (double) height - (double) height * squareSizeFactor;

        return width >= minCenterSquare && width <= maxCenterSquare;
    }

    public static float getBatteryLevel(Context context) {

        float batteryLevelFloat = 0;
        // With a null receiver nothing is registered; the call only returns the last sticky
        // battery broadcast, or null.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int batteryLevel = -1;
        int batteryScale = -1;

        if (batteryIntent != null) {
            batteryLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            batteryScale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }

        // Both extras must be present, otherwise the method returns 0. A level of 45 on a scale of
        // 50 gives 90.0.
        if (batteryLevel != -1 && batteryScale != -1) {
            batteryLevelFloat = ((float) batteryLevel / (float) batteryScale) * 100;
        }

        return batteryLevelFloat;

    }

    /**
     * Returns the identifier stored under "imei" when it is non-empty; otherwise it builds one. In
     * debug mode a fixed literal is returned and preferences are neither read nor written.
     */
    public static String getDeviceImei(final Context context) {
        if(RenvaTroApplication.DEBUG_MODE)
            return "357715081358766";
        else {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            String deviceImei = settings.getString("imei", null);
            if(deviceImei != null && !deviceImei.isEmpty())
                return deviceImei;
            else {
                String tmpDeviceImei = UUID.randomUUID().toString();
                // On API levels above P the platform identifier is never read; the random UUID is
                // stored and returned.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    setImei(settings, tmpDeviceImei);
                    new ReadWriteLog().writeOnLog("Se agrega IMEI UUID");
                    return tmpDeviceImei;
                } else {
                    // Without READ_PHONE_STATE the app data is cleared, a NAK broadcast is sent
                    // and a toast is queued. An empty string is returned with nothing stored, so
                    // the next call tries again.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                        // Cerramos sesion.
                        RenvaTroApplication.getAppContext().clearData();
                        context.sendBroadcast(new Intent().setAction("com.smartpanics.android.conecta2.NAK_BROADCAST"));

                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        new ReadWriteLog().writeOnLog("Sin permiso para leer IMEI");
                        // The toast is posted to the main looper, so it is shown there even when
                        // this method runs on another thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, R.string.permission_denied_sim_android, Toast.LENGTH_LONG).show();
                            }
                        });
                        return "";
                    }
                    else {
                        try {
                            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                            String deviceId = telephonyManager.getDeviceId();
                            // A device id equal to this fixed value is replaced by the generated
                            // UUID before it is stored. If getDeviceId returns null, equals throws
                            // and the catch branch stores the UUID instead.
                            if(deviceId.equals("000000000000000"))
                                deviceId = tmpDeviceImei;
                            setImei(settings, deviceId);
                            return deviceId;
                        } catch (Exception e) {
                            new ReadWriteLog().writeOnLog("Error al obtener imei:" + e.getMessage());
                            setImei(settings, tmpDeviceImei);
                            return tmpDeviceImei;
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws 15 characters from digits and lowercase letters and uppercases them. The result is
     * stored under "imei" and returned; both come from the same builder, so they match.
     */
    public static String getRandomImei(SharedPreferences settings) {
        char[] ALLOWED_CHARACTERS = "1234567890abcdefghijklmnopqrstuvwxyz".toCharArray();
        Random random = new Random();
        StringBuilder sb = new StringBuilder(15);
        for (int i = 0; i < 15; i++) {
            int randomCharAt = random.nextInt(ALLOWED_CHARACTERS.length);
            sb.append("1234567890abcdefghijklmnopqrstuvwxyz".substring(randomCharAt, randomCharAt+1));
        }
        setImei(settings, sb.toString().toUpperCase());
        return sb.toString().toUpperCase();
    }

    /**
     * apply writes to disk asynchronously, but the in-memory preferences hold the new value at
     * once, so an immediate getDeviceImei call reads it back.
     */
    private static void setImei(SharedPreferences settings, String deviceImei) {
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putString("imei", deviceImei);
        prefEditor.apply();
    }

    /**
     * Replaces every "{dpi}" in url with the current density name, so at density 2.0
     * "img/{dpi}/a.png" becomes "img/xhdpi/a.png". A NullPointerException, for example when no
     * application context is reachable, returns url unchanged.
     */
    public static java.lang.String setDPI(java.lang.String url) {
        try {
            return url.replace("{dpi}", getDensityName(RenvaTroApplication.getAppContext().getResources().getDisplayMetrics().density));
        } catch (java.lang.NullPointerException ex) {
            return url;
        }
    }

    public static String getLogDateString() {
        // Produces fourteen digits, from year down to seconds, in the device time zone; Locale.US
        // keeps the digits ASCII.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        return sdf.format(new Date()).toString();
    }

    /**
     * Opens the SMS composer addressed to numberTo with msg filled in; it does not send the
     * message itself. When no app handles smsto: nothing happens.
     */
    public static void sendSMS(Activity activity, String msg, String numberTo) {
        Intent intentRenvatroSMS = new Intent(Intent.ACTION_VIEW);
        String strSMS = "smsto:" + numberTo;
        Log.d("@-Toolbox", "SMS - " + strSMS);
        intentRenvatroSMS.setData(Uri.parse((strSMS)));
        intentRenvatroSMS.putExtra("sms_body", msg);
        if (intentRenvatroSMS.resolveActivity(activity.getPackageManager()) != null) {
            Log.d("@-Toolbox", "Start Sending SMS");
            activity.startActivity(intentRenvatroSMS);
        }
    }

    /**
     * Matches exact density values only: 0.75 and 1 give mdpi, 1.5 gives hdpi, 2 gives xhdpi and 3
     * gives xxhdpi. Any other value, such as 2.625 or 4, falls through to xxhdpi. 0.75 and 1.5 are
     * exact in float, so comparing them with double literals works.
     */
    public static String getDensityName(float density) {
        if (density == 0.75) {
            return "mdpi";
        } else if (density == (float) 1) {
            return "mdpi";
        } else if (density == 1.5) {
            return "hdpi";
        } else if (density == (float) 2) {
            return "xhdpi";
        } else if (density == (float) 3) {
            return "xxhdpi";
        }
        return "xxhdpi";
    }
}
