/*
 * Builds and sends the alarm text message. getContacts picks the contact list for an alarm type,
 * and createAlarm fills the localized template with the alarm's name, the current time and the
 * shortened coordinates. Each sendAlarmSms overload builds that text for one contact, strips "+"
 * from the number, sends it and logs success or failure. AlarmSmsTimerTask calls the Context
 * overload once per contact on each timer tick.
 */
package com.renvatro.android.smartpanicsNG.features.common.utils;

import android.app.Activity;
import android.content.Context;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Contact;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.SmsSender;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AlarmUtils {

    /**
     * Constants.SOS and Constants.SOS_TIMER share the SOS list, and Constants.FIRE gets the fire
     * list. Any other value, including an unknown one, falls through to the assistance list, and a
     * null type throws.
     */
    public static List<Contact> getContacts(String alarmTipo) {
        if (alarmTipo.equals(Constants.SOS) || alarmTipo.equals(Constants.SOS_TIMER)) {
            return RenvaTroApplication.getAppGlobalData().getSosAlarmContact();
        } else if (alarmTipo.equals(Constants.FIRE)) {
            return RenvaTroApplication.getAppGlobalData().getFireAlarmContact();
        } else {
            return RenvaTroApplication.getAppGlobalData().getAssistanceAlarmContact();
        }
    }

    public static String createAlarm(String latitud, String longitud, String alarmTipo, Context ctx) {
        // SOS types keep the constant itself as the name. Fire and assistance start from a string
        // resource and take the configured button name instead whenever that name is not empty.
        String alarmName;
        if (alarmTipo.equals(Constants.SOS) || alarmTipo.equals(Constants.SOS_TIMER)) {
            alarmName = Constants.SOS;
        } else if (alarmTipo.equals(Constants.FIRE)) {
            //Modify to get name from server configuration.
            alarmName = ctx.getResources().getString(R.string.fire);
            if (!RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre().equals(""))
                alarmName = RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre();
        } else {
            //Modify to get name from server configuration.
            alarmName = ctx.getResources().getString(R.string.assistance);
            if (!RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre().equals(""))
                alarmName = RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre();
        }

        // Recorta latitud y longitud a 8 caracteres
        if (latitud != null && latitud.length() > 7)
            latitud = latitud.substring(0, 8);
        // For example "-34.6037221" becomes "-34.6037", and a value of 7 characters or fewer is
        // left as is. A null coordinate is appended as "null" after the template text, joined to
        // the other by a comma with no space.
        if (longitud != null && longitud.length() > 7)
            longitud = longitud.substring(0, 8);
        Date d = new Date();
        String texto;
        texto = ctx.getResources().getString(R.string.sms_alarm_active_android).replace("_ALARM", alarmName).
                replace("_APPNAME", ctx.getResources().getString(R.string.app_name));
        // Date's deprecated getters give a zero-based month and a year counted from 1900, hence
        // the +1 and +1900. The fields are not zero-padded, so 9:05 shows as "9:5".
        texto = texto.replace("_DATE", d.getHours() + ":" + d.getMinutes() + " " + d.getDate() + "/" + (d.getMonth() + 1) + "/" + (d.getYear() + 1900));
        texto += latitud + "," + longitud;
        return texto;
    }

    public static void sendAlarmSms(String latitud, String longitud, Context ctx, String alarmTipo, Contact contact) {
        try {
            String texto = createAlarm(latitud, longitud, alarmTipo, ctx);
            String number;
            // A null number throws here and is handled by the catch below, which logs the failure
            // instead of sending.
            number = contact.getNumber().replace("+", "");

            // The SMS goes out only while a current view context exists; the success line is
            // logged only when it was sent.
            if(RenvaTroApplication.getAppContext().getCurrentViewContext() != null) {
                // The message goes out through the current view context rather than ctx, which is
                // used only to read resources.
                SmsSender.sendSMS(RenvaTroApplication.getAppContext().getCurrentViewContext(), number, texto, 1);

                // The 14-digit timestamp is split into its first 8 characters (yyyyMMdd) and its
                // last 6 (HHmmss) for the log's date and time fields.
                String datetime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()).toString();

                String text = "SEND SMS TO CONTACT " + contact.getName() + " (" + number + ")";
                new ReadWriteLog().writeOnLog(text, datetime.substring(0, 8), datetime.substring(8, 14), "", "", "");
            }

        } catch (Exception e) {

            String datetime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()).toString();

            // A contact whose number is null is logged with "null" as its number.
            String number = String.valueOf(contact.getNumber()).replace("+", "");

            String text = "ERROR SENDING SMS TO CONTACT " + contact.getName() + " (" + number + ")";
            new ReadWriteLog().writeOnLog(text, datetime.substring(0, 8), datetime.substring(8, 14), "", "", "");

        }
    }

    /**
     * Same flow as the Context overload, but the SMS is sent through the given Activity. The
     * current view context must still be non-null for it to go out.
     */
    public static void sendAlarmSms(String latitud, String longitud, Activity act, String alarmTipo, Contact contact) {
        try {
            String texto = createAlarm(latitud, longitud, alarmTipo, act);
            String number;
            number = contact.getNumber().replace("+", "");
            if(RenvaTroApplication.getAppContext().getCurrentViewContext() != null) {
                SmsSender.sendSMS(act, number, texto, 1);
                String datetime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()).toString();

                String text = "SEND SMS TO CONTACT " + contact.getName() + " (" + number + ")";
                new ReadWriteLog().writeOnLog(text, datetime.substring(0, 8), datetime.substring(8, 14), "", "", "");
            }

        } catch (Exception e) {

            String datetime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()).toString();

            String number = String.valueOf(contact.getNumber()).replace("+", "");

            String text = "ERROR SENDING SMS TO CONTACT " + contact.getName() + " (" + number + ")";
            new ReadWriteLog().writeOnLog(text, datetime.substring(0, 8), datetime.substring(8, 14), "", "", "");

        }
    }
}
