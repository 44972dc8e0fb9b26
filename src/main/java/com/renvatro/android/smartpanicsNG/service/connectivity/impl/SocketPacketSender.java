/*
 * Packet sender whose every attempt, first or retry, opens a fresh socket through a new
 * SocketSendTask.
 */
package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

public class SocketPacketSender extends PacketSenderImpl {

    @Override
    public void executeSendTask() {

            task = new SocketSendTask(this, packet);
            task.execute();

    }


}
