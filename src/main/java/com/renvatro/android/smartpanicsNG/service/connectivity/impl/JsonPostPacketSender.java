/*
 * Packet sender whose attempts post the packet data to a fixed path through JsonPostSendTask,
 * always with the HYBRID token type.
 */
package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import com.renvatro.android.smartpanicsNG.networking.TokenType;

public class JsonPostPacketSender extends PacketSenderImpl {

    String url;

    public JsonPostPacketSender(String url) {
        this.url = url;
    }

    @Override
    public void executeSendTask() {
        // A new task is built on each attempt, so retries from PacketSenderImpl rebuild the
        // request.
        task = new JsonPostSendTask(this, packet, url, TokenType.HYBRID);
        task.execute();
    }
}
