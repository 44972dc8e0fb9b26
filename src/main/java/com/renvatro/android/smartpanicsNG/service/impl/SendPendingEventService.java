/*
 * Sends pending events stored by the app one at a time, in the background, until none are left.
 * Work starts in onCreate, and only if a server IP is configured. checkForPendingRounds takes the
 * first pending event, sends it as a file or alarm packet, and calls itself again once that event
 * has been removed. After a failed send it keeps the event, asks the app to schedule this service
 * again and stops. When the list is empty it stops. The fields desc, name and dbId describe the
 * event currently in flight, and the shared send listener reads them when its callbacks fire.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.PendingEvent;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.EventPacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.FilePacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostFileSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostPacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SendPendingEventService extends Service {
    /**
     * These are overwritten for each event, so the listener always logs and removes whatever event
     * was sent last.
     */
    String desc = "", name = "", dbId;
    private final String TAG = "@-"+SendPendingEventService.class.getSimpleName();
    /**
     * A value of -1 means the queue does not exist yet. Each queue is created on first use and
     * reused for the rest of this service instance.
     */
    private long eventQueueId = -1, fileQueueId = -1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        // Nothing is done here, so starting an already running service again does not begin a
        // second pass. Only onCreate starts the work.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Creado");
        if (RenvaTroApplication.getAppServerData().getIp() != null) { //Codigo cliente
            checkForPendingRounds();
        }
    }

    private void checkForPendingRounds() {
        Log.d(TAG, "Chequeando");
        ArrayList<PendingEvent> pendingEvents = RenvaTroApplication.getAppContext().getPendingEventsToSend();
        Log.d(TAG, "Pendientes " + pendingEvents.size());
        // Only the head of the list is handled per call. The next event is reached by calling
        // again after the head has been removed.
        if (pendingEvents.size() > 0) {
            PendingEvent pendingEvent = pendingEvents.get(0);
            dbId = pendingEvent.getDbId();

            // The date string must have at least 14 characters. Its first eight and next six
            // characters go into separate log fields.
            String s_date = ToolBox.getLogDateString();
            SendPacketServiceListener l = new SendPacketServiceListener() {
                @Override
                public void       onSmsSend(List<String> destinations, String message) {
                    RenvaTroApplication.getAppContext().getSmsQueue().addSms(destinations, message, true);
                }
                @Override
                public void onSendProgress(int progress) {

                }

                @Override
                public void onSendFailed(String packetId, long error) {
                    String s_date = ToolBox.getLogDateString();
                    // Single quotes in the name are doubled, so "O'Neil" is logged as "O''Neil".
                    new ReadWriteLog().writeOnLog(
                            desc + " FROM BACKGROUND FAILED. NAME: " + name.replace("'","''"),
                            s_date.substring(0,8),
                            s_date.substring(8,14),
                            "",
                            "",
                            "");
                    // The event stays stored, the service asks to be scheduled again with the
                    // argument 5, and it stops. Later events are not tried in this pass.
                    RenvaTroApplication.getAppContext().scheduleSendPendingEventService(5);
                    try
                    {
                        stopSelf();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSendComplete(String packetId, long seq, String data) {
                    String s_date = ToolBox.getLogDateString();
                    new ReadWriteLog().writeOnLog(
                            desc + " FROM BACKGROUND OK. NAME: " + name.replace("'","''"),
                        s_date.substring(0,8),
                        s_date.substring(8,14),
                        "",
                        "",
                        "");
                    // The event is removed before the next call, otherwise the same event would be
                    // first in the list again and be resent.
                    RenvaTroApplication.getAppContext().removePendingEventToSend(dbId);
                    checkForPendingRounds();
                }

            };
            try {
                if (pendingEvent.getType() == Constants.FILE_EVENT) {
                    desc = "FILE";
                    FilePacket f = pendingEvent.parseFilePacket();
                    name = f.getFile();
                    // A file that no longer exists is logged as not found and dropped from the
                    // pending list without any send.
                    if (new File(f.getFile()).exists()) {
                        new ReadWriteLog().writeOnLog(
                                desc + " SEND ATTEMPT. NAME: " + name.replace("'", "''"),
                            s_date.substring(0, 8),
                            s_date.substring(8,14),
                            "",
                            "",
                            "");
                        // SMS fallback is turned off for these resends, and results come back
                        // through the shared listener l.
                        f.setSendSmsOnFail(false);
                        f.setListener(l);
                        if (fileQueueId == -1) {
                            String userToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();
                            // %5C is the URL-encoded backslash, so the folder is sent as
                            // "sharedimages\postimages".
                            String jPath = "/rest/upload/new?search=renvatroMiscFile&path=sharedimages%5Cpostimages";
                            fileQueueId = SendPacketService.getInstance().createQueue(new JsonPostFileSender(jPath, userToken));
                        }
                        Log.d(TAG, f.getDataForSms());
                        SendPacketService.getInstance().sendPacket(f, fileQueueId);
                    }
                    else
                    {
                        new ReadWriteLog().writeOnLog(
                                desc + " NOT FOUND. NAME: " + name.replace("'", "''"),
                                s_date.substring(0, 8),
                            s_date.substring(8,14),
                            "",
                            "",
                            "");
                        RenvaTroApplication.getAppContext().removePendingEventToSend(dbId);
                        checkForPendingRounds();
                    }

                } else if (pendingEvent.getType() == Constants.ALARM_EVENT) {
                    desc = "EVENT";
                    EventPacket e = pendingEvent.parseEventPacket();
                    name = String.valueOf(e.getAlarmName());
                    new ReadWriteLog().writeOnLog(
                            desc + " SEND ATTEMPT. NAME: " + name.replace("'","''"),
                        s_date.substring(0,8),
                        s_date.substring(8,14),
                        "",
                        "",
                        "");
                    e.setSendSmsOnFail(false);
                    // SMS fallback is turned off and the current-time option is set to false
                    // before the stored alarm is sent.
                    e.setUseCurrentDateTime(false);
                    e.setListener(l);
                    if (eventQueueId == -1)
                        eventQueueId = SendPacketService.getInstance().createQueue(new JsonPostPacketSender("/handler/SmartPanicsAlarmHandler" + Util.getTimeStampParam(true)));
                    Log.d(TAG, e.getDataForSms());
                    SendPacketService.getInstance().sendPacket(e, eventQueueId);
                }

            }
            catch (Exception e)
            {
                // A parsing or sending exception drops the event, so a broken entry is not retried
                // and cannot block the ones after it.
                e.printStackTrace();
                // Message is cut to at most 50 characters for the log
                String message = String.valueOf(e.getMessage());
                new ReadWriteLog().writeOnLog(
                        desc + " " + message.substring(0, Math.min(50, message.length())).replace("'", "''") + ". NAME: " + name.replace("'", "''"),
                    s_date.substring(0,8),
                    s_date.substring(8,14),
                    "",
                    "",
                    "");
                RenvaTroApplication.getAppContext().removePendingEventToSend(dbId);
                checkForPendingRounds();
            }



        } else {
            try
            {
                // The list is empty, so the service stops itself.
                stopSelf();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Destruido");
    }
}
