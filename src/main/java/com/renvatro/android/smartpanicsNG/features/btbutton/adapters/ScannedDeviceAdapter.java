/*
 * Lists scanned Bluetooth devices in a list view, with one row per device address showing the
 * device's display name. Scan results go through update, which either refreshes the RSSI of a
 * device already listed or appends a new entry, then redraws.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;

import java.util.List;

public class ScannedDeviceAdapter extends ArrayAdapter<ScannedDevice> {

    /**
     * This is the list given to the constructor and to ArrayAdapter, and update reads and appends
     * to it directly.
     */
    private List<ScannedDevice> list;
    private LayoutInflater inflater;
    private int resId;

    public ScannedDeviceAdapter(Context context, int resourceId, List<ScannedDevice> scannedDevices) {
        super(context, resourceId, scannedDevices);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resId = resourceId;
        list = scannedDevices;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ScannedDevice scannedBtDevice = getItem(position);

        if (convertView == null) {
            // Inflation happens only when no recycled row is supplied, and the new row gets no
            // parent.
            convertView = inflater.inflate(resId, null);
        }


        TextView vendor = convertView.findViewById(R.id.device_name);
        vendor.setText(scannedBtDevice.getDisplayName());


        return convertView;
    }

    public void update(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Results without an address are dropped because the address is the key used to match
        // entries.
        if (device == null || device.getAddress() == null) {
            return;
        }

        boolean isNew = true;

        // Refresh the RSSI of an already listed device, matched by address
        for (ScannedDevice scannedDevice : list) {
            if (device.getAddress().equals(scannedDevice.getDevice().getAddress())) {
                isNew = false;
                scannedDevice.setRssi(rssi);
                break;
            }
        }
        if (isNew) {
            list.add(new ScannedDevice(device, rssi));
        }

        // This runs on both paths, so an RSSI change alone also refreshes the rows.
        notifyDataSetChanged();
    }

}
