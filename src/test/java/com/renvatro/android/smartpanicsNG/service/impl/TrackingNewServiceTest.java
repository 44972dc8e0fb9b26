/*
 * Checks the tracking service's posting of phone positions: each test sets the phone config, logs
 * in, records how many of this phone's positions already exist, starts tracking and feeds GPS
 * fixes. positions() counts only rows added since, so tests assert on new rows alone. Cases
 * covered are over-speed and low-battery events, switching tracking on and off while the power
 * button listener keeps the service alive, and sending on distance or elapsed minutes.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.content.Intent;
import android.os.BatteryManager;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceRepository;

import org.junit.Test;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class TrackingNewServiceTest extends BackgroundTest {

    /**
     * Still 0 when positions() first runs, so that call returns the raw count, which is then
     * stored.
     */
    private int seeded;

    private void trackingOn(Object... config) throws Exception {
        phoneConfig(config);
        loggedIn();
        seeded = positions();
        app.checkStartGeoLocationReportService();
        started(TrackingNewService.class);
    }

    private int positions() {
        return mine("positions", "sp_cIMEI").size() - seeded;
    }

    @Test
    public void trackingOnPostsThePhonesPositionsWithOverSpeedAndLowBatteryEvents() throws Exception {
        // speedmax 80 with a 95 km/h fix gives over-speed; battery level 5 of scale 100 gives low
        // battery.
        trackingOn("trackingEnabled", 2, "trackingDistance", 500, "trackingTime", 5, "speedmax", 80, "battcontrol", true);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 5).putExtra(BatteryManager.EXTRA_SCALE, 100));

        fix(-34.6083, -58.3712, 95);
        // The first fix after start adds two position rows, as in the other tests.
        waitUntil(() -> positions() == 2 && !events("SPEV").isEmpty() && !events("SPLB").isEmpty());
        assertEquals("[SmartPanics] 95", events("SPEV").get(0).get("rec_cObservaciones").getAsString());
        assertEquals("0", events("SPLB").get(0).get("rec_czona").getAsString());
    }

    @Test
    public void trackingSwitchedOnAndOffWhileThePowerButtonKeepsTheServiceSendsOnlyWhileOn() throws Exception {
        // Tracking is off here, so the service is started by the power button listener instead.
        phoneConfig("trackingEnabled", 0, "trackingDistance", 500, "trackingTime", 5);
        loggedIn();
        seeded = positions();
        app.startPowerButtonListenerService();
        started(TrackingNewService.class);

        // switched on with the same minutes and metres the service was created with
        TrackingSharedPreferenceRepository.setTrackingEnabled(TrackingNewService.TRACKING_ENABLED);
        app.checkStartGeoLocationReportService();
        started(TrackingNewService.class);
        fix(-34.6083, -58.3712, 0);
        waitUntil(() -> positions() == 2);

        // switched off: a fix far away and minutes later goes nowhere
        TrackingSharedPreferenceRepository.setTrackingEnabled(TrackingNewService.TRACKING_DISABLED);
        app.checkStartGeoLocationReportService();
        after(Duration.ofMinutes(6));
        // 0.01 degrees of latitude is about 1.1 km, and 6 minutes passed: over both the 500 m and
        // 5 minute limits, yet nothing must be sent.
        fix(-34.6183, -58.3712, 0);

        // on again: the next fix goes
        TrackingSharedPreferenceRepository.setTrackingEnabled(TrackingNewService.TRACKING_ENABLED);
        app.checkStartGeoLocationReportService();
        started(TrackingNewService.class);
        fix(-34.6184, -58.3712, 0);
        // Two new rows, both at -34.6184, so no row was sent for -34.6183 while tracking was off.
        waitUntil(() -> positions() == 4);
        List<JsonObject> sent = mine("positions", "sp_cIMEI");
        assertEquals("-34.6184000", sent.get(sent.size() - 2).get("sp_rLatitud").getAsString());
        assertEquals("-34.6184000", sent.get(sent.size() - 1).get("sp_rLatitud").getAsString());
    }

    @Test
    public void aPositionGoesWhenThePhoneMovedTheDistanceOrTheMinutesPassed() throws Exception {
        trackingOn("trackingEnabled", 2, "trackingDistance", 500, "trackingTime", 5);
        fix(-34.6083, -58.3712, 0);
        waitUntil(() -> positions() == 2);

        after(Duration.ofSeconds(20));
        // 0.0009 degrees is about 100 m after 20 s, under both limits, so no row; 0.0054 degrees
        // from the last sent fix is about 600 m, over 500 m, so one row.
        fix(-34.6092, -58.3712, 0);
        after(Duration.ofSeconds(20));
        fix(-34.6137, -58.3712, 0);
        waitUntil(() -> positions() == 3);

        after(Duration.ofMinutes(5));
        // Only about 11 m moved, but 5 minutes passed, so this fix is sent on time alone.
        fix(-34.6138, -58.3712, 0);
        waitUntil(() -> positions() == 4);
        List<JsonObject> sent = mine("positions", "sp_cIMEI");
        assertEquals("-34.6137000", sent.get(sent.size() - 2).get("sp_rLatitud").getAsString());
        assertEquals("-34.6138000", sent.get(sent.size() - 1).get("sp_rLatitud").getAsString());
    }
}
