/*
 * Runs on each alarm broadcast and, only while ValrtService.MUST_RECONNECT is set, tries to
 * reconnect the Bluetooth button whose UUID is saved in preferences. It logs each attempt to the
 * app log, gets the shared BluetoothLeHelper, initializes it and then connects to the saved UUID,
 * showing a toast if either step fails.
 */
package com.renvatro.android.smartpanicsNG.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.btbutton.ValrtService;
import com.renvatro.android.smartpanicsNG.features.btbutton.utils.BluetoothLeHelper;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Esta clase se encarga de verificar si se debe reconectar el botón de
 * alerta Bluetooth, y de ser asi intenta volver a conectar el boton guardado.
 * Se llama cada 15 mins por el AlarmManager.
 */
public class BTAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Context mContext = context.getApplicationContext();

        String TAG = "BTAlarm";
        Log.d(TAG, "Executed.");

        if (ValrtService.MUST_RECONNECT) {

            // The 14-character stamp is split below into an 8-character date part (yyyyMMdd,
            // substring 0 to 8) and a 6-character time part (HHmmss, substring 8 to 14) for each
            // log entry.
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

            Date currentTime = new Date();
            String currentDateTimeFormatted = simpleDateFormat.format(currentTime);

            new ReadWriteLog().writeOnLog(TAG, currentDateTimeFormatted.substring(0, 8), currentDateTimeFormatted.substring(8, 14), "MUST_RECONNECT_1", TAG, "", "");

            String btButtonUuid = BtButtonSharedPreferenceRepository.getBtButtonActionUuid();
            // An empty UUID means no button is saved, so no connection is attempted.
            if (!btButtonUuid.equals("")) {

                new ReadWriteLog().writeOnLog(TAG, currentDateTimeFormatted.substring(0, 8), currentDateTimeFormatted.substring(8, 14), "MUST_RECONNECT_2 " + btButtonUuid, TAG, "", "");

                Log.d(TAG, "Trying to connect to device: " + btButtonUuid + " | " + BtButtonSharedPreferenceRepository.getBtButtonName());

                BluetoothLeHelper bluetoothLeHelper = BluetoothLeHelper.getInstance(mContext);
                // Short-circuit order matters: connect runs only after initialize succeeds, and
                // the toast is shown when either call returns false.
                if (!bluetoothLeHelper.initialize() || !bluetoothLeHelper.connect(btButtonUuid)) {
                    Toast.makeText(mContext, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Log.d(TAG, "BT Reconnect NOT NEEDED");
        }
    }
}
