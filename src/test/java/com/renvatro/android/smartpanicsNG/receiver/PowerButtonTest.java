/*
 * Checks SOS by power button: setup turns the option on in My alarms, saves, and creates
 * TrackingNewService from the service intent the save started. Presses are simulated as
 * alternating screen-off and screen-on broadcasts 500 ms apart. Four presses start the splash
 * screen and, two seconds later, the SOS alarm; three start nothing. A second start command must
 * not double-count presses, and presses with the settings screen stopped start nothing but set the
 * alarm-in-background flag.
 */
package com.renvatro.android.smartpanicsNG.receiver;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.widget.SwitchCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.settings.myalarms.SettingsMyAlarmsActivity;
import com.renvatro.android.smartpanicsNG.service.impl.TrackingNewService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.modulespref.ModulesSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.testsupport.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PowerButtonTest extends AppTest {

    /**
     * Shadow of the application; getNextStartedService and getNextStartedActivity each take the
     * next recorded start in order, and return null when none is left.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private ActivityController<SettingsMyAlarmsActivity> alarms;
    private ServiceController<TrackingNewService> listener;

    /** SOS on the power button switched on in My alarms; the listener service starts as Android runs it. */
    @Before
    public void switchOnSosByPowerButton() {
        loggedIn();
        alarms = Robolectric.buildActivity(SettingsMyAlarmsActivity.class).setup();
        ((SwitchCompat) alarms.get().findViewById(R.id.switchSosPowerButton)).setChecked(true);
        alarms.get().findViewById(R.id.buttonSave).performClick();
        Intent service = app.getNextStartedService();
        // startId 1; one test sends a second start with startId 2.
        listener = Robolectric.buildService(TrackingNewService.class, service).create().startCommand(0, 1);
    }

    private void pressPowerButton(int times) {
        for (int i = 0; i < times; i++) {
            // Even i sends screen off and odd i screen on, so four presses give off, on, off, on.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(i % 2 == 0 ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
            // Advances the main looper clock 500 ms so the receivers run and presses are spaced in
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    @Test
    public void fourPressesOpenTheSosAlarm() {
        pressPowerButton(3);
        assertNull(app.getNextStartedActivity());
        pressPowerButton(1);
        assertEquals(SplashActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        // The alarm screen opens only after the splash has had two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent alarm = app.getNextStartedActivity();
        assertEquals(MapAlarmsActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals(List.of("E120", "R120", "SOS"), List.of(alarm.getStringExtra("code"),
                alarm.getStringExtra("cancelCode"), alarm.getStringExtra("alarm")));
    }

    @Test
    public void aRepeatedStartStillCountsEachPressOnce() {
        // If the second start registered the listener again, three presses would count as six and
        // start the alarm; null shows each counted once.
        listener.startCommand(0, 2);
        pressPowerButton(3);
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void pressesInTheBackgroundLeaveTheAlarmForTheHomeScreen() {
        // Pausing and stopping the only activity leaves the app in the background.
        alarms.pause().stop();
        pressPowerButton(4);
        assertNull(app.getNextStartedActivity());
        assertTrue(ModulesSharedPreferenceRepository.getAlarmModuleInBackground());
    }
}
