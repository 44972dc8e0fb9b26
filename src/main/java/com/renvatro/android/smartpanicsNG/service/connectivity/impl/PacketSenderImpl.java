/*
 * Base for packet senders that adds retries and an SMS fallback around a send attempt defined by
 * the subclass. sendPacket records the packet and its retry budget, then calls executeSendTask,
 * which the subclass implements by starting a SendTask. That task reports back through
 * onSendTaskFinished. A failure schedules another attempt five seconds later until the budget is
 * spent, and then either asks the listener to send the packet by SMS or reports the failure. One
 * packet is handled at a time, because the packet and task fields are overwritten on each call.
 */
package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import android.os.Handler;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.PacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.PacketSenderListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendTask;
import com.renvatro.android.smartpanicsNG.utils.SmsSender;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public abstract class PacketSenderImpl implements PacketSender {

    private static final String TAG = "@-" + PacketSenderImpl.class.getSimpleName();
    /**
     * Set by PacketQueue, and the callbacks below call it without a null check.
     */
    PacketSenderListener listener;
    Timer timer;
    /**
     * Attempts still allowed after the current one, counting down from the packet's retry value.
     */
    int pendingRetries;
    /**
     * Task of the current attempt. cancel stops it, and subclasses replace it on each attempt.
     */
    protected SendTask task;
    protected Packet packet;
    private int total_retries = 1;
    private Handler retryHandler;
    private Runnable retryRunnable;

    @Override
    public PacketSenderListener getListener() {
        return listener;
    }

    @Override
    public void setListener(PacketSenderListener listener) {
        this.listener = listener;
    }

    public abstract void executeSendTask();

    @Override
    public void onSendTaskProgress(int percent) {
        // Optional callback for reporting send progress for this PacketSenderImpl
    }

    @Override
    public void sendPacket(Packet packet) {
        if(timer!=null) timer.cancel();
        if(retryHandler!=null) retryHandler.removeCallbacks(retryRunnable);
        this.packet = packet;

        Log.d(TAG, "packet: " + packet.getDataForSms());

        // Example: getRetries() of 2 allows three attempts in all, the first one now and two
        // delayed retries.
        total_retries = packet.getRetries();
        pendingRetries = total_retries;
        packet.logSendAttempt();
        executeSendTask();
    }

    @Override
    public void cancel() {
        if(timer!=null)
            timer.cancel();
        if(retryHandler!=null)
            retryHandler.removeCallbacks(retryRunnable);
        if(task!=null)
            task.cancel();
    }

    /**
     * Each failure with budget left uses up one retry and schedules executeSendTask after 5000 ms
     * on a Handler bound to the calling thread's Looper. The runnable is kept so cancel and
     * sendPacket can remove it. Trace with two retries: failure one leaves 1 and reschedules,
     * failure two leaves 0 and reschedules, and failure three takes the else branch.
     */
    void retrySend(final String response) {
        if(pendingRetries>0){
            pendingRetries--;
            retryHandler = new Handler();
            retryHandler.postDelayed(retryRunnable = new Runnable() {
                public void run() {
                    executeSendTask();
                    Log.d("PacketSender", "PacketSender: Reintentos pendientes "+pendingRetries+" packet "+packet.getId() + " - Response: " + response);
                    new ReadWriteLog().writeOnLog("PacketSender: Reintentos pendientes "+pendingRetries+" packet "+packet.getId() + " - Response: " + response);
                }
            }, 5000);
        }else{

            /* Enviar por sms solo si esta activo*/
            int smsBackupPermitted = RenvaTroApplication.getAppContext().isSMSBackupEnabled();
            // The SMS route needs the app setting to equal 1 and the packet to allow SMS on
            // failure. Without a stored SMS number, it falls back to a plain failure report.
            if((smsBackupPermitted == 1) && packet.getSendSmsOnFail()) {
                String smsNumber = RenvaTroApplication.getAppConfigData().getSmsTel();
                if(smsNumber == null || smsNumber.isEmpty()) {
                    packet.logSendFailed();
                    listener.onSendFailed(packet.getId());
                }
                else {
                    // The listener sends the messages, not this class. PacketQueue passes them to
                    // the packet's listener and advances the queue.
                    listener.onSendSms(generateSMSMessages(), smsNumber);
                    Log.d("PacketSender", "Enviando SMS para packet " + packet.getId());
                }
            }else{
                Log.d("PacketSender", "Fallo envio packet "+packet.getId());
                new ReadWriteLog().writeOnLog("PacketSender: Fallo envio packet "+packet.getId() + " - Retries: "+ pendingRetries + " - Response: " + response);
                packet.logSendFailed();
                listener.onSendFailed(packet.getId());
            }
        }
    }



    @Override
    public void onSendTaskFinished(boolean returnValue, String response) {
        if(returnValue){
            packet.logPacketReceived();
            listener.onSendComplete(packet.getId(), response);
        }else {
            retrySend(response);
        }
    }


  /**
   * Splits the SMS form of the packet into pieces of 110 characters. Each piece is wrapped in an
   * SP tag whose tracking id joins the last six characters of the device IMEI, the packet id, and
   * the part number over the total. Example: 250 characters give pieces of 110, 110 and 30, tagged
   * 1/3, 2/3 and 3/3. Empty data yields an empty list, and an IMEI shorter than six characters
   * makes substring throw.
   */
  private List<String> generateSMSMessages() {
        List<String> messages = new ArrayList<>();

        String sms_data = packet.getDataForSms();

        List<String> strings = new ArrayList<>();
        int index = 0;
        while (index < sms_data.length()) {
            String element;
            if ((index + 110) > sms_data.length()) {
                element = sms_data.substring(index);
            } else {
                element = sms_data.substring(index, (index + 110));
            }
            strings.add(element);
            index += 110;
        }

        /* 6 ultimos caracteres del imei */
        String imei6 = ToolBox.getDeviceImei(RenvaTroApplication.getAppContext());
        imei6 = imei6.substring(imei6.length() - 6);

        for (int i = 0; i < strings.size(); i++) {
            String id = packet.getId();
            String sms_track_id = imei6 + "-" + id + "-" + (i + 1) + "/" + strings.size();
            String message_text = "<SP id=" + sms_track_id + ">" + strings.get(i) + "</SP>";
            messages.add(message_text);
            Log.d(TAG, message_text);
        }

        return messages;

    }

    private void sendMessage(){

        try {
            String smsNumber = RenvaTroApplication.getAppConfigData().getSmsTel();
            if (smsNumber.equals("")) {
                packet.logSmsFailed();
                listener.onSendFailed(packet.getId());
                return;
            }

            String smsText = packet.getDataForSms();

            Log.d ("SMSPacket", packet.getDataForSms());
            Log.d ("SMSPacket", String.valueOf(packet.getDataForSms().length()));
            Log.d ("SMSPacket", smsNumber);

            //Divide el mensaje en mensajes de maximos 110 caracteres.
            List<String> strings = new ArrayList<>();
            int index = 0;
            while (index < smsText.length()) {
                if ((index + 110) > smsText.length()) {
                    strings.add(smsText.substring(index));
                    Log.d ("SMSPacket", smsText.substring(index));
                }
                else {
                    strings.add(smsText.substring(index, (index + 110)));
                    Log.d ("SMSPacket", smsText.substring(index, (index + 110)));

                }
                index += 110;
            }

            //6 ultimos caracteres del imei
            String imei6 = ToolBox.getDeviceImei(RenvaTroApplication.getAppContext());
            imei6 = imei6.substring(imei6.length() - 6);


            for(int i = 0; i<strings.size(); i++) {
                String id = packet.getId();
                String sms_track_id = imei6 + "-" + id + "-" + (i + 1) + "/" + strings.size() ;
                String message_text = "<SP id=" + sms_track_id + ">" + strings.get(i) + "</SP>";

                if (RenvaTroApplication.getAppContext().getCurrentViewContext() != null)
                    SmsSender.sendSMS(RenvaTroApplication.getAppContext().getCurrentViewContext(), smsNumber, message_text, 0);
                packet.logSmsReceived(sms_track_id);
            }

            listener.onSendComplete(packet.getId(), "");
        }

       catch (Exception ex) {
           packet.logSmsFailed();
           listener.onSendFailed(packet.getId());
       }
    }


}
