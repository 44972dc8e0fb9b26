package com.renvatro.android.smartpanicsNG.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;

/**
 * Esta clase se inicializa cuando la aplicacion es re-instalada en el Smartphone.
 */
public class ReinstallAppReceiver extends BroadcastReceiver {

    public ReinstallAppReceiver() {
    }

    /**
     * Only writes a log entry when the broadcast arrives; nothing is restored or reset here.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        new ReadWriteLog().writeOnLog("ReinstallAppReceiver broadcast executed");
    }
}
