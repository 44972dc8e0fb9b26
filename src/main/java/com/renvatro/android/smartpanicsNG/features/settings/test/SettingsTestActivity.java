/*
 * Creates a send queue for the alarm handler when the screen opens and starts location updates
 * whose callback overwrites the position fields. Pressing the button logs the click, works out the
 * geofence flag from the latest position, and sends one event packet with the configured test code
 * through that queue. The packet's listener re-enables the button and shows whether the send
 * completed or failed, and hands any SMS the service produces to the app's SMS queue. Location
 * updates stop when the screen is destroyed.
 */
package com.renvatro.android.smartpanicsNG.features.settings.test;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.location.CustomLocationManager;
import com.renvatro.android.smartpanicsNG.location.LocationManagerDelegate;
import com.renvatro.android.smartpanicsNG.location.MapsUtils;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.EventPacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostPacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.util.Date;
import java.util.List;

/**
 * Test alarm: sends the configured test event code (Config CIDTST) with the phone's position to
 * the alarm handler, so the user can check that the monitoring centre receives the phone's events,
 * and shows whether it arrived.
 */
public class SettingsTestActivity extends RenvaTroActivity implements LocationManagerDelegate {

    private static final String TAG = SettingsTestActivity.class.getSimpleName();

    private static final String TEST_ALARM_NAME = "TEST";

    private AppCompatButton buttonTest;
    private TextView labelTestResult;

    /**
     * Defaults used until the first location fix arrives, so a test sent before then carries
     * position 0,0, accuracy 0 and method "OFF".
     */
    private String latitude = "0", longitude = "0", accuracy = "0", method = "OFF";
    private float bearing = 0;

    /**
     * Id of the queue created in onCreate; every test packet from this screen goes through it.
     */
    private long queueId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_test);
        Log.d(TAG, "onCreate");
        // The handler path, timestamp parameter included, is built once here, so every send from
        // this screen uses the same timestamp.
        queueId = SendPacketService.getInstance().createQueue(new JsonPostPacketSender("/handler/SmartPanicsAlarmHandler" + Util.getTimeStampParam(true)));
        findAndInitViews();
        CustomLocationManager.startRetrievingCurrentLocationWithDelegate(this, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBackgroundImage();
    }

    @Override
    protected void onDestroy() {
        // Stopped here because updates started in onCreate keep calling back into this screen
        // until removed.
        CustomLocationManager.stopRetrievingCurrentLocationWithDelegate(this);
        super.onDestroy();
    }

    @Override
    protected void findAndInitViews() {
        ((TextView) findViewById(R.id.textViewTitle)).setText(getString(R.string.test).toUpperCase());
        labelTestResult = (TextView) findViewById(R.id.labelTestResult);
        buttonTest = (AppCompatButton) findViewById(R.id.buttonTest);
        buttonTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTestEvent();
            }
        });
    }

    @Override
    public void locationManagerFinishedWithCoords(CustomLocationManager manager, Double longitud, Double latitud, float accuracy, String fuente, float angulo, float velocidad) {
        // Each fix replaces all the fields, and a send uses whatever the latest fix left there.
        this.latitude = String.valueOf(latitud);
        this.longitude = String.valueOf(longitud);
        this.accuracy = String.valueOf(accuracy);
        this.method = fuente;
        this.bearing = angulo;
    }

    private void sendTestEvent() {
        final String code = RenvaTroApplication.getAppConfigData().getTestAlarmCode();
        // The button stays disabled until the listener reports completion or failure, so only one
        // test is in flight at a time.
        buttonTest.setEnabled(false);
        labelTestResult.setText(R.string.alarm_sending);
        String date = ToolBox.getLogDateString();
        // The log date is split into its first eight characters and the next six, so it must be at
        // least fourteen characters long.
        new ReadWriteLog().writeOnLog(TEST_ALARM_NAME, date.substring(0, 8), date.substring(8, 14), "CLICK TEST", code, "");
        String geo = "V";
        // Fewer than three geofence points cannot enclose an area, so the position is checked only
        // with more than two points; otherwise the flag stays "V".
        if (RenvaTroApplication.getAppGlobalData().getGeocercaDealer().getGeocercaCoords().size() > 2) {
            geo = MapsUtils.isValidLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), Float.parseFloat(accuracy));
        }

        EventPacket eventPacket = new EventPacket(new SendPacketServiceListener() {
            @Override
            public void onSendComplete(String packetId, long eventDate, String response) {
                buttonTest.setEnabled(true);
                labelTestResult.setText(R.string.message_sent);
            }

            @Override
            public void onSendProgress(int progress) {
            }

            @Override
            public void onSendFailed(String packetId, long eventDate) {
                buttonTest.setEnabled(true);
                labelTestResult.setText(R.string.sent_message_error);
            }

            @Override
            public void onSmsSend(List<String> phoneNumber, String smsData) {
                // When the service passes back numbers and data for an SMS, they are queued on the
                // app's SMS queue.
                RenvaTroApplication.getAppContext().getSmsQueue().addSms(phoneNumber, smsData, true);
            }
        }, new Date().getTime(), TEST_ALARM_NAME, RenvaTroApplication.getAppContext().getPacketid(), 0, code,
                ToolBox.getDeviceImei(this), latitude, longitude, accuracy, method,
                Math.round(ToolBox.getBatteryLevel(this)), Math.round(bearing), "", "", "", "", "", geo);
        SendPacketService.getInstance().sendPacket(eventPacket, queueId);
    }
}
