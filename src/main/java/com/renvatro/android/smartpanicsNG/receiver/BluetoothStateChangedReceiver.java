/*
 * Reacts to the phone's Bluetooth adapter turning off or on by stopping or starting the configured
 * panic-button service, but only when a panic button is configured. The config value
 * getFuncBtnBluetooth selects the service: 1 means FlicButtonService, 2 means ValrtService, and
 * any other value leaves both untouched.
 */
package com.renvatro.android.smartpanicsNG.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.btbutton.ValrtService;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.FlicButtonService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;

/**
 * Esta clase se inicializa para cambiar el estatus del servicio del botón Bluetooth
 * (Flic o Valrt) si se cambio el estado del Bluetooth del celular.
 */
public class BluetoothStateChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // A missing EXTRA_STATE defaults to -1, which matches neither STATE_OFF nor STATE_ON;
            // the intermediate turning-on and turning-off states are ignored as well.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {

                // Services are stopped only if a button was configured; otherwise the broadcast
                // has no effect.
                if (BtButtonSharedPreferenceRepository.isPanicButtonConfigured()) {
                    if (RenvaTroApplication.getAppConfigData().getFuncBtnBluetooth() == 1) {
                        context.stopService(new Intent(context, FlicButtonService.class));
                    } else if (RenvaTroApplication.getAppConfigData().getFuncBtnBluetooth() == 2) {
                        context.stopService(new Intent(context, ValrtService.class));
                    }
                }

            } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {

                if (BtButtonSharedPreferenceRepository.isPanicButtonConfigured()) {
                    // From API 26 (O) the services are started with startForegroundService, which
                    // requires the started service to call startForeground soon after; older
                    // versions use plain startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (RenvaTroApplication.getAppConfigData().getFuncBtnBluetooth() == 1) {
                            context.startForegroundService(new Intent(context, FlicButtonService.class));
                        } else if (RenvaTroApplication.getAppConfigData().getFuncBtnBluetooth() == 2) {
                            context.startForegroundService(new Intent(context, ValrtService.class));
                        }
                    } else {
                        if (RenvaTroApplication.getAppConfigData().getFuncBtnBluetooth() == 1) {
                            context.startService(new Intent(context, FlicButtonService.class));
                        } else if (RenvaTroApplication.getAppConfigData().getFuncBtnBluetooth() == 2) {
                            context.startService(new Intent(context, ValrtService.class));
                        }
                    }
                }

            }
        }
    }
}
