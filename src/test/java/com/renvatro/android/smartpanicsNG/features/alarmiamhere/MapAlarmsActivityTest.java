package com.renvatro.android.smartpanicsNG.features.alarmiamhere;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeTest;
import com.renvatro.android.smartpanicsNG.service.impl.AlarmBackgroundService;
import com.renvatro.android.smartpanicsNG.service.impl.RenvaTroMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapAlarmsActivityTest extends HomeTest {

    @Test
    public void sosFromHomeSendsItsEventWithThePositionEveryPeriodUntilCancelledWithItsRestoration() {
        HomeActivity home = home();
        fix(-34.6083, -58.3712);
        MapAlarmsActivity map = alarm(home, 0);

        JsonObject sos = event(LAURA_IMEI, 1);
        assertEquals("E120", field(sos, "rxt_cEvento"));
        assertEquals("1", field(sos, "rec_czona"));
        assertEquals("1001", field(sos, "rec_iidcuenta"));
        assertEquals("-34.6083000", field(sos, "gps_rLatitud"));
        assertEquals("-58.3712000", field(sos, "gps_rLongitud"));
        pass(20000);
        assertEquals("E120", field(event(LAURA_IMEI, 2), "rxt_cEvento"));

        map.findViewById(R.id.buttonCancel).performLongClick();
        assertEquals("R120", field(event(LAURA_IMEI, 3), "rxt_cEvento"));
        assertTrue(map.isFinishing());
    }

    @Test
    public void fireAndAssistanceSendTheirOwnCodesAndZones() {
        HomeActivity home = home();
        fix(-34.6083, -58.3712);
        MapAlarmsActivity fire = alarm(home, 1);
        JsonObject fireEvent = event(LAURA_IMEI, 1);
        assertEquals("E110", field(fireEvent, "rxt_cEvento"));
        assertEquals("2", field(fireEvent, "rec_czona"));
        fire.findViewById(R.id.buttonCancel).performLongClick();
        assertEquals("R110", field(event(LAURA_IMEI, 2), "rxt_cEvento"));

        MapAlarmsActivity assistance = alarm(home, 2);
        JsonObject assistanceEvent = event(LAURA_IMEI, 3);
        assertEquals("E100", field(assistanceEvent, "rxt_cEvento"));
        assertEquals("3", field(assistanceEvent, "rec_czona"));
        assistance.findViewById(R.id.buttonCancel).performLongClick();
        assertEquals("R100", field(event(LAURA_IMEI, 4), "rxt_cEvento"));
    }

    @Test
    public void theCountdownRunsOutIntoTheAlarmAndItsCancelSendsNothing() {
        RenvaTroApplication.getAppContext().setAlarmConfiguration("", 1000, 0, 0, 0, 0);
        HomeActivity home = home();
        press(home, 0);
        pass(2500);
        Intent sos = next(home);
        assertEquals(MapAlarmsActivity.class.getName(), sos.getComponent().getClassName());
        assertEquals("E120", sos.getStringExtra("code"));
        assertEquals("R120", sos.getStringExtra("cancelCode"));

        press(home, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel).performLongClick();
        pass(2500);
        assertNull(next(home));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withAPinTheAlarmStartsAndIsCancelledOnlyWithTheRightPin() {
        RenvaTroApplication.getAppContext().setAlarmConfiguration("1234", 5000, 0, 0, 0, 0);
        RenvaTroApplication.getAppContext().setPinConfiguration(0, 1, 1, 0);
        HomeActivity home = home();
        fix(-34.6083, -58.3712);
        press(home, 0);
        Dialog pin = ShadowDialog.getLatestDialog();
        enterPin(pin, "9999");
        assertEquals(View.VISIBLE, pin.findViewById(R.id.labelIncorrecto).getVisibility());
        enterPin(pin, "1234");
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonFireNow).performLongClick();
        MapAlarmsActivity map = open(MapAlarmsActivity.class, next(home));
        service(AlarmBackgroundService.class);
        assertEquals("E120", field(event(LAURA_IMEI, 1), "rxt_cEvento"));

        map.findViewById(R.id.buttonCancel).performLongClick();
        pin = ShadowDialog.getLatestDialog();
        enterPin(pin, "0000");
        pass(1000);
        assertEquals(1, events(LAURA_IMEI).size());
        assertFalse(map.isFinishing());
        enterPin(pin, "1234");
        assertEquals("R120", field(event(LAURA_IMEI, 2), "rxt_cEvento"));
        assertTrue(map.isFinishing());
    }

    @Test
    public void theServersAlarmStopPushEndsTheAlarmAndReportsIt() {
        HomeActivity home = home();
        fix(-34.6083, -58.3712);
        MapAlarmsActivity map = alarm(home, 0);
        event(LAURA_IMEI, 1);
        RenvaTroMessagingService push = Robolectric.buildService(RenvaTroMessagingService.class).create().get();
        push.onMessageReceived(new RemoteMessage.Builder("app").addData("action", "ALARM_STOP").build());
        waitUntil(() -> codes().containsAll(Arrays.asList("E120", "R120", "SPAC")));
        assertTrue(map.isFinishing());
    }

    @Test
    public void aFixArrivingAfterTheNotificationsCancelSendsNoAlarm() throws Exception {
        HomeActivity home = home();
        press(home, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonFireNow).performLongClick();
        open(MapAlarmsActivity.class, next(home));
        AlarmBackgroundService service = service(AlarmBackgroundService.class);
        pass(1000);
        shadowOf(service).getLastForegroundNotification().actions[0].actionIntent.send();
        assertEquals("R120", field(event(LAURA_IMEI, 1), "rxt_cEvento"));
        fix(-34.6083, -58.3712);
        pass(1500);
        assertFalse(codes().contains("E120"));
    }

    private static List<String> codes() {
        List<String> codes = new ArrayList<>();
        for (JsonObject e : events(LAURA_IMEI)) codes.add(field(e, "rxt_cEvento"));
        return codes;
    }

    private static void enterPin(Dialog pin, String digits) {
        ((EditText) pin.findViewById(R.id.inputPin)).setText(digits);
        pin.findViewById(R.id.buttonCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
