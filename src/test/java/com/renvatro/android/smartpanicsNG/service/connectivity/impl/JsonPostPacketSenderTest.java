package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Evento;
import com.renvatro.android.smartpanicsNG.features.taccount.ReporteHistoricoCuentaActivity;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;
import com.renvatro.android.smartpanicsNG.testsupport.AppTest;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;

public class JsonPostPacketSenderTest extends AppTest {

    @Test
    public void alarmEventPostedIsStoredAndListedInTheAccountEvents() {
        loggedIn();
        RenvaTroApplication app = RenvaTroApplication.getAppContext();
        String code = RenvaTroApplication.getAppConfigData().getTestAlarmCode();
        AtomicReference<String> sent = new AtomicReference<>();
        // As SettingsTestActivity sends its test event.
        EventPacket packet = new EventPacket(new SendPacketServiceListener() {
            @Override
            public void onSendComplete(String packetId, long eventDate, String response) {
                sent.set(packetId);
            }

            @Override
            public void onSendProgress(int progress) {
            }

            @Override
            public void onSendFailed(String packetId, long eventDate) {
                throw new AssertionError("send failed");
            }

            @Override
            public void onSmsSend(List<String> texts, String number) {
                throw new AssertionError("sms fallback");
            }
        }, new Date().getTime(), "TEST", app.getPacketid(), 0, code, ToolBox.getDeviceImei(app),
                "-34.6", "-58.4", "10", "GPS", 80, 0, "", "", "", "", "", "V");
        SendPacketService service = SendPacketService.getInstance();
        service.sendPacket(packet, service.createQueue(
                new JsonPostPacketSender("/handler/SmartPanicsAlarmHandler" + Util.getTimeStampParam(true))));
        waitUntil(() -> sent.get() != null);

        List<JsonObject> events = server.rows("events");
        JsonObject stored = events.get(events.size() - 1);
        assertEquals("1001", stored.get("rec_iidcuenta").getAsString());
        assertEquals(code, stored.get("rxt_cEvento").getAsString());

        Intent intent = new Intent(app, ReporteHistoricoCuentaActivity.class)
                .putExtra(ReporteHistoricoCuentaActivity.ID_CUENTA, "1001")
                .putExtra(ReporteHistoricoCuentaActivity.TITLE, "Eventos");
        ListView list = Robolectric.buildActivity(ReporteHistoricoCuentaActivity.class, intent).setup().get()
                .findViewById(R.id.listEventos);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // a day header, then the event
        assertEquals(code, ((Evento) list.getAdapter().getItem(1)).getCodigo());
    }
}
