/*
 * Covers the settings screens, using private helpers that set widgets and follow started intents
 * through HomeDrawer.start. The tests check the PIN gate on the settings entry and each row's
 * target screen. They also check the security screen's saving rules, the my-alarms fields and the
 * power-button service, the test alarm's event, tracking being turned on in the server's phone
 * config, and the suggested-client mail. Results are read from app data, the configuration table
 * and the test server's rows.
 */
package com.renvatro.android.smartpanicsNG.features.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.AppGlobalData;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.database.SQLiteHelper;
import com.renvatro.android.smartpanicsNG.features.btbutton.ConfigurationActivity;
import com.renvatro.android.smartpanicsNG.features.connection.FirstRun;
import com.renvatro.android.smartpanicsNG.features.connection.ServerActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.TermsActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.log.LogActivity;
import com.renvatro.android.smartpanicsNG.features.pin.LoginActivity;
import com.renvatro.android.smartpanicsNG.features.settings.myalarms.SettingsMyAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.settings.test.SettingsTestActivity;
import com.renvatro.android.smartpanicsNG.service.impl.TrackingNewService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.testsupport.AppTest;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    /**
     * Builds the activity that from last started. It fails the test if none was started or if the
     * intent targets another screen.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        return HomeDrawer.start(shadowOf(from).getNextStartedActivity(), screen);
    }

    /**
     * The cast throws ClassCastException if the id names a widget that is not an EditText.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The cast requires the id to name a SwitchCompat.
     */
    private static void tick(Activity screen, int id, boolean on) {
        ((SwitchCompat) screen.findViewById(id)).setChecked(on);
    }

    @Test
    public void settingsOpenBehindThePinAndEachRowOpensItsScreen() {
        loggedIn();
        // Home is only created, since the drawer row helper measures and lays out the menu itself.
        HomeActivity home = HomeDrawer.home(null, false);
        SettingsActivity settings = HomeDrawer.open(home, R.string.settings, SettingsActivity.class);
        settings.findViewById(R.id.viewSeguridad).performClick();
        SeguridadActivity security = next(settings, SeguridadActivity.class);
        type(security, R.id.inputPin, "2580");
        type(security, R.id.inputPinConfirm, "2580");
        // This switch turns on the PIN for entering settings, which the steps below depend on.
        tick(security, R.id.switchPinConfiguration, true);
        security.findViewById(R.id.buttonSave).performClick();

        HomeDrawer.row(home, R.string.settings).findViewById(R.id.root).performClick();
        // With the PIN on, tapping the row starts nothing and shows a PIN dialog instead.
        assertNull(shadowOf(home).getNextStartedActivity());
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.inputPin)).setText("2580");
        // In this flow, pressing buttonCancel after the PIN has been typed is what opens settings.
        pin.findViewById(R.id.buttonCancel).performClick();
        settings = next(home, SettingsActivity.class);

        // Each pair is a row id and the screen that row must start. next fails the test on any
        // mismatch.
        Object[][] rows = {{R.id.viewLenguaje, IdiomaActivity.class}, {R.id.viewAlarms, SettingsMyAlarmsActivity.class},
                {R.id.viewTest, SettingsTestActivity.class}, {R.id.viewLog, LogActivity.class},
                {R.id.viewConexion, ServerActivity.class}, {R.id.viewSeguridad, SeguridadActivity.class},
                {R.id.viewSeguimiento, SeguimientoActivity.class}, {R.id.viewSuggestClient, SuggestClientActivity.class},
                {R.id.viewTerms, TermsActivity.class}, {R.id.viewPanicBtn, ConfigurationActivity.class}};
        for (Object[] row : rows) {
            // getNextStartedActivity consumes the intent it returns, so each check reads only the
            // intent of its own click.
            settings.findViewById((Integer) row[0]).performClick();
            next(settings, (Class<? extends Activity>) row[1]);
        }
    }

    @Test
    public void pinIsKeptOnlyWhenConfirmedAndAskedWhereChosen() {
        loggedIn();
        AppGlobalData data = RenvaTroApplication.getAppGlobalData();
        // The countdown is saved first, to check below that saving a PIN leaves it unchanged.
        int countdown = data.getTimer();
        SeguridadActivity security = HomeDrawer.start(new Intent(RuntimeEnvironment.getApplication(),
                SeguridadActivity.class), SeguridadActivity.class);
        type(security, R.id.inputPin, "2580");
        // PINs that differ must be refused with the mismatch toast.
        type(security, R.id.inputPinConfirm, "2581");
        security.findViewById(R.id.buttonSave).performClick();
        assertEquals(security.getString(R.string.pin_mismatch), ShadowToast.getTextOfLatestToast());
        type(security, R.id.inputPin, "");
        type(security, R.id.inputPinConfirm, "");
        // An empty PIN with the app-start switch on must be refused, and no PIN may be stored.
        tick(security, R.id.switchPinAppStarts, true);
        security.findViewById(R.id.buttonSave).performClick();
        assertEquals(security.getString(R.string.pin_required), ShadowToast.getTextOfLatestToast());
        assertTrue(data.getPin() == null || data.getPin().isEmpty());

        type(security, R.id.inputPin, "2580");
        type(security, R.id.inputPinConfirm, "2580");
        // The app-start switch is still on from the step above, so the saved flags are expected as
        // 1, 0, 1, 0 in the order of the getters below.
        tick(security, R.id.switchPinAlarmRestoration, true);
        security.findViewById(R.id.buttonSave).performClick();
        assertTrue(security.isFinishing());
        RenvaTroApplication app = RenvaTroApplication.getAppContext();
        assertEquals(List.of(1, 0, 1, 0), List.of(app.getPinApplicationStarts(), app.getPinAlarmStarts(),
                app.getPinAlarmRestoration(), app.getPinConfiguration()));
        assertEquals(countdown, data.getTimer());
        // The PIN is read straight from the configuration table, and try-with-resources closes the
        // cursor.
        try (Cursor c = SQLiteHelper.getInstance().getReadableDatabase().rawQuery("SELECT pin FROM configuration", null)) {
            c.moveToFirst();
            assertEquals("2580", c.getString(0));
        }
        // With the PIN at start turned on, a fresh launch must lead to LoginActivity.
        assertEquals(LoginActivity.class.getName(), HomeDrawer.splash(FirstRun.launcher()).getComponent().getClassName());
    }

    @Test
    public void myAlarmsKeepsTheHomeButtonsCountdownSoundAndTimerAndStartsThePowerButtonListener() {
        loggedIn();
        SettingsMyAlarmsActivity alarms = HomeDrawer.start(new Intent(RuntimeEnvironment.getApplication(),
                SettingsMyAlarmsActivity.class), SettingsMyAlarmsActivity.class);
        tick(alarms, R.id.switchHomeFire, false);
        ((SeekBar) alarms.findViewById(R.id.seekCountdown)).setProgress(5);
        tick(alarms, R.id.switchSound, true);
        ((Spinner) alarms.findViewById(R.id.spinnerRepeatSound)).setSelection(2);
        tick(alarms, R.id.switchHidden, true);
        tick(alarms, R.id.switchSosPowerButton, true);
        ((SeekBar) alarms.findViewById(R.id.seekTimerMinutes)).setProgress(44);
        ((Spinner) alarms.findViewById(R.id.spinnerTimerSound)).setSelection(1);
        alarms.findViewById(R.id.buttonSave).performClick();

        AppGlobalData data = RenvaTroApplication.getAppGlobalData();
        assertEquals(0, RenvaTroApplication.getAppConfigData().getBtnHomeFuegoVisible());
        // Only the fire switch was turned off, so the panic button stays visible.
        assertEquals(1, RenvaTroApplication.getAppConfigData().getBtnHomePanicoVisible());
        assertEquals(List.of(5000, 1, 1, 1, 2), List.of(data.getTimer(), data.getSound(), data.getBackground(),
                data.getSosOnPowerButton(), data.getRepeatSound()));
        assertEquals(45, data.getTimerAlarmConfiguration().getSecons());
        assertEquals("ambulance", data.getTimerAlarmConfiguration().getSound());
        // Turning on the power-button switch must start TrackingNewService with the power-button
        // start action.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TrackingNewService.class.getName(), service.getComponent().getClassName());
        assertEquals(Constants.ACTION_START_POWERBTN_SERVICE, service.getAction());
    }

    @Test
    public void testAlarmSendsTheTestCodeToTheCentre() {
        loggedIn();
        SettingsTestActivity test = HomeDrawer.start(new Intent(RuntimeEnvironment.getApplication(),
                SettingsTestActivity.class), SettingsTestActivity.class);
        test.findViewById(R.id.buttonTest).performClick();
        TextView result = test.findViewById(R.id.labelTestResult);
        // The label changes only once sending has finished, so the test waits for the sent
        // message.
        waitUntil(() -> result.getText().toString().equals(test.getString(R.string.message_sent)));
        List<JsonObject> events = server.rows("events");
        // Only the newest event is checked, and its code must be E602.
        assertEquals("E602", events.get(events.size() - 1).get("rxt_cEvento").getAsString());
    }

    @Test
    public void trackingScreenTurnsThisPhonesTrackingOnOnTheServer() {
        loggedIn();
        HomeActivity home = HomeDrawer.home(null, true);
        // Home must first load the user id 501, which is also the id of the phone row checked at
        // the end.
        waitUntil(() -> "501".equals(RenvaTroApplication.getAppGlobalData().getUserIdInboxMessage()));
        SettingsActivity settings = HomeDrawer.open(home, R.string.settings, SettingsActivity.class);
        settings.findViewById(R.id.viewSeguimiento).performClick();
        SeguimientoActivity tracking = next(settings, SeguimientoActivity.class);
        // Save is enabled only after the screen has loaded the current state, so the toggle is set
        // after that.
        waitUntil(() -> tracking.findViewById(R.id.buttonSave).isEnabled());
        ((SwitchCompat) tracking.findViewById(R.id.seguimientoToggle)).setChecked(true);
        tracking.findViewById(R.id.buttonSave).performClick();
        // The saved tracking value is 2, and the same value must reach the server.
        waitUntil(() -> TrackingSharedPreferenceRepository.getTrackingEnabled() == 2);
        JsonObject phone = server.rows("phones").stream().filter(p -> p.get("Id").getAsString().equals("501"))
                .findFirst().get();
        // The phone's Config field is a JSON string, so it is parsed again before trackingEnabled
        // is read.
        assertEquals(2, JsonParser.parseString(phone.get("Config").getAsString()).getAsJsonObject()
                .get("trackingEnabled").getAsInt());
    }

    @Test
    public void suggestedClientIsMailedToTheCentreOnlyWithEveryField() {
        loggedIn();
        SuggestClientActivity suggest = HomeDrawer.start(new Intent(RuntimeEnvironment.getApplication(),
                SuggestClientActivity.class), SuggestClientActivity.class);
        type(suggest, R.id.inputName, "Rosa");
        type(suggest, R.id.inputSurname, "Méndez");
        type(suggest, R.id.inputMail, "rosa@example.com");
        suggest.findViewById(R.id.buttonSuggest).performClick();
        // With the phone field empty, the form must be refused with the complete-all-fields toast.
        assertEquals(suggest.getString(R.string.complete_all_fields), ShadowToast.getTextOfLatestToast());
        type(suggest, R.id.inputTel, "1155550999");
        suggest.findViewById(R.id.buttonSuggest).performClick();
        waitUntil(suggest::isFinishing);
        List<JsonObject> mails = server.rows("mailQueue");
        // Exactly one mail is queued, so the refused attempt queued nothing.
        assertEquals(1, mails.size());
        String mail = mails.get(0).toString();
        // The queued row, as JSON text, must contain the centre's address, the name and the phone.
        // That text is the failure message.
        assertTrue(mail, mail.contains("monitoreo@example.com") && mail.contains("Rosa") && mail.contains("1155550999"));
    }
}
