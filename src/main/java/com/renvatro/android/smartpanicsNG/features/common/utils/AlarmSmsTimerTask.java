package com.renvatro.android.smartpanicsNG.features.common.utils;

import android.content.Context;

import com.renvatro.android.smartpanicsNG.domain.Contact;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Clase usada con sos timer, que al disparar una alarma envía el SMS con la alarma a todos los
 * contactos del contacto de alarma.
 **/
public class AlarmSmsTimerTask extends TimerTask {
    int index = 0;
    private List<Contact> contacts;
    private String latitud;
    private String longitud;
    private Timer smsTimer;
    private Context ctx;
    private String alarm;

    public AlarmSmsTimerTask(Context context, String alarm, List<Contact> c, String latitud, String longitud, Timer smsTimer) {
        this.contacts = c;
        this.latitud = latitud;
        this.longitud = longitud;
        this.smsTimer = smsTimer;
        this.ctx = context;
        this.alarm = alarm;
    }

    @Override
    public void run() {
        // Each run sends to one contact and advances index, so contacts are messaged one per timer
        // tick; an empty list cancels on the first tick.
        if (index < contacts.size()) {
            AlarmUtils.sendAlarmSms(latitud, longitud, ctx, alarm, contacts.get(index));
            index++;
        } else {
            // Once every contact has been sent, this task and the owning timer are both cancelled
            // so no further ticks run; a null smsTimer is tolerated.
            cancel();
            try {
                smsTimer.cancel();
                smsTimer.purge();
            } catch (NullPointerException e) {
            }
        }
    }
}
