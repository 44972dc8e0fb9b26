package com.renvatro.android.smartpanicsNG.features.btbutton.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.UUID;

/**
 * Holds the GATT connections to V.ALRT panic buttons, one per MAC address, for the whole app.
 * Once a button is connected and its services are found it broadcasts ACTION_GATT_CONNECTED,
 * unlocks the button for this app and turns on its key notifications; every press and release
 * then comes as ACTION_DATA_RESPONSE with EXTRA_STATUS 1 (pressed) or 0 (released), also as the
 * text EXTRA_DATA. A lost connection broadcasts ACTION_GATT_DISCONNECTED.
 */
public class BluetoothLeHelper {
    private static final String TAG = BluetoothLeHelper.class.getSimpleName();

    public static final String ACTION_GATT_CONNECTED = "com.vsnmobil.vsnconnect.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.vsnmobil.vsnconnect.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_DATA_RESPONSE = "com.vsnmobil.vsnconnect.ACTION_DATA_RESPONSE";
    public static final String EXTRA_STATUS = "com.vsnmobil.vsnconnect.EXTRA_STATUS";
    public static final String EXTRA_DATA = "com.vsnmobil.vsnconnect.EXTRA_DATA";

    // The button's own GATT service and characteristics.
    public static final UUID SERVICE_BUTTON = UUID.fromString("fffffff0-00f7-4000-b000-000000000000");
    public static final UUID CHAR_DETECTION_CONFIG = UUID.fromString("fffffff2-00f7-4000-b000-000000000000");
    public static final UUID CHAR_KEY_PRESS = UUID.fromString("fffffff4-00f7-4000-b000-000000000000");
    public static final UUID CHAR_APP_VERIFICATION = UUID.fromString("fffffff5-00f7-4000-b000-000000000000");
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Written within 30 s of connecting, or the button stops talking to this app.
     */
    private static final byte[] APP_VERIFICATION_VALUE = {(byte) 0x80, (byte) 0xBE, (byte) 0xF5, (byte) 0xAC, (byte) 0xFF};
    private static final byte[] ENABLE_KEY_DETECTION_VALUE = {0x01};

    private static BluetoothLeHelper instance;

    /**
     * Open connections by MAC address.
     */
    public HashMap<String, BluetoothGatt> bluetoothGattMap = new HashMap<>();

    private final Context context;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * GATT writes still to do per address; a device takes one write at a time.
     */
    private final HashMap<String, ArrayDeque<Object>> pendingWrites = new HashMap<>();

    private BluetoothLeHelper(Context context) {
        this.context = context;
    }

    /**
     * Keeps the application context, so an activity or service passed in is not held.
     */
    public static synchronized BluetoothLeHelper getInstance(Context context) {
        if (instance == null)
            instance = new BluetoothLeHelper(context.getApplicationContext());
        return instance;
    }

    /**
     * False when the device has no Bluetooth.
     */
    public boolean initialize() {
        if (bluetoothManager == null)
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null)
            return false;
        bluetoothAdapter = bluetoothManager.getAdapter();
        return bluetoothAdapter != null;
    }

    /**
     * Starts connecting to the button at the address; the result comes as a broadcast. True when
     * the attempt started or the button is already connected; false without an initialized
     * adapter or with an invalid address.
     */
    public boolean connect(String address) {
        if (bluetoothAdapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address))
            return false;
        if (checkConnectionState(address))
            return true;

        BluetoothGatt old;
        synchronized (this) {
            old = bluetoothGattMap.remove(address);
        }
        if (old != null)
            old.close();

        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        BluetoothGatt gatt = device.connectGatt(context, false, gattCallback);
        if (gatt == null)
            return false;
        synchronized (this) {
            bluetoothGattMap.put(address, gatt);
        }
        return true;
    }

    public void disconnect(BluetoothGatt gatt) {
        if (gatt == null)
            return;
        synchronized (this) {
            bluetoothGattMap.remove(gatt.getDevice().getAddress());
        }
        gatt.disconnect();
        gatt.close();
    }

    public void disconnect(String address) {
        BluetoothGatt gatt;
        synchronized (this) {
            gatt = bluetoothGattMap.get(address);
        }
        disconnect(gatt);
    }

    public boolean checkConnectionState(String address) {
        if (bluetoothAdapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address))
            return false;
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        return bluetoothManager.getConnectionState(device, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * Queues the unlock and the key detection for the button, then turns on its key
     * notifications. A device without the button service is left as it is.
     */
    private void setUpButton(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(SERVICE_BUTTON);
        if (service == null)
            return;
        ArrayDeque<Object> writes = new ArrayDeque<>();

        BluetoothGattCharacteristic verification = service.getCharacteristic(CHAR_APP_VERIFICATION);
        if (verification != null) {
            verification.setValue(APP_VERIFICATION_VALUE);
            writes.add(verification);
        }
        BluetoothGattCharacteristic detection = service.getCharacteristic(CHAR_DETECTION_CONFIG);
        if (detection != null) {
            detection.setValue(ENABLE_KEY_DETECTION_VALUE);
            writes.add(detection);
        }
        BluetoothGattCharacteristic keyPress = service.getCharacteristic(CHAR_KEY_PRESS);
        if (keyPress != null) {
            gatt.setCharacteristicNotification(keyPress, true);
            BluetoothGattDescriptor config = keyPress.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            if (config != null) {
                config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                writes.add(config);
            }
        }
        synchronized (this) {
            pendingWrites.put(gatt.getDevice().getAddress(), writes);
        }
        writeNext(gatt);
    }

    /**
     * Starts the next queued write of the device; a write that cannot start is skipped.
     */
    private void writeNext(BluetoothGatt gatt) {
        while (true) {
            Object next;
            synchronized (this) {
                ArrayDeque<Object> writes = pendingWrites.get(gatt.getDevice().getAddress());
                next = writes == null ? null : writes.poll();
            }
            if (next == null)
                return;
            boolean started = next instanceof BluetoothGattDescriptor
                    ? gatt.writeDescriptor((BluetoothGattDescriptor) next)
                    : gatt.writeCharacteristic((BluetoothGattCharacteristic) next);
            if (started)
                return;
            Log.w(TAG, "GATT write not started");
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (BluetoothLeHelper.this) {
                    if (bluetoothGattMap.get(address) == gatt)
                        bluetoothGattMap.remove(address);
                    pendingWrites.remove(address);
                }
                gatt.close();
                context.sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.disconnect();
                return;
            }
            context.sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
            setUpButton(gatt);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            writeNext(gatt);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            writeNext(gatt);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (!CHAR_KEY_PRESS.equals(characteristic.getUuid()))
                return;
            byte[] value = characteristic.getValue();
            if (value == null || value.length == 0)
                return;
            int status = value[0] & 0xFF;
            Intent intent = new Intent(ACTION_DATA_RESPONSE);
            intent.putExtra(EXTRA_STATUS, status);
            intent.putExtra(EXTRA_DATA, String.valueOf(status));
            context.sendBroadcast(intent);
        }
    };
}
