/*
 * Packet sender that uploads the packet's file to a path on the configured app server through a
 * new JsonPostFileSendTask on each attempt.
 */
package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.util.Locale;

public class JsonPostFileSender extends PacketSenderImpl {
    String token;
    String url;

    public JsonPostFileSender(String url, String token){
        this.url = url;
        this.token = token;
    }

    @Override
    public void executeSendTask() {

        // With no server IP configured, no task starts and no result is reported for this attempt.
        if (RenvaTroApplication.getAppServerData().getIp() != null) {
            // Example: IP " Host.Example " with port 8080 and url /upload gives the target
            // host.example:8080/upload.
            task = new JsonPostFileSendTask(this, packet, RenvaTroApplication.getAppServerData().getIp().replace(" ", "").toLowerCase(Locale.US) + ":" + RenvaTroApplication.getAppServerData().getPort() + url, token);
            task.execute();
        }
    }

    @Override
    public void onSendTaskProgress(int percent) {
        listener.onSendProgress(percent);
    }
}
