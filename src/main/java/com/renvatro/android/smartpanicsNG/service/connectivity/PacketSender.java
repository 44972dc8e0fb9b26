/*
 * Contract for sending one packet: set a listener, queue the packet, run or cancel the send task,
 * and report its progress and outcome back.
 */
package com.renvatro.android.smartpanicsNG.service.connectivity;

public interface PacketSender
{
   public void setListener(PacketSenderListener listener);
   public PacketSenderListener getListener();
   public void sendPacket(Packet packet);

   public void executeSendTask();
   public void cancel();

   public void onSendTaskFinished(boolean state, String response);
   public void onSendTaskProgress(int progress);
}
