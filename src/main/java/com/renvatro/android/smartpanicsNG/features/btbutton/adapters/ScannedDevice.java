package com.renvatro.android.smartpanicsNG.features.btbutton.adapters;

import android.bluetooth.BluetoothDevice;

/**
 * A Bluetooth device seen while scanning, with its last signal strength.
 */
public class ScannedDevice {

    private final BluetoothDevice device;
    private int rssi;

    public ScannedDevice(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getDeviceMac() {
        return device.getAddress();
    }

    /**
     * The advertised name, or the MAC address when the device has none.
     */
    public String getDisplayName() {
        String name = device.getName();
        return name == null || name.isEmpty() ? device.getAddress() : name;
    }
}
