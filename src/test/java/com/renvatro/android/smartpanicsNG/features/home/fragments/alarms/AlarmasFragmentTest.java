/*
 * Checks home alarm buttons that a seeded account configures with other actions. The first places
 * a phone call, and the second opens ShowWebViewActivity with its URL template passed unexpanded.
 * The third opens the alert compose screen, and sending there files an event with its code, the
 * account id and the GPS latitude.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments.alarms;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeTest;
import com.renvatro.android.smartpanicsNG.features.talerts.AlertaComposeActivity;
import com.renvatro.android.smartpanicsNG.features.talerts.ShowWebViewActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AlarmasFragmentTest extends HomeTest {

    @Test
    public void homeButtonsWithAnAlternativeActionCallOpenAPageOrSendAOneTimeAlert() {
        HomeActivity home = home(CARLA_IMEI, CARLA, CARLA_PHONE);
        // The fix comes before the presses so that the alert carries a position; the server keeps
        // the latitude as -34.604.
        fix(-34.6040, -58.3960);

        press(home, 0);
        Intent call = next(home);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:1143215555", call.getDataString());

        press(home, 1);
        Intent page = next(home);
        assertEquals(ShowWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://portal.example/ayuda?imei={imei}&tel={tel_idKey}", page.getStringExtra("EXTRA_URL"));

        // Unlike the first two buttons, this one leads to a screen the test must build with open()
        // before it can send.
        press(home, 2);
        AlertaComposeActivity alert = open(AlertaComposeActivity.class, next(home));
        alert.findViewById(R.id.buttonSend).performClick();
        // Waits until the server has this phone's first event.
        JsonObject sent = event(CARLA_IMEI, 1);
        assertEquals("E100", field(sent, "rxt_cEvento"));
        assertEquals("1003", field(sent, "rec_iidcuenta"));
        assertEquals("-34.604", field(sent, "gps_rLatitud"));
    }
}
