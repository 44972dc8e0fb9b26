/*
 * Drives an account's remote-command screens through the AccountTest helpers. The commands helper
 * reaches the send tab from an account screen, and send taps a named command and confirms it.
 * Results are read from the rows the server records in sentCommands and notifications. The third
 * test opens the commands from the drawer instead, with I/O work run on the calling thread.
 */
package com.renvatro.android.smartpanicsNG.features.remotecommands;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.home.activities.FragmentHolderActivity;
import com.renvatro.android.smartpanicsNG.features.remotecommands.comandosenviados.ComandosEnviadosFragment;
import com.renvatro.android.smartpanicsNG.features.remotecommands.enviarcomandos.EnviarComandosRemotosFragment;
import com.renvatro.android.smartpanicsNG.features.taccount.AccountTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RemoteCommandsTest extends AccountTest {

    /** The account's remote-command screen, opened from the commands row of its account screen. */
    private Activity commands(String account) {
        // The row must be visible before it is tapped, so an account without commands fails here
        // and not later in follow.
        Activity cuenta = account(account);
        View row = cuenta.findViewById(R.id.layout_comandos);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        return follow(cuenta);
    }

    /**
     * Returns the first attached fragment of the given type. If there is none, it throws an
     * AssertionError that names the class, so a missing tab fails the test with a clear cause.
     */
    private static <T extends Fragment> T tab(Activity a, Class<T> type) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no tab " + type);
    }

    /** A row of a tab's list, by its command name, once the list shows it. */
    private static View row(Fragment tab, String name) {
        // Both tabs use the same list id, so the lookup is scoped to the fragment's own view.
        RecyclerView list = tab.getView().findViewById(R.id.list_comandos);
        View[] row = new View[1];
        // The lambda cannot assign a local variable, so a one-element array carries the match out.
        // The condition assigns and tests in one step, matching a TextView whose text equals the
        // name exactly.
        waitUntil(() -> (row[0] = find(list, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(name))) != null);
        // The matched text's parent is returned as the row, so this assumes the name sits directly
        // inside the row layout.
        return (View) row[0].getParent();
    }

    /**
     * Tapping the row opens a confirmation dialog. Idling the main looper lets that dialog show
     * before the latest dialog is fetched and its positive button pressed.
     */
    private static void send(Activity commands, String name) {
        row(tab(commands, EnviarComandosRemotosFragment.class), name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Returns the most recently recorded command. It throws IndexOutOfBoundsException if none has
     * been recorded.
     */
    private JsonObject lastSent() {
        List<JsonObject> sent = server.rows("sentCommands");
        return sent.get(sent.size() - 1);
    }

    @Test
    public void sendsACommandToThePanelAndSeesItSent() {
        Activity commands = commands("Casa Gómez");
        send(commands, "Armar");
        // The count of 2 is the command already recorded plus the new one. The test pairs state
        // "2" with the in-process label it checks below.
        waitUntil(() -> server.rows("sentCommands").size() == 2 && lastSent().get("cmd_nEstado").getAsString().equals("2"));
        assertEquals("ARM P1 U01", lastSent().get("cmd_cValores").getAsString());
        assertEquals("1001", lastSent().get("cmd_idCuenta").getAsString());
        ComandosEnviadosFragment sent = tab(commands, ComandosEnviadosFragment.class);
        // The sent tab is reloaded by hand so the new command shows up in its list.
        sent.executeGetComandosEnviados(false);
        View row = row(sent, "Armar");
        assertEquals(commands.getString(R.string.in_process_command), ((TextView) row.findViewById(R.id.txt_estado)).getText().toString());
    }

    @Test
    public void aCommandWithAModemGoesOutBySmsToThePanel() {
        Activity commands = commands("Comercio Ruiz");
        send(commands, "Activar sirena");
        waitUntil(() -> server.rows("sentCommands").size() == 2 && lastSent().get("cmd_nEstado").getAsString().equals("2"));
        // This account's command is also expected to go out as a notification whose subject
        // repeats the command's values, sent to the panel's number through modem "2".
        assertEquals("SIREN 30", lastSent().get("cmd_cValores").getAsString());
        List<JsonObject> sms = server.rows("notifications");
        JsonObject last = sms.get(sms.size() - 1);
        assertEquals("SIREN 30", last.get("que_cAsunto").getAsString());
        assertEquals("1155559002", last.get("que_cDestino").getAsString());
        assertEquals("2", last.get("que_iModem").getAsString());
    }

    @Test
    public void theDrawerEntryListsTheAccountsWithSentCommands() {
        // The accounts' sent commands are asked one after another, as the list expects.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // The scheduler override is undone in finally, so a failed assertion cannot leave later
        // tests running I/O work on the calling thread.
        try {
            Activity home = home(FragmentHolderActivity.COMMAND_FRAGMENT);
            ListView list = home.findViewById(R.id.listCuentas);
            // Only one account is listed, meaning only the accounts with sent commands appear.
            assertEquals(1, list.getAdapter().getCount());
            tapAccount(home, "Casa Gómez");
            Activity commands = follow(home);
            View row = row(tab(commands, ComandosEnviadosFragment.class), "Desarmar");
            // The command already on the server must show the processed label, not the in-process
            // one.
            assertEquals(commands.getString(R.string.processed_command), ((TextView) row.findViewById(R.id.txt_estado)).getText().toString());
        } finally {
            RxJavaPlugins.reset();
        }
    }
}
