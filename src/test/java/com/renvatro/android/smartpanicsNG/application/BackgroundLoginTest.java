/*
 * Checks that an UPDATE_LOGIN push makes the app log in again in the background and adopt the
 * configuration the centre now holds for the phone.
 */
package com.renvatro.android.smartpanicsNG.application;

import com.renvatro.android.smartpanicsNG.service.impl.BackgroundTest;
import com.renvatro.android.smartpanicsNG.service.impl.RenvaTroMessagingServiceTest;
import com.renvatro.android.smartpanicsNG.service.impl.TrackingNewService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceRepository;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BackgroundLoginTest extends BackgroundTest {

    @Test
    public void anUpdateLoginPushLogsInAgainAndAppliesTheCentresNewConfig() throws Exception {
        loggedIn();
        // The centre's copy of the phone config is changed after login, so only a new login brings
        // tracking level 2 and the fire button's visibility of 0.
        phoneConfig("trackingEnabled", 2, "btnHomeFuego", 0);

        RenvaTroMessagingServiceTest.push("action", "UPDATE_LOGIN");
        // The login runs after the push returns, so the test polls for the new value.
        waitUntil(() -> RenvaTroApplication.getAppConfigData().getBtnHomeFuegoVisible() == 0);
        assertEquals(2, TrackingSharedPreferenceRepository.getTrackingEnabled());
        started(TrackingNewService.class);
    }
}
