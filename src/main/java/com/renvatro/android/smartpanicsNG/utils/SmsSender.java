package com.renvatro.android.smartpanicsNG.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsManager;

import java.util.ArrayList;

public class SmsSender {
    public static final int SMS_ONE = 0;
    public static final int SMS_MULTI = 1;
    public static final int RC_SMS_SENDER = 9001;
    /**
     * Static and shared by every caller; in manual mode both sendSMS overloads hand messages to the
     * user's SMS app instead of sending them silently.
     */
    public static boolean mode = AppParams.SMS_MODE_MANUAL;

    /**
     * This method is for sending the SMS messages, given the message parameters passed.
     *
     * @param dest    The destination phone number.
     * @param message The SMS message itself.
     */
    public static void send(String dest, String message) {
        SmsManager manager = SmsManager.getDefault();

        manager.sendTextMessage(dest, null, message, null, null);

    }

    public static void sendMultipart(String dest, String message) {
        SmsManager manager = SmsManager.getDefault();
        // divideMessage splits text that exceeds one SMS into parts that the receiving phone joins
        // back together.
        ArrayList<String> parts = manager.divideMessage(message);

        // Null pending intents mean no sent or delivered confirmation is returned.
        manager.sendMultipartTextMessage(dest, null, parts, null, null);
    }

    /**
     * Launches the default SMS app to send an SMS message.
     *
     * @param context Context used to start the SMS app
     * @param dest    The destination phone number.
     * @param message The SMS message itself.
     */
    public static void sendExtSMS(Context context, String dest, String message) {
        String defaultApplication = Telephony.Sms.getDefaultSmsPackage(context);
        // The smsto: scheme with the sms_body extra pre-fills the recipient and text in the SMS
        // app.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + dest));
        sendIntent.putExtra("sms_body", message);
        // Without a default SMS app nothing is launched and the message is silently dropped.
        if (defaultApplication != null) {
            sendIntent.setPackage(defaultApplication);
            context.startActivity(sendIntent);
        }
    }

    /**
     * Launches the default SMS app to send an SMS message by starting it for result.
     *
     * @param activity    Activity context
     * @param dest        The destination phone number.
     * @param message     The SMS message itself.
     */
    public static void sendExtSMS(Activity activity, String dest, String message) {
        String defaultApplication = Telephony.Sms.getDefaultSmsPackage(activity);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + dest));
        sendIntent.putExtra("sms_body", message);
        if (defaultApplication != null) {
            sendIntent.setPackage(defaultApplication);
            // The result arrives in the activity's onActivityResult with request code
            // RC_SMS_SENDER.
            activity.startActivityForResult(sendIntent, RC_SMS_SENDER);
        }
    }

    /**
     * The multipart argument takes SMS_ONE or SMS_MULTI and only applies when messages are sent
     * directly.
     */
    public static void sendSMS(Context context, String dest, String message, int multipart) {
        if (mode == AppParams.SMS_MODE_MANUAL) {
            sendExtSMS(context, dest, message);
        } else if (multipart == SMS_MULTI) {
            sendMultipart(dest, message);
        } else {
            send(dest, message);
        }
    }

    public static void sendSMS(Activity activity, String dest, String message, int multipart) {
        // This overload tests the shared mode field, like the Context overload.
        if (mode == AppParams.SMS_MODE_MANUAL) {
            sendExtSMS(activity, dest, message);
        } else if (multipart == SMS_MULTI) {
            sendMultipart(dest, message);
        } else {
            send(dest, message);
        }
    }
}
