/*
 * Posts the packet's data as a string body to a path on the app server with HttpPostStringRequest.
 * The request's success flag and response text go straight to the owning PacketSender. Host and
 * port are read when execute runs, so each retry uses the current server settings. cancel aborts
 * the request once one exists, and progress updates from the request are ignored.
 */
package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.networking.TokenType;
import com.renvatro.android.smartpanicsNG.networking.http.HttpPostStringRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.PacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendTask;

public class JsonPostSendTask extends SendTask  {
    String url;
    String responseText = "";
    HttpPostStringRequest request;
    /**
     * The three-argument constructor keeps this USER default, and the four-argument one replaces
     * it.
     */
    TokenType tokenType = TokenType.USER;
    String port;
    String ip;

    public JsonPostSendTask(PacketSender sender, Packet packet, String url) {
        super(sender, packet);
        this.url=url;
    }

    public JsonPostSendTask(PacketSender sender, Packet packet, String url, TokenType tokenType) {
        super(sender, packet);
        this.url=url;
        this.tokenType = tokenType;
    }

    @Override
    public void cancel() {
        // Before execute has run, request is null and cancel has no effect.
        if(request!=null)request.cancel();
    }

    @Override
    public void execute() {
        port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        ip = RenvaTroApplication.getAppServerData().getIp();
        String finalUrl = ip + ":" + port + url;
        RenvaTroApplication.getAppConfigData().getAwccUserToken();

        Log.i("JsonPostSendTask", finalUrl);

        Log.i("JsonPostSendTask", packet.getData());

        request = new HttpPostStringRequest(
                ip + ":" + port + url,
                packet.getContentType(),
                packet.getData(),
                new HttpRequestListener() {

                    @Override
                    public void onRequestFinished(boolean success, String response) {
                        Log.i("JsonPostSendTask", "Response " + response);
                        // Both success and failure go through onSendTaskFinished, which decides
                        // between completion and retry.
                        packetSender.onSendTaskFinished(success,response);
                    }
                    @Override
                    public void onProgressUpdated(int progress) {}
                },
                tokenType
        );

        request.execute();
    }

}
