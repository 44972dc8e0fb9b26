/*
 * Holds outgoing SMS texts with their destination numbers in first-in, first-out order and sends
 * them one at a time on request. Adding can broadcast an intent with the FILTER_ADD_SMS_TO_QUEUE
 * action, so a receiver elsewhere learns there is work. Each sendNextSms call sends the oldest
 * entry and removes it.
 */
package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.SmsMessage;
import com.renvatro.android.smartpanicsNG.utils.SmsSender;

import java.util.ArrayList;
import java.util.List;

public class SmsQueue {

    private static final String TAG = "@-" + SmsQueue.class.getSimpleName();

    public static String FILTER_ADD_SMS_TO_QUEUE = "com.smartpanics.android.conecta2.addsmstoqueue";

    private long id;

    private ArrayList<SmsMessage> queue;

    public SmsQueue(long id){
        this.id = id;
        queue = new ArrayList<>();
    }

    public long getId() {
        return id;
    }

    /**
     * All messages go to the same number and are appended in list order. With notify set, one
     * broadcast covers the whole batch, and an empty list still broadcasts.
     */
    public void addSms(List<String> messages, String smsNumber, boolean notify) {
        Log.d(TAG, "Added "+messages.size()+"  sms to "+smsNumber);

        for (String message : messages) {
            queue.add(new SmsMessage(message, smsNumber));
        }

        if (notify){
            Intent intent = new Intent(FILTER_ADD_SMS_TO_QUEUE);
            RenvaTroApplication.getAppContext().sendBroadcast(intent);
        }
    }

    public void addSms(String message, String smsNumber, boolean notify){
        Log.d(TAG, "Added One sms to "+smsNumber);

        queue.add(new SmsMessage(message, smsNumber));

        if(notify){
            Intent smsWorkerIntent = new Intent(FILTER_ADD_SMS_TO_QUEUE);
            RenvaTroApplication.getAppContext().sendBroadcast(smsWorkerIntent);
        }
    }

    /**
     * Which overload runs depends on the compile-time type of the argument. An Activity reference
     * selects this one, which uses SmsSender.sendSMS with 1 as its last argument. An empty queue
     * returns without sending.
     */
    public void sendNextSms(Activity context){
        Log.d(TAG, "send sms from "+queue.size());

        if(queue.size()==0){
            return;
        }
        String message = queue.get(0).getMessage();
        SmsSender.sendSMS(context, queue.get(0).getSmsNumber(), message, 1);
        // The entry is removed only after the send call returns, so if sendSMS throws, it stays at
        // the head.
        queue.remove(0);
    }

    /**
     * Sends the head through SmsSender.sendExtSMS instead, and removal happens the same way.
     */
    public void sendNextSms(Context context){
        if(queue.size()==0){
            return;
        }
        String message = queue.get(0).getMessage();
        SmsSender.sendExtSMS(context, queue.get(0).getSmsNumber(), message);
        queue.remove(0);
    }

    public void clearQueue(){
        queue.clear();
    }

    public int getQueueSize(){
        return queue.size();
    }
}
