/*
 * Tests the heartbeat job, which starts when its alarm fires and then sends an E602 event. The
 * centre's answer is applied to the tracking preferences, the app config and the geofence list.
 * Afterwards the tracking and restart jobs start and the next heartbeat alarm is scheduled. The
 * second test checks that settings which came with the login stay in place when the heartbeat
 * answer leaves them out.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref.ParametersSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceRepository;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HeartBeatServiceTest extends BackgroundTest {

    @Test
    public void theHeartbeatIsSentAndItsAnswerAppliesTheCentresConfigAndGeofences() throws Exception {
        phoneConfig("HBcontrol", true);
        loggedIn();
        // Edited after login, so only the heartbeat answer can bring tracking 2, distance 300 and
        // the hidden button into the app.
        phoneConfig("HBcontrol", true, "trackingEnabled", 2, "trackingDistance", 300, "btnHomeFuego", 0);
        app.checkStartGeoLocationReportService();

        alarmFor(HeartBeatService.class);
        waitUntil(() -> !app.getGeocercas().isEmpty());
        assertEquals("4", events("E602").get(0).get("rec_czona").getAsString());
        assertEquals(2, TrackingSharedPreferenceRepository.getTrackingEnabled());
        assertEquals(300, TrackingSharedPreferenceRepository.getTrackingDistance());
        assertEquals(0, RenvaTroApplication.getAppConfigData().getBtnHomeFuegoVisible());
        assertEquals("801", app.getGeocercas().get(0).getId());
        // These starts and the next alarm are all consequences of the heartbeat; alarmFor throws
        // if no further heartbeat alarm was scheduled.
        started(TrackingNewService.class);
        started(RestartPlayServicesService.class);
        alarmFor(HeartBeatService.class);
    }

    @Test
    public void aHeartbeatKeepsTheButtonsAndModesItsAnswerDoesNotCarry() throws Exception {
        // One centre edit sets both the first alert button's name and the phone's modes before
        // login.
        centre(root -> {
            root.getAsJsonObject("config").addProperty("btn-nombre-1", "Vecinos");
            phoneConfig(root, "HBcontrol", true, "battcontrol", true, "btnEstoyAqui", 0, "modoVecinal", 1, "btnExtras", 1);
        });
        loggedIn();
        app.checkStartGeoLocationReportService();

        alarmFor(HeartBeatService.class);
        waitUntil(() -> !events("E602").isEmpty());
        assertEquals(1, ParametersSharedPreferenceRepository.getModoVecinal());
        assertEquals(1, ParametersSharedPreferenceRepository.getExtraButtons());
        assertEquals("Vecinos", RenvaTroApplication.getAppConfigData().getAlerts().get(0).getName());
        assertEquals(0, RenvaTroApplication.getAppConfigData().getBtnHomeEstoyAquiVisible());
        // The battcontrol key from the login config turns on battery tracking, and the heartbeat
        // keeps it on.
        assertTrue(TrackingSharedPreferenceRepository.getTrackingBattery());
    }
}
