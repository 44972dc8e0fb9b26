package com.renvatro.android.smartpanicsNG.features.btbutton.service;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.renvatro.android.smartpanicsNG.features.btbutton.utils.BluetoothLeHelper;

import java.util.HashMap;

/**
 * Bound-service form of BluetoothLeHelper, for callers that reach the V.ALRT connections through a
 * LocalBinder (ValrtServiceOld). Every call goes to the app's one BluetoothLeHelper, so both forms
 * share the same connections and broadcasts.
 */
public class BluetoothLeService extends Service {

    private final IBinder binder = new LocalBinder();
    private BluetoothLeHelper helper;

    /**
     * The helper's map of open connections by MAC address.
     */
    public HashMap<String, BluetoothGatt> bluetoothGattMap;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        helper = BluetoothLeHelper.getInstance(this);
        bluetoothGattMap = helper.bluetoothGattMap;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public boolean initialize() {
        return helper.initialize();
    }

    public boolean connect(String address) {
        return helper.connect(address);
    }

    public void disconnect(BluetoothGatt gatt) {
        helper.disconnect(gatt);
    }
}
