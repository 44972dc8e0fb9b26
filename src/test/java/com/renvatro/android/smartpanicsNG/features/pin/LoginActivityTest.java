/*
 * Checks the PIN gate at launch. It stores an alarm configuration carrying the PIN, turns on only
 * the first PIN flag, then follows the launcher to LoginActivity with the FirstRun helpers.
 */
package com.renvatro.android.smartpanicsNG.features.pin;

import android.view.View;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.testsupport.AppTest;

import org.junit.Test;

import static com.renvatro.android.smartpanicsNG.features.connection.FirstRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class LoginActivityTest extends AppTest {

    /** Job 9: with a PIN asked at start, a wrong PIN is refused and the right one opens home. */
    @Test
    public void pinGateAtStart() {
        loggedIn();
        // The first argument is the PIN that the gate accepts later. The test does not check the
        // other values.
        RenvaTroApplication.getAppContext().setAlarmConfiguration("2468", 5000, 0, 1, 0, 0);
        // Only the first flag is set, and the test relies on it to make the launcher open
        // LoginActivity.
        RenvaTroApplication.getAppContext().setPinConfiguration(1, 0, 0, 0);
        grantPermissions();
        LoginActivity gate = next(start(launcher()), LoginActivity.class);
        type(gate, R.id.inputPin, "1111");
        click(gate, R.id.buttonIngresar);
        // A wrong PIN must show the error label and leave the gate open.
        assertEquals(View.VISIBLE, gate.findViewById(R.id.labelClaveError).getVisibility());
        assertFalse(gate.isFinishing());
        type(gate, R.id.inputPin, "2468");
        click(gate, R.id.buttonIngresar);
        // nextIntent requires the gate's next started intent to target HomeActivity.
        nextIntent(gate, HomeActivity.class);
    }
}
