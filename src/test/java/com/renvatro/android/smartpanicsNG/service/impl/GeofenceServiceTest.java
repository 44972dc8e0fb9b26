/*
 * Checks that geofences from the heartbeat answer reach the geofencing client and that GPS fixes
 * inside and outside them make GeofenceService send its events. Each test first runs the shared
 * setup: login, heartbeat alarm fired, a wait for the geofence list, then the restart job. After
 * that, each simulated fix is followed by started(), which runs the GeofenceService start that the
 * fix queued. Events come back from the centre's rows as SPGI after an inside fix and SPGE after
 * an outside one.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.content.Intent;

import com.renvatro.android.smartpanicsNG.receiver.BootCompletedIntentReceiver;

import org.junit.Test;

import standin.ShadowGeofencingClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class GeofenceServiceTest extends BackgroundTest {

    /** Logs in, and the first heartbeat brings the phone's geofence "Casa" (801, both ways, 200 m). */
    private void geofencesFromTheHeartbeat() throws Exception {
        // The centre data is edited before login, so the login answer already carries HBcontrol.
        phoneConfig("HBcontrol", true);
        loggedIn();
        app.checkStartGeoLocationReportService();
        alarmFor(HeartBeatService.class);
        // The heartbeat answer is handled off the main thread; waitUntil keeps idling the looper
        // until the app holds at least one geofence.
        waitUntil(() -> !app.getGeocercas().isEmpty());
        // After this start runs, the geofencing client holds fence 801, which the first test
        // checks.
        started(RestartPlayServicesService.class);
    }

    @Test
    public void geofencesAreRegisteredAndEnteringOrLeavingOneSendsItsEvent() throws Exception {
        geofencesFromTheHeartbeat();
        assertEquals("801", ShadowGeofencingClient.fences.get(0).getRequestId());

        // This point is inside the 200 m fence; the fix at -34.6200 lies about 1.3 km south of it,
        // outside.
        fix(-34.6084, -58.3713, 0);
        started(GeofenceService.class);
        waitUntil(() -> !events("SPGI").isEmpty());
        assertEquals("801", events("SPGI").get(0).get("rec_czona").getAsString());

        fix(-34.6200, -58.3712, 0);
        started(GeofenceService.class);
        waitUntil(() -> !events("SPGE").isEmpty());
        // The stored geofence keeps the kind of the last event it received.
        assertEquals("E", app.getGeocercas().get(0).getUltimoRecibido());
    }

    @Test
    public void enterAndExitEventsAlternate() throws Exception {
        geofencesFromTheHeartbeat();
        fix(-34.6200, -58.3712, 0);
        // With no entry recorded yet, the exit start stops itself without posting an event.
        assertTrue("an exit before any entry sends nothing", shadowOf(started(GeofenceService.class)).isStoppedBySelf());

        fix(-34.6084, -58.3713, 0);
        started(GeofenceService.class);
        waitUntil(() -> events("SPGI").size() == 1);

        // After a reboot the geofences are registered again and the phone, still inside, dwells.
        new BootCompletedIntentReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the work the boot receiver posted, so the fences are registered again before the
        // next fix.
        shadowOf(getMainLooper()).idle();
        fix(-34.6084, -58.3713, 0);
        assertTrue("a second entry in a row sends nothing", shadowOf(started(GeofenceService.class)).isStoppedBySelf());

        fix(-34.6200, -58.3712, 0);
        started(GeofenceService.class);
        waitUntil(() -> events("SPGE").size() == 1);
        // The repeated inside fix after the reboot added no second entry event.
        assertEquals(1, events("SPGI").size());
    }
}
