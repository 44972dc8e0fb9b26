/*
 * Handles location-provider change broadcasts in two independent steps. First, when the server
 * address is known and the CONFIG TERMS flag is false, it logs which providers are enabled and
 * marks CONFIGURE_GEOFENCE when none are. When a provider is enabled again while that mark is set
 * and geofences exist, it starts RestartPlayServicesService. Second, on PROVIDERS_CHANGED it
 * checks the GPS provider and sends one GPS_OFF event packet per on-to-off transition, tracked in
 * previusStatusGPSON, on the queue given to getInstance.
 */
package com.renvatro.android.smartpanicsNG.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.EventPacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.service.impl.RestartPlayServicesService;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Esta clase se inicializa para detectar el estatus del GPS
 */
public class LocationProviderIntentReceiver extends BroadcastReceiver {
    /**
     * Single shared instance created by getInstance; the public constructor makes separate
     * instances that do not touch it.
     */
    private static LocationProviderIntentReceiver instance;
    /**
     * Queue id passed to SendPacketService for GPS_OFF packets; it stays 0 for instances made with
     * the public constructor.
     */
    long queueIdGPSStatus;
    // verdadero y solo apagado, transicion solamente
    private boolean previusStatusGPSON = true;

    public LocationProviderIntentReceiver() {
    }

    private LocationProviderIntentReceiver(long queueIdGPSStatus) {
        this.queueIdGPSStatus = queueIdGPSStatus;
    }

    /**
     * The argument is used only on the first call; later calls return the existing instance with
     * its original queue id.
     */
    public static LocationProviderIntentReceiver getInstance(long queueIdGPSStatus) {
        if (instance == null) {
            instance = new LocationProviderIntentReceiver(queueIdGPSStatus);
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("LocationProvider", "Geofence debug");

        if (RenvaTroApplication.getAppServerData().getIp() != null) {
            SharedPreferences prefs = RenvaTroApplication.getAppContext().getSharedPreferences("CONFIG", Context.MODE_PRIVATE);

            if (!prefs.getBoolean("TERMS", false)) {

                ArrayList<String> enabledProviders = getLocationServicesStatus();
                String currentDateTimeFormatted = ToolBox.getLogDateString();
                String enabled = "";

                // Joins provider names with a comma, for example GPS and network both on gives
                // "GPS, NET"; an empty list becomes "none" below.
                for (String provider : enabledProviders) {
                    if (!enabled.equals("")) {
                        enabled += ", ";
                    }

                    enabled += provider;
                }

                if (enabled.equals("")) {
                    enabled = "none";
                }

                new ReadWriteLog().writeOnLog("Location services configuration changed. Enabled: " + enabled, currentDateTimeFormatted.substring(0, 8), currentDateTimeFormatted.substring(8, 14), "", "", "");

                // With no provider enabled, the flag is written with commit, synchronously, so a
                // later broadcast sees it when a provider comes back.
                if (enabledProviders.size() == 0) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("CONFIGURE_GEOFENCE", true);
                    editor.commit();
                } else {
                    if (prefs.getBoolean("CONFIGURE_GEOFENCE", false)) {
                        if (RenvaTroApplication.getAppContext().getGeocercas().size() > 0) {
                            Intent restartPlayServiceIntent = new Intent(RenvaTroApplication.getAppContext(), RestartPlayServicesService.class);
                            // On API 26 and up the service is started as a foreground service,
                            // below that with startService.
                            if (Build.VERSION.SDK_INT >= 26) {
                                RenvaTroApplication.getAppContext().startForegroundService(restartPlayServiceIntent);
                            } else {
                                RenvaTroApplication.getAppContext().startService(restartPlayServiceIntent);
                            }
                        }
                    }
                }
            }
        }

        // Runs regardless of the terms check above. matches treats the action as a regular
        // expression, and this pattern also matches the literal action string.
        if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
            boolean state = getStatusGPS(context);

            // Reports only the on-to-off edge: the field starts true, so the first off seen is
            // sent, and repeated off broadcasts send nothing until GPS is seen on again.
            if (!state && previusStatusGPSON) {
                previusStatusGPSON = false;
                reportGPSOff();
            } else if (state) {
                previusStatusGPSON = true;
            }
        }
    }

    /**
     * Checks only the GPS provider; network location being on does not count as GPS on.
     */
    public boolean getStatusGPS(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * This method reports when the GPS is off
     */
    public void reportGPSOff() {
        String deviceImei = RenvaTroApplication.getAppGlobalData().getImei();

        // An empty stored IMEI is replaced by one read from the device through ToolBox.
        if (deviceImei.length() == 0) {
            deviceImei = ToolBox.getDeviceImei(RenvaTroApplication.getAppContext());
        }

        Log.i("LocationProvider", "Change state GPS TO OFF");

        // The packet is sent only when a reader IP is set and the reader port parses to a non-zero
        // number.
        if (RenvaTroApplication.getAppConfigData().getReaderIp() != null && Integer.parseInt(RenvaTroApplication.getAppConfigData().getReaderPort()) != 0) {
            // Of the listener callbacks, only onSmsSend acts, adding the message for the given
            // receivers to the app's SMS queue; completion, progress and failure are ignored.
            EventPacket eventPacket = new EventPacket(new SendPacketServiceListener() {
                @Override
                public void onSendComplete(String packetId, long packetType, String messageToUser) {
                }

                @Override
                public void onSmsSend(List<String> smsReceptors, String message) {
                    RenvaTroApplication.getAppContext().getSmsQueue().addSms(smsReceptors, message, true);
                }

                @Override
                public void onSendProgress(int progress) {
                }

                @Override
                public void onSendFailed(String packetId, long packetType) {
                }
            }, new Date().getTime(), "GPS_OFF", RenvaTroApplication.getAppContext().getPacketid(),
                    0, "SPSG", deviceImei,
                    "0", "0", "0", "NULL", Math.round(ToolBox.getBatteryLevel(RenvaTroApplication.getAppContext())), 0,
                    "", "", "", "", "", "");
            SendPacketService.getInstance().sendPacket(eventPacket, queueIdGPSStatus);
        }
    }

    /**
     * Returns GPS first, then NET, which fixes the order in the logged list.
     */
    private ArrayList<String> getLocationServicesStatus() {
        ArrayList<String> status = new ArrayList<String>();

        RenvaTroApplication renvaTroApp = RenvaTroApplication.getAppContext();
        LocationManager locationManager = (LocationManager) renvaTroApp.getSystemService(Context.LOCATION_SERVICE);

        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isGPSEnabled) {
            status.add("GPS");
        }

        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isNetworkEnabled) {
            status.add("NET");
        }

        return status;
    }
}
