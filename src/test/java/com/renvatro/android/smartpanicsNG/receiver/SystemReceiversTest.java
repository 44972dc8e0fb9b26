/*
 * Checks the app's manifest receivers for system broadcasts on a logged-in phone. After boot,
 * tracking, the power-button service, the heartbeat alarm and a repeating BTAlarmReceiver alarm
 * are back, and the geofence is recreated. Turning location off sends an SPSG event, turning GPS
 * back on starts RestartPlayServicesService, and a package replacement is logged. Effects are read
 * from ReadWriteLog entries, from the started-service intents Robolectric records, and from the
 * alarms on the shadow AlarmManager.
 */
package com.renvatro.android.smartpanicsNG.receiver;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import androidx.appcompat.widget.SwitchCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Geocerca;
import com.renvatro.android.smartpanicsNG.features.connection.FirstRun;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.settings.HomeDrawer;
import com.renvatro.android.smartpanicsNG.features.settings.myalarms.SettingsMyAlarmsActivity;
import com.renvatro.android.smartpanicsNG.service.impl.HeartBeatService;
import com.renvatro.android.smartpanicsNG.service.impl.RestartPlayServicesService;
import com.renvatro.android.smartpanicsNG.service.impl.TrackingNewService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.testsupport.AppTest;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SystemReceiversTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    /**
     * Matches log entry names by prefix, so only the start of a message needs to be given.
     */
    private static boolean logged(String text) {
        return new ReadWriteLog().readFromLog(-1).stream().anyMatch(l -> l.getName().startsWith(text));
    }

    /**
     * The system broadcast as Android hands it to the manifest's receiver of that class (the
     * V.ALRT receivers of the same broadcasts are left out: the harness empties their log date).
     */
    private void deliver(Intent broadcast, Class<? extends BroadcastReceiver> receiver) {
        // Only a receiver of exactly that class runs, since subclasses fail the == check. It is
        // called directly with the application context.
        for (BroadcastReceiver r : app.getReceiversForIntent(broadcast)) {
            if (r.getClass() == receiver) r.onReceive(context, broadcast);
        }
    }

    private List<String> startedServices() {
        List<String> started = new ArrayList<>();
        // Reading the started services also removes them, so the tests call this once before the
        // broadcast to drop services started during setup.
        for (Intent i = app.getNextStartedService(); i != null; i = app.getNextStartedService()) {
            started.add(i.getComponent().getShortClassName() + " " + i.getAction());
        }
        return started;
    }

    @Test
    public void afterRebootTrackingPowerButtonHeartbeatAndButtonUpkeepAreBack() {
        loggedIn();
        SettingsMyAlarmsActivity alarms = Robolectric.buildActivity(SettingsMyAlarmsActivity.class).setup().get();
        ((SwitchCompat) alarms.findViewById(R.id.switchSosPowerButton)).setChecked(true);
        alarms.findViewById(R.id.buttonSave).performClick();
        TrackingSharedPreferenceRepository.setTrackingEnabled(2);
        Geocerca home = new Geocerca();
        home.setId("801");
        home.setNombre("Casa");
        home.setLatitud(-34.6083);
        home.setLongitud(-58.3712);
        home.setRadio(200);
        home.setEnabled(1);
        home.setGeoType("X");
        // One enabled geofence is placed in the app context so that boot has one to recreate,
        // which shows up as the "Geofence crear" log entry.
        RenvaTroApplication.getAppContext().setGeocercas(new ArrayList<>(List.of(home)));
        startedServices();

        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED), BootCompletedIntentReceiver.class);
        // The BootCompleted entry is awaited first, so the checks after it see what boot did.
        waitUntil(() -> logged("BootCompleted"));
        assertTrue(logged("Geofence crear"));
        // getShortClassName gives the class name after the package with a leading dot, so the
        // expected name is built the same way.
        String tracking = "." + TrackingNewService.class.getName().substring(context.getPackageName().length() + 1);
        List<String> started = startedServices();
        assertTrue(started.toString(), started.contains(tracking + " " + Constants.ACTION_START_POWERBTN_SERVICE));
        assertTrue(started.toString(), started.contains(tracking + " com.renvatro.android.smartpanicsNG.START_TRACKING_SERVICE"));
        List<String> alarmsSet = new ArrayList<>();
        // Each alarm is described by the component its PendingIntent targets, plus " every " and
        // the interval when it repeats. So the heartbeat is expected as a one-shot alarm and
        // BTAlarmReceiver as repeating every fifteen minutes.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent target = shadowOf(alarm.operation).getSavedIntent();
            alarmsSet.add(target.getComponent().getClassName() + (alarm.interval > 0 ? " every " + alarm.interval : ""));
        }
        assertTrue(alarmsSet.toString(), alarmsSet.contains(HeartBeatService.class.getName()));
        assertTrue(alarmsSet.toString(), alarmsSet.contains(BTAlarmReceiver.class.getName() + " every " + AlarmManager.INTERVAL_FIFTEEN_MINUTES));
    }

    @Test
    public void gpsTurnedOffSendsItsEventAndBackOnRestartsTheGeofences() {
        HomeDrawer.useSeededDevice();
        loggedIn();
        // A full launch from the launcher through the splash to home fills the app's geofence
        // list; the wait makes sure the list is filled before location changes.
        HomeDrawer.home(HomeDrawer.splash(FirstRun.launcher()), true);
        waitUntil(() -> RenvaTroApplication.getAppContext().getGeocercas().size() > 0);
        LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        startedServices();

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // A real broadcast is sent here, so every receiver registered for a providers change runs,
        // not one chosen class.
        context.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        // SPSG is the event code the events rows must hold once location is off.
        waitUntil(() -> server.rows("events").stream().anyMatch(e -> e.get("rxt_cEvento").getAsString().equals("SPSG")));
        assertTrue(logged("Location services configuration changed. Enabled: none"));

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        context.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        waitUntil(() -> logged("Location services configuration changed. Enabled: GPS"));
        // With only GPS back on, the log names just GPS, and RestartPlayServicesService is started
        // with no action, which the list shows as null.
        String restart = "." + RestartPlayServicesService.class.getName().substring(context.getPackageName().length() + 1);
        assertTrue(startedServices().contains(restart + " null"));
    }

    @Test
    public void reinstallIsLogged() {
        loggedIn();
        deliver(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED), ReinstallAppReceiver.class);
        waitUntil(() -> logged("ReinstallAppReceiver broadcast executed"));
    }
}
