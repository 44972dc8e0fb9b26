package com.renvatro.android.smartpanicsNG.features.home;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.connection.FirstRun;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.service.impl.AlarmBackgroundService;
import com.renvatro.android.smartpanicsNG.service.impl.OnMyWayService;
import com.renvatro.android.smartpanicsNG.testsupport.AppTest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps shared by the tests of the home screen and the alarms: the device (its permissions, its
 * id, a GPS that the test moves), the start from the launcher to home, and what the stand-in got
 * from this phone.
 */
public abstract class HomeTest extends AppTest {

    /** Device ids of the seeded phones (data.json), so the stand-in files the events under their accounts. */
    protected static final String LAURA_IMEI = "357715081358766";
    /** A seeded phone whose home buttons call, open a page and send an alert, with extra alerts and tracking shown. */
    protected static final String CARLA = "Carla Núñez";
    protected static final String CARLA_PHONE = "1155550305";
    protected static final String CARLA_IMEI = "860000000000506";

    protected Application app;
    protected LocationManager gps;

    @Before
    public void device() {
        // Each test starts with permissions granted, an enabled GPS and an empty "on my way" queue
        // counter.
        app = RuntimeEnvironment.getApplication();
        FirstRun.grantPermissions();
        // the speaker plays any sound the app gives it for a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled so that location requests from the app are answered and
        // fix() reaches them.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // a fresh process has no "on my way" queue yet (the harness empties only object statics)
        OnMyWayService.queueId = 0;
    }

    /** Laura, logged in, opens the app from the launcher and gets home with everything loaded. */
    protected HomeActivity home() {
        loggedInHere();
        return launch();
    }

    /** Laura's login on this device, without opening the app yet. */
    protected void loggedInHere() {
        // The device id is stored before the login, because the login and every event afterwards
        // are filed under it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("imei", LAURA_IMEI).commit();
        loggedIn();
    }

    /** The same for another seeded phone, logged in with the app's own login call. */
    protected HomeActivity home(String imei, String name, String phone) {
        // The device id must match the seeded phone, or the server files its events elsewhere.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("imei", imei).commit();
        loggedIn(name, phone);
        return launch();
    }

    /** Launcher intent → Splash → the screen it opens (home), until the loads of its first resume end. */
    protected HomeActivity launch() {
        HomeActivity home = start();
        // A polls entity being present marks the end of the first resume's loads.
        waitUntil(() -> RenvaTroApplication.getAppGlobalData().getPollsEntity() != null);
        return home;
    }

    /** Launcher intent → Splash → home, without waiting for what home loads. */
    protected HomeActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, FirstRun.launcher()).setup().get();
        // Three seconds of looper time cover the splash's routing before its next screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // open() fails unless the splash started home.
        return open(HomeActivity.class, next(splash));
    }

    /** Holds a home alarm button and fires its countdown now: the alarm screen opens and its service runs. */
    protected MapAlarmsActivity alarm(HomeActivity home, int button) {
        press(home, button);
        // A long press on "fire now" skips the countdown.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonFireNow).performLongClick();
        MapAlarmsActivity map = open(MapAlarmsActivity.class, next(home));
        // Robolectric only records a requested service, so the alarm service is built and started
        // here.
        service(AlarmBackgroundService.class);
        return map;
    }

    /** Holds a button of the home alarm grid (0 SOS, 1 fire, 2 assistance, 3 on my way, 4 I am here). */
    protected static void press(HomeActivity home, int button) {
        RecyclerView buttons = home.findViewById(R.id.list_alarm_frag);
        // getChildAt takes the index among laid-out children; this equals the button's position
        // only while the grid is not scrolled.
        buttons.getChildAt(button).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens home's drawer and taps an option by its id (MainMenuOption). */
    protected static void drawer(HomeActivity home, int option) {
        home.findViewById(R.id.button_nav_view).performClick();
        RecyclerView menu = home.findViewById(R.id.menuList);
        int row = 0;
        while (home.list.get(row).getId() != option) row++;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the row
        // is scrolled in and laid out first.
        menu.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        menu.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    /**
     * Builds and sets up the screen an intent names, after checking that it names the expected
     * type.
     */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next screen an activity started. */
    protected static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Runs the service the app asked Android to start last, as Android would. */
    protected <T extends Service> T service(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedService();
        // Requests for other services queued before it are dropped. If none matches, the intent is
        // null.
        while (intent != null && !intent.getComponent().getClassName().equals(type.getName())) {
            intent = shadowOf(app).getNextStartedService();
        }
        // The service gets onStartCommand with flags 0 and start id 1, as for a first start.
        ServiceController<T> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        // The controller is kept so endProcess or settleServices can destroy it.
        services.add(service);
        return service.get();
    }

    private final List<ServiceController<?>> services = new ArrayList<>();

    /** The process ends with the test, and the services still running (and their timers) with it. */
    @After
    public void endProcess() {
        for (ServiceController<?> service : services) service.destroy();
    }

    /** Android destroys a service that stopped itself. */
    protected void settleServices() {
        shadowOf(Looper.getMainLooper()).idle();
        // The loop walks a copy, because stopped services are removed from the list while it runs.
        for (ServiceController<?> service : new ArrayList<>(services)) {
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                services.remove(service);
            }
        }
    }

    /** The GPS reports a fix. */
    protected void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix has a 10 m accuracy and the current time.
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf(gps).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Events the stand-in got from a device, oldest first. */
    protected static List<JsonObject> events(String imei) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : server.rows("events")) {
            // Rows without a terminal field belong to no device and are skipped.
            if (e.get("rec_cTerminal") != null && e.get("rec_cTerminal").getAsString().equals(imei)) out.add(e);
        }
        return out;
    }

    /**
     * A field of a row as text; a missing key throws.
     */
    protected static String field(JsonObject row, String key) {
        return row.get(key).getAsString();
    }

    /** Waits for the n-th event of a device and gives it. */
    protected JsonObject event(String imei, int n) {
        // n counts from 1. Services are settled once the event has arrived, so those that stopped
        // after sending it are destroyed.
        waitUntil(() -> events(imei).size() >= n);
        settleServices();
        return events(imei).get(n - 1);
    }

    /**
     * Lets time pass: real time for the app's java.util.Timer ticks, that Robolectric doesn't
     * drive, and the same on the main looper's clock for its delayed messages.
     */
    protected static void pass(long millis) {
        // Time passes in slices of at most one second, each waited in real time and then run on
        // the looper. For example, 2500 ms becomes 1000, 1000 and 500, so the two clocks never
        // drift more than a second apart.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            long part = Math.min(end - System.currentTimeMillis(), 1000);
            long until = System.currentTimeMillis() + part;
            waitUntil(() -> System.currentTimeMillis() >= until);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(part));
        }
    }
}
