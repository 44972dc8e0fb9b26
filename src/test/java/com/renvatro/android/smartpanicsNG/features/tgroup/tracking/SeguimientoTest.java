/*
 * Checks the tracking page, index 3 of a group member's screen. For the admin member, the page
 * shows layoutNoDisponible and hides the save button. For a regular member, choosing high
 * frequency first asks for confirmation. Saving writes the member's configuration to the test
 * server, where phone row 505 must then hold the high-frequency distance and time.
 */
package com.renvatro.android.smartpanicsNG.features.tgroup.tracking;

import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.home.fragments.HomeTabSteps;
import com.renvatro.android.smartpanicsNG.features.tgroup.GroupMemberActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SeguimientoTest extends HomeTabSteps {

    @Test
    public void anAdminsTrackingIsNotAvailableAndHighFrequencyIsConfirmedFirst() {
        groupList();
        GroupMemberActivity martin = member("Martín Gómez");
        View admin = page(martin, 3, SeguimientoFragment.class).getView();
        settle(() -> admin.findViewById(R.id.layoutNoDisponible).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, admin.findViewById(R.id.buttonSave).getVisibility());

        GroupMemberActivity tomas = member("Tomás Gómez");
        View tracking = page(tomas, 3, SeguimientoFragment.class).getView();
        settle(() -> tracking.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        RadioGroup frequency = tracking.findViewById(R.id.radiogroup_freq);
        tracking.findViewById(R.id.radiobtn_low).performClick();
        tracking.findViewById(R.id.radiobtn_high).performClick();
        // Declining the confirmation puts the earlier low choice back, so high is applied only
        // after the positive answer.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(R.id.radiobtn_low, frequency.getCheckedRadioButtonId());
        tracking.findViewById(R.id.radiobtn_high).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        tracking.findViewById(R.id.buttonSave).performClick();
        // A row in pushQueue is the sign that the save reached the server; only then are the phone
        // rows read.
        settle(() -> !server.rows("pushQueue").isEmpty());
        for (JsonObject phone : server.rows("phones")) {
            if (!phone.get("Id").getAsString().equals("505")) continue;
            // Config is stored as a JSON string inside the row, so it is parsed again before its
            // fields are read; rows of other phones are skipped.
            JsonObject config = JsonParser.parseString(phone.get("Config").getAsString()).getAsJsonObject();
            assertEquals(500, config.get("trackingDistance").getAsInt());
            assertEquals(5, config.get("trackingTime").getAsInt());
        }
    }
}
