/*
 * Turns the device's stored log entries into a file, uploads that file, then posts an event packet
 * that carries the upload's reply so the server can link the log to the device. onStartJob creates
 * two send queues, one for files and one for events, and asks for the log entries.
 * AsyncLogToFileTask writes them out and calls back onFileReady or onError. onFileReady uploads
 * the file on the file queue, and a successful upload hands the reply to sendEvent, which sends on
 * the event queue. mJob is kept so that callbacks arriving after onStartJob has returned can still
 * end the job.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.os.AsyncTask;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.helper.AsyncLogToFileInterface;
import com.renvatro.android.smartpanicsNG.helper.AsyncLogToFileTask;
import com.renvatro.android.smartpanicsNG.service.ServiceFinishedListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.EventPacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.FilePacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostFileSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostPacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SendLogsService extends JobService implements AsyncLogToFileInterface {

    private final String TAG = "@_SendLogsService";

    /**
     * Cleared for each file in onFileReady and then set by sendEvent to the id of the event packet
     * it sends.
     */
    private String filePacketId;
    long fileQueueId;
    int packetId;
    long queueId;
    /**
     * Kept so that onStopJob can detach this service from the running task.
     */
    private AsyncLogToFileTask mLogToFileTask;
    /**
     * Stored in onStartJob because the upload and event callbacks have no other way to reach the
     * job.
     */
    private JobParameters mJob;

    @Override
    public boolean onStartJob(final JobParameters job) {
        mJob = job;
        try {
            String path = URLEncoder.encode("sharedimages\\postimages", "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }

        String userToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        // The trailing slash matters because the server is given a folder path for the upload.
        String jPath = "/rest/upload/new?search=renvatroMiscFile&path=sharedimages/postimages/";
        // createQueue returns an id that sendPacket needs later, so onFileReady only works after
        // this line has run.
        fileQueueId = SendPacketService.getInstance().createQueue(new JsonPostFileSender(jPath, userToken));
        // The handler URL ends with a timestamp parameter that is fixed when the queue is created,
        // not when a packet is sent.
        queueId = SendPacketService.getInstance().createQueue(new JsonPostPacketSender("/handler/SmartPanicsAlarmHandler" + Util.getTimeStampParam(true)));
        packetId = RenvaTroApplication.getAppContext().getPacketid();

        // The callback comes asynchronously, and only then is the file task started. Either branch
        // of this listener may end the job early.
        new LogServiceImpl().getLog(new ServiceFinishedListener() {
            @Override
            public void finished(Object response) {
                try {
                    // The response is cast to a raw List, so a reply of any other type throws here
                    // and ends the job through the catch below.
                    mLogToFileTask = new AsyncLogToFileTask((List) response);
                    // The listener is set before the task starts so that onFileReady or onError
                    // cannot fire with no receiver.
                    mLogToFileTask.setListener(SendLogsService.this);
                    // The thread-pool executor lets this task run in parallel instead of waiting
                    // behind other AsyncTasks on the default serial executor.
                    mLogToFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    android.util.Log.d("@_SendLogsService", e.getMessage());
                    e.printStackTrace();
                    jobFinished(job, false);
                }
            }

            @Override
            public void error() {
                android.util.Log.d("@_SendLogsService", "LogServiceImpl error");
                jobFinished(job, false);
            }
        }, -1);

        // The log task and uploads keep running after this returns; each of their ends calls
        // jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // The task may still finish, but with the listener cleared its result no longer starts an
        // upload. Returning false asks the dispatcher not to reschedule the job.
        if (mLogToFileTask != null)
            mLogToFileTask.setListener(null);
        return false;
    }



    @Override
    public void onFileReady(File file) {
        String filename = file.getName();
        // Only the text before the first dot is kept, so "123_panic.log" becomes "123_panic".
        if (filename.contains("."))
            filename = filename.split("\\.")[0];

        filePacketId = null;
        // Every occurrence of the IMEI followed by "_" is removed, not only a leading one. With
        // IMEI "123", "123_panic" becomes "panic". This short name is later sent as the event's
        // alarm name.
        final String simpleFileName = filename.replace(RenvaTroApplication.getAppGlobalData().getImei() + "_", "");
        Log.d("@_SendLogsService", "Sending file: " + simpleFileName);

        FilePacket fp = new FilePacket(new SendPacketServiceListener() {

                        @Override
                        public void onSmsSend(List<String> destinations, String message) {
                            // SMS fallback requests from the sender are put on the app's SMS
                            // queue.
                            RenvaTroApplication.getAppContext().getSmsQueue().addSms(destinations, message, true);
                        }

                        @Override
                        public void onSendProgress(int progress) {
                        }

                        @Override
                        public void onSendFailed(String packetId, long error) {
                            new ReadWriteLog().writeLogAndDebug("Error al enviar log via DSS: " + packetId);
                            // A failed upload ends the job without a retry, and no event is sent.
                            jobFinished(mJob, false);
                        }

                        @Override
                        public void onSendComplete(String packetId, long seq, String data) {
                            // The server's reply to the upload, not a file name, is passed on as
                            // the first argument to sendEvent.
                            sendEvent(data, simpleFileName);
                            android.util.Log.d("@_SendLogsService", "File sended ok: " + packetId);
                        }
                    },
                    file.getAbsolutePath(),
                    "text/plain");
        // The packet goes on the file queue, so it uses the JsonPostFileSender with the user
        // token.
        SendPacketService.getInstance().sendPacket(fp, fileQueueId);
    }

    @Override
    public void onError(int error) {
        android.util.Log.d("@_SendLogsService", "onError :" + String.valueOf(error));
        // Reached when the log task fails to produce a file, and the job ends without a retry.
        jobFinished(mJob, false);
    }

    private void sendEvent(final String filename, final String simpleFileName) {
        try {
            // The upload reply must parse as a JSON array. Otherwise a JSONException skips the
            // event and ends the job.
            JSONArray j = new JSONArray(filename);
            // The event has type "PLOG", the device IMEI, zero coordinates, the battery level
            // rounded to a whole number, the current time in milliseconds and the short file name
            // as its alarm name. Both of its outcomes end the job.
            EventPacket ep = new EventPacket(
                    new SendPacketServiceListener() {
                                                    @Override
                                                    public void onSmsSend(List<String> destinations, String message) {
                                                        RenvaTroApplication.getAppContext().getSmsQueue().addSms(destinations, message, true);
                                                    }

                                                    @Override
                            public void onSendProgress(int progress) {
                                            }
                                            @Override
                                            public void onSendFailed(String packetId, long error) {
                                                new ReadWriteLog().writeLogAndDebug("Error al enviar log via DSS");
                                                android.util.Log.d("@_SendLogsService", "Error al enviar log via DSS");
                                                jobFinished(mJob, false);
                                            }

                                            @Override
                                            public void onSendComplete(String packetId, long seq, String data) {
                                                new ReadWriteLog().writeLogAndDebug("Log enviado via DSS");
                                                android.util.Log.d("@_SendLogsService", "Log enviado via DSS");
                                                jobFinished(mJob, false);
                                                                        }
                                                                    },
                    new Date().getTime(),
                    "",
                    0,
                    RenvaTroApplication.getAppGlobalData().getPacketSeq(),
                    "PLOG",
                    RenvaTroApplication.getAppGlobalData().getImei(),
                    "0",
                    "0", //Latitud
                    "0", //Longitud
                    "NULL", //Event source
                    Math.round(ToolBox.getBatteryLevel(RenvaTroApplication.getAppContext())),
                    0, //Speed
                    "", //Gps date
                    simpleFileName, //Alarm name
                    "", //Personalized number
                    "", //Client Name
                    "", //Client Address
                    "");
            filePacketId = ep.getId();
            // The event goes on the queue that posts to the alarm handler, not the file queue.
            SendPacketService.getInstance().sendPacket(ep, queueId);
        } catch (JSONException je) {
            jobFinished(mJob, false);
        }
    }
}
