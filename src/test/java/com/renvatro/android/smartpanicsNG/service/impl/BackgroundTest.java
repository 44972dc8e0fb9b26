package com.renvatro.android.smartpanicsNG.service.impl;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.btbutton.ValrtService;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.FlicButtonService;
import com.renvatro.android.smartpanicsNG.testsupport.AppTest;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the background jobs: the phone (its id, battery, location permission, GPS),
 * the centre's data for one test, the services the app starts run as Android runs them, and the
 * alarms it schedules fired.
 */
public abstract class BackgroundTest extends AppTest {

    /** The device id of the seeded phone (stubs/server/data.json, Laura's phone and geofence). */
    protected static final String IMEI = "357715081358766";

    protected RenvaTroApplication app;
    /**
     * One controller per service class, so later starts reach the same instance, as on Android.
     */
    private final Map<Class<?>, ServiceController<?>> running = new HashMap<>();
    /**
     * Start ids keep rising across every service in a test.
     */
    private int startId;

    @Before
    public void phone() throws ReflectiveOperationException {
        // TestRenvaTroApplication empties every static of FlicButtonService, also the log date
        // the class sets once when it loads; it is set again as on a fresh load.
        Field date = FlicButtonService.class.getDeclaredField("date");
        date.setAccessible(true);
        date.set(null, ToolBox.getLogDateString());
        app = RenvaTroApplication.getAppContext();
        // The device id goes into the default preferences and the global data alike, so whichever
        // one the code reads holds it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("imei", IMEI).commit();
        RenvaTroApplication.getAppGlobalData().setImei(IMEI);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Sent as sticky, so a later registerReceiver for BATTERY_CHANGED gets it back at once:
        // level 80 of scale 100, i.e. 80 %.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // These static flags outlive a test, so each test starts them from false.
        FlicButtonService.TEST_MODE = false;
        FlicButtonService.ALARM_RUNNING = false;
        ValrtService.TEST_MODE = false;
        ValrtService.ALARM_RUNNING = false;
        ValrtService.MUST_RECONNECT = false;
    }

    /** Sets keys of the seeded phone's own configuration (its Config text). */
    protected void phoneConfig(Object... keysAndValues) throws IOException {
        centre(root -> phoneConfig(root, keysAndValues));
    }

    /**
     * Arguments come as key, value pairs, and an odd count throws on the missing value. Only the
     * first phone is changed. Its Config is JSON held as a string, so it is parsed, changed and
     * written back as a string.
     */
    protected static void phoneConfig(JsonObject root, Object... keysAndValues) {
        JsonObject phone = root.getAsJsonArray("phones").get(0).getAsJsonObject();
        JsonObject config = JsonParser.parseString(phone.get("Config").getAsString()).getAsJsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            config.add((String) keysAndValues[i], new Gson().toJsonTree(keysAndValues[i + 1]));
        }
        phone.addProperty("Config", config.toString());
    }

    /** Rows of a store table that came from this phone. */
    protected List<JsonObject> mine(String table, String imeiKey) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : server.rows(table)) {
            // Rows without the key are skipped, not failed.
            if (row.has(imeiKey) && IMEI.equals(row.get(imeiKey).getAsString())) {
                out.add(row);
            }
        }
        return out;
    }

    /** Events this phone sent with the given code. */
    protected List<JsonObject> events(String code) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : mine("events", "rec_cTerminal")) {
            if (code.equals(row.get("rxt_cEvento").getAsString())) {
                out.add(row);
            }
        }
        return out;
    }

    /**
     * Runs the next start of the service that the app asked for, as Android does: created once,
     * then each start command on the same instance until it stops itself.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Service> T started(Class<T> type) {
        Intent intent;
        do {
            // Starts of other services queued ahead of the wanted one are consumed and lost. The
            // test fails if the queue runs out first.
            intent = shadowOf(app).getNextStartedService();
            assertNotNull(type.getSimpleName() + " was not started", intent);
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        ServiceController<T> service = (ServiceController<T>) running.get(type);
        // A service that stopped itself is destroyed and built afresh, as Android does on the next
        // start.
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
        }
        if (service == null) {
            service = Robolectric.buildService(type, intent).create();
            running.put(type, service);
        } else {
            // Later starts hand the new intent to the same instance before onStartCommand.
            service.withIntent(intent);
        }
        service.startCommand(0, ++startId);
        // Runs the work onStartCommand posted to the main thread before the caller looks at the
        // result.
        shadowOf(getMainLooper()).idle();
        return service.get();
    }

    /** Fires the alarm the app scheduled for the service and runs the start it makes. */
    protected <T extends Service> T alarmFor(Class<T> type) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Alarms whose intent has no component are skipped, and only the first match is fired.
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                alarms.fireAlarm(alarm);
                return started(type);
            }
        }
        throw new AssertionError("no alarm for " + type.getSimpleName());
    }

    /** The phone gets a GPS fix here (accuracy 10 m, speed in km/h). */
    protected Location fix(double latitude, double longitude, float kmh) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        // Location speed is in m/s: 95 km/h / 3.6 ≈ 26.4 m/s.
        location.setSpeed(kmh / 3.6f);
        // Wall time and elapsed time are both now, so the fix reads as fresh.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(getMainLooper()).idle();
        return location;
    }

    /** Time passes on the phone. */
    protected static void after(Duration time) {
        shadowOf(getMainLooper()).idleFor(time);
    }
}
