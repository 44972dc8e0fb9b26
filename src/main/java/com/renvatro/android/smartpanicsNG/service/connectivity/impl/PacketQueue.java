/*
 * Serializes packets through one PacketSender. Packets are held in order, and the one at index 0
 * is the one in flight. The queue registers itself as the sender's listener, so the sender's
 * completion, failure and SMS callbacks come back here. Each of these tells the head packet's own
 * listener, clears that listener so it is told only once, removes the head and starts the next
 * packet. Callers add packets with sendPacket and drop them with removePacket or cancelAllPackets.
 */
package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import android.util.Log;

import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.PacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.PacketSenderListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PacketQueue implements PacketSenderListener {

    private static final String TAG = "@-" + PacketQueue.class.getSimpleName();
    private long id;
    private PacketSender sender;

    private ArrayList<Packet> queue;

    public PacketQueue(long id, PacketSender sender) {
        this.id = id;
        // The queue registers as listener before any send, so every sender callback reaches this
        // queue.
        sender.setListener(this);
        this.sender = sender;
        queue = new ArrayList<>();

    }

    public long getId() {
        return id;
    }

    public void sendPacket(Packet packet){
        // A packet that lands in an empty queue starts sending right away, and later ones wait
        // until the head finishes. Example: adding A then B starts A only, and B is sent when A
        // completes or fails.
        queue.add(packet);
        if(queue.size()==1){
            sender.sendPacket(packet);
        }

        Log.d(TAG, "Agregado packet a cola " + id + " Total " + queue.size());
    }

    /**
     * The sender is cancelled first. Then every queued packet loses its listener and is removed,
     * so no result reaches callers afterwards.
     */
    public void cancelAllPackets(){
        sender.cancel();
        try{
            Iterator<Packet> iterator = queue.iterator();
            while(iterator.hasNext()){
                Packet iteratedPacket = iterator.next();
                iteratedPacket.setListener(null);
                iterator.remove();
            }
        }catch(Exception ex){
            ;
        }
    }

    @Override
    public void onSendComplete(String packetId, String returnValue) {
        if(!queue.isEmpty()){
            Packet queuePacket = queue.get(0);
            if(queuePacket.getListener()!=null){
                queuePacket.getListener().onSendComplete(queuePacket.getId(), id, returnValue);
                queuePacket.setListener(null);
            }
            removeFirstAndContinue();
        }

    }

    @Override
    public void onSendFailed(String packetId) {
        if(!queue.isEmpty()){
            Packet queuePacket = queue.get(0);
            if(queuePacket.getListener()!=null){
                queuePacket.getListener().onSendFailed(queuePacket.getId(), id);
                queuePacket.setListener(null);
            }
            removeFirstAndContinue();
        }
    }

    /**
     * Drops the head and, if anything remains, hands the new head to the sender, which keeps
     * packets moving one at a time.
     */
    private void removeFirstAndContinue(){
        if(!queue.isEmpty()){
            queue.remove(0);
            if(!queue.isEmpty()){
                Log.d(TAG, "Cola " + id + " Pendientes " + queue.size());
                sender.sendPacket(queue.get(0));
            }
        }
    }

    /**
     * The in-flight send is cancelled only when the head has this id. Every packet with that id is
     * removed, duplicates included. Afterwards, if packets remain, the current head is handed to
     * the sender, whether or not the removed packet was the head.
     */
    public void removePacket(String packetId){
        if(!queue.isEmpty()){
            if(queue.get(0).getId().equals(packetId)) {
                Log.d("PacketSender", "Cancelando envio"+queue.get(0).getId());
                sender.cancel();
            }
            Iterator<Packet> iterator = queue.iterator();
            while(iterator.hasNext()){
                Packet queuedPacket = iterator.next();
                Log.d("PacketSender", "Actual "+queuedPacket.getId() + " A borrar "+ packetId);
                if(queuedPacket.getId().equals(packetId)){
                    Log.d("PacketSender", "Borrado"+queuedPacket.getId());
                    queuedPacket.setListener(null);
                    iterator.remove();
                }
            }
            if(!queue.isEmpty()){
                Log.d("PacketSender", "Cola " + id+" Pendientes "+queue.size());
                sender.sendPacket(queue.get(0));
            }
        }
    }

    @Override
    public void onSendProgress(int percent) {
        if(!queue.isEmpty()){
            Packet queuePacket = queue.get(0);
            if(queuePacket.getListener()!=null){
                queuePacket.getListener().onSendProgress(percent);
            }
        }
    }

    @Override
    public void onSendSms(List<String> packetSmsTexts, String phoneNum) {
        if(!queue.isEmpty()){
            Packet queuePacket = queue.get(0);
            if(queuePacket.getListener()!=null){
                Log.d(TAG,"Sending sms");
                queuePacket.getListener().onSmsSend(packetSmsTexts,phoneNum);
                queuePacket.setListener(null);
            }
            removeFirstAndContinue();
        }
    }

}
