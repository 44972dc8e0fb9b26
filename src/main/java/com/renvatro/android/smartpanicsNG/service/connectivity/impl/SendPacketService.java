/*
 * Process-wide registry of PacketQueue objects keyed by numeric id. A caller creates a queue
 * around a PacketSender, keeps the returned id, and then routes packets and cancellations through
 * that id. Requests for an unknown id are dropped without any report.
 */
package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import android.util.Log;

import androidx.collection.LongSparseArray;

import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.PacketSender;

public class SendPacketService {

    private static SendPacketService instance;
    /**
     * Static counter shared by the single instance. The first queue gets id 1, and ids are never
     * handed out twice.
     */
    private static long lastQueueId = 0;
    LongSparseArray<PacketQueue> queues;

    private SendPacketService(){
        queues = new LongSparseArray<>();
    }

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static SendPacketService getInstance(){
        if(instance == null){
            instance = new SendPacketService();
        }
        return instance;
    }

    private static final String TAG = "@-" + SendPacketService.class.getSimpleName();


    public long createQueue(PacketSender sender){
        lastQueueId++;
        PacketQueue queue = new PacketQueue(lastQueueId, sender);
        queues.put(lastQueueId, queue);
        return lastQueueId;
    }

    public void sendPacket(Packet packet, long queueId){
        PacketQueue queue = queues.get(queueId);
        // The packet is logged before the queue lookup, so this runs for unknown ids too.
        Log.d(TAG, packet.getDataForSms());
        if(queue!=null){
            queue.sendPacket(packet);
        }
    }

    public void cancelPacket(String packetId, long queueId){
        PacketQueue queue = queues.get(queueId);
        if(queue!=null){
            queue.removePacket(packetId);
        }
    }

    public void cancelAllPackets(long queueId){
        PacketQueue queue = queues.get(queueId);
        if(queue!=null){
            queue.cancelAllPackets();
        }
    }

}
