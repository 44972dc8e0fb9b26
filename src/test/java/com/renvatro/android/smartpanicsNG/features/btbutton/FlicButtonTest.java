/*
 * Robolectric tests that pair a simulated Flic button, give it an action and check what its
 * presses start. pairFlic runs first in every test. It logs in, runs the configuration wizard with
 * a button put in range and picks the first action through chooseAction. It then checks that the
 * test server's remoteButtons table holds exactly one row, with the button's UUID and the phone's
 * IMEI. The tests then press the first button the FlicManager knows and read the screens, services
 * and server rows that follow. getNextStartedService removes each intent as it reads it, so a null
 * after a press means that press started nothing new.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;


import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.FlicButtonService;
import com.renvatro.android.smartpanicsNG.service.impl.AlarmBackgroundService;
import com.renvatro.android.smartpanicsNG.service.impl.BackgroundTest;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import io.flic.poiclib.FlicManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FlicButtonTest extends BackgroundTest {

    /**
     * The UUID the simulated button reports while pairing; the server row must carry the same
     * value in srb_button_uuid.
     */
    static final String FLIC_UUID = "F1C0B7A1";

    /** Ticks the action of the list in SelectActionBtActivity (0 = panic, 1 = fire, 2 = assistance). */
    static Activity chooseAction(Intent select, int position) {
        // setup() runs create, start and resume with the given intent. Idling the main looper then
        // lets work posted during that, such as binding the list, finish before rows are looked
        // up.
        Activity screen = Robolectric.buildActivity(SelectActionBtActivity.class, select).setup().get();
        shadowOf(getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.list_actions_btn_panico);
        // Nothing attaches the list to a window here, so it is measured and laid out by hand at
        // 480 by 800. Without that layout findViewHolderForAdapterPosition has no holder to
        // return, and the click below would hit null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // The checkbox inside the row is clicked, not the row itself; the screen is returned so
        // callers can wait for it to finish.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checkbox_alarm).performClick();
        return screen;
    }

    /** Pairs a Flic button through the wizard and gives it the panic action. */
    private void pairFlic() {
        loggedIn();
        // The wizard is built only after loggedIn, and the button is put in range only after the
        // wizard and the service are up.
        Activity wizard = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        started(FlicButtonService.class);
        FlicManager.getManager().getScanWizard().simulateButtonInRange("80:E4:DA:70:12:34", FLIC_UUID, "Flic de Laura");
        // Next is pressed twice; the wizard then starts the action screen on its own, possibly
        // later, hence the wait below.
        wizard.findViewById(R.id.buttonSettingsNext).performClick();
        wizard.findViewById(R.id.buttonSettingsNext).performClick();
        // peek leaves the intent queued, so getNextStartedActivity below can still take it and
        // hand it to chooseAction.
        waitUntil(() -> shadowOf(wizard).peekNextStartedActivity() != null);
        assertTrue(BtButtonSharedPreferenceRepository.isPanicButtonConfigured());

        Activity select = chooseAction(shadowOf(wizard).getNextStartedActivity(), 0);
        // Picking an action finishes the screen, and the server rows are read only after that.
        waitUntil(select::isFinishing);
        assertEquals(1, server.rows("remoteButtons").size());
        assertEquals(FLIC_UUID, server.rows("remoteButtons").get(0).get("srb_button_uuid").getAsString());
        assertEquals(IMEI, server.rows("remoteButtons").get(0).get("srb_spimei").getAsString());
    }

    @Test
    public void aPairedFlicButtonHeldDownRaisesItsAlarm() {
        pairFlic();
        started(FlicButtonService.class);

        // a press while the button has no action raises nothing and blocks no later press
        String action = BtButtonSharedPreferenceRepository.getBtButtonAction();
        BtButtonSharedPreferenceRepository.setBtButtonAction("");
        FlicManager.getManager().getKnownButtons().get(0).simulateClickOrHold();
        // The empty action started nothing. The next press, with the action restored, still raises
        // an alarm, so the first press left nothing blocking.
        assertNull(shadowOf(app).getNextStartedService());
        BtButtonSharedPreferenceRepository.setBtButtonAction(action);

        FlicManager.getManager().getKnownButtons().get(0).simulateClickOrHold();
        Intent alarm = shadowOf(app).getNextStartedService();
        // The press with the panic action starts AlarmBackgroundService, with the alarm name, its
        // code and its cancel code as extras.
        assertEquals(AlarmBackgroundService.class.getName(), alarm.getComponent().getClassName());
        assertEquals("SOS", alarm.getStringExtra(AlarmBackgroundService.ALARM));
        assertEquals("E120", alarm.getStringExtra(AlarmBackgroundService.CODE));
        assertEquals("R120", alarm.getStringExtra(AlarmBackgroundService.CANCEL_CODE));

        FlicManager.getManager().getKnownButtons().get(0).simulateClickOrHold();
        assertNull("one alarm at a time", shadowOf(app).getNextStartedService());
    }

    @Test
    public void thePairingPageScansAgainWhileAButtonIsStillKnown() {
        pairFlic();
        // A second wizard is opened while the button paired above is still in the manager's known
        // list, and the same button is offered again.
        Activity wizard = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        FlicManager.getManager().getScanWizard().simulateButtonInRange("80:E4:DA:70:12:34", FLIC_UUID, "Flic de Laura");
        wizard.findViewById(R.id.buttonSettingsNext).performClick();
        wizard.findViewById(R.id.buttonSettingsNext).performClick();
        // The wizard stays open after the second Next and still goes on to SelectActionBtActivity,
        // as in a first pairing.
        assertFalse(wizard.isFinishing());
        waitUntil(() -> shadowOf(wizard).peekNextStartedActivity() != null);
        assertEquals(SelectActionBtActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theButtonsActionChangesOnTheServerAndForgettingTheButtonRemovesIt() {
        pairFlic();
        Activity home = Robolectric.buildActivity(ButtonHomeActivity.class).setup().get();
        // The action label is filled in after the screen loads, so the test waits for any text
        // before comparing it.
        waitUntil(() -> ((TextView) home.findViewById(R.id.textViewBtAction)).getText().length() > 0);
        assertEquals(home.getString(R.string.bt_btn_change_action_associated),
                ((TextView) home.findViewById(R.id.textViewBtAction)).getText().toString());

        home.findViewById(R.id.viewBtActions).performClick();
        // Position 1 is the fire action. It is written to the server row as INCENDIO and to the
        // stored preference, and the row keeps the same button UUID.
        chooseAction(shadowOf(home).getNextStartedActivity(), 1);
        waitUntil(() -> server.rows("remoteButtons").get(0).get("srb_action").getAsString().equals("INCENDIO"));
        assertEquals(FLIC_UUID, server.rows("remoteButtons").get(0).get("srb_button_uuid").getAsString());
        assertEquals("INCENDIO", BtButtonSharedPreferenceRepository.getBtButtonAction());

        // Deleting asks for confirmation; the latest dialog is taken as an AlertDialog and its
        // positive button is pressed.
        home.findViewById(R.id.buttonPanicEliminar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The removal of the server row and the finishing of the home screen are awaited in one
        // condition, since either may come last.
        waitUntil(() -> server.rows("remoteButtons").isEmpty() && home.isFinishing());
        assertTrue(FlicManager.getManager().getKnownButtons().isEmpty());
        // Forgetting the button also clears the stored server id to an empty string.
        assertEquals("", BtButtonSharedPreferenceRepository.getBtButtonServerId());
        Intent last = null;
        // The loop drains every queued service intent and keeps the last one, which must ask the
        // service to stop its foreground state.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            last = i;
        }
        assertEquals(Constants.STOP_FOREGROUND_ACTION, last.getAction());
    }

    @Test
    public void theTestScreenShowsAHoldWithoutRaisingAnAlarm() {
        pairFlic();
        started(FlicButtonService.class);
        Activity test = Robolectric.buildActivity(TestButtonActivity.class).setup().get();
        // The test screen keeps Next disabled until the button has been pressed.
        assertFalse(test.findViewById(R.id.buttonTestNext).isEnabled());

        FlicManager.getManager().getKnownButtons().get(0).simulateClickOrHold();
        // Idling lets the handler work posted by the press run, and that work enables Next.
        shadowOf(getMainLooper()).idle();
        assertTrue(test.findViewById(R.id.buttonTestNext).isEnabled());
        // On this screen a hold only enables Next; no alarm service is started.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
