/*
 * Sends the device's current position to the server once per job run. onStartJob creates a send
 * queue and starts location updates, and the first location result stops the updates. That result
 * is packed into a tracking packet with a GMT timestamp, the app's tracking sequence, the battery
 * level and the IMEI, and the packet is sent on the queue. The job ends when the send completes or
 * fails, and the saved JobParameters let the send callbacks do this after onStartJob has returned.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.location.Location;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.helper.CurrentLocationHelper;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostPacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.TrackingPacket;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SendMyLocationService extends JobService implements CurrentLocationHelper.MyLocationCallback {

    // Location updates interval in ms
    private static final long UPDATE_INTERVAL = 3000; // 3 sec

    /**
     * Created anew on each job start, with this service as its location callback.
     */
    private CurrentLocationHelper mCurrentLocationHelper;
    private JobParameters mJobParameters;
    /**
     * The id of the send queue created by onStartJob, which onLocationResult uses to send the
     * packet.
     */
    private long mQueueId;

    public SendMyLocationService(){
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        mCurrentLocationHelper = new CurrentLocationHelper(this, UPDATE_INTERVAL, true);
        // A new queue is created for each run, and its URL carries a timestamp parameter fixed at
        // this moment.
        mQueueId = SendPacketService.getInstance().createQueue(new JsonPostPacketSender("/Rest/p_posicionesSP/" + Util.getTimeStampParam(true)));

        mCurrentLocationHelper.checkPermissionsAndStartLocationUpdates();
        mJobParameters = jobParameters;

        // Returning true keeps the job open until one of the send callbacks calls jobFinished.
        return true;
    }

    @Override
    public void onLocationResult(Location location) {
        new ReadWriteLog().writeOnLog("SendMyLocationService: onLocationResult");
        // Updates stop on the first result, so each run sends only one tracking packet.
        mCurrentLocationHelper.stopLocationUpdates();

        Date gmtDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();

        // The sequence number comes from the app context, which is shared with other senders of
        // tracking packets.
        long packetSequence = RenvaTroApplication.getAppContext().getTrackingSequence();

        TrackingPacket packet = new TrackingPacket(
                location,
                gmtDate,             //GMT Date/Time
                packetSequence,      //Sequence
                ToolBox.getBatteryLevel(this), //BatteryLevel
                "Test",             //Facility
                ToolBox.getDeviceImei(this), //Imei
                "TRACKER");

        // Success and failure both end the job with false, so a failed send is not retried through
        // the dispatcher.
        packet.setListener(new SendPacketServiceListener() {

            @Override
            public void onSendComplete(String packetId, long seq, String data) {
                jobFinished(mJobParameters, false);
            }

            @Override
            public void onSendFailed(String packetId, long errorCode) {
                jobFinished(mJobParameters, false);
            }

            @Override
            public void onSendProgress(int progress) {
            }

            @Override
            public void onSmsSend(List<String> smsAddr, String message) {
                // SMS fallback requests are handed to the app's SMS queue.
                RenvaTroApplication.getAppContext().getSmsQueue().addSms(
                        smsAddr,
                        message,
                        true);
            }
        });

        SendPacketService.getInstance().sendPacket(packet, mQueueId);
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false means a stopped job is not rescheduled.
        return false;
    }
}
