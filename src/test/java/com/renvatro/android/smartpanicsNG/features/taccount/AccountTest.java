package com.renvatro.android.smartpanicsNG.features.taccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.home.activities.FragmentHolderActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.events.FiltroEventosCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.view.FilterOption;
import com.renvatro.android.smartpanicsNG.testsupport.AppTest;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.function.Predicate;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps shared by the account and remote-command tests: the logged-in phone with its modules
 * loaded (as home does after login), the home screens that list the accounts, and following the
 * screens each tap starts.
 */
public abstract class AccountTest extends AppTest {

    /** A home screen (FragmentHolderActivity 0 accounts, 5 remote commands) once its list shows. */
    protected FragmentHolderActivity home(int fragmentId) {
        // Login and modules are set up before the activity is built, so its first setup already
        // runs as a logged-in home.
        loggedInWithModules();
        Intent i = new Intent().putExtra(FragmentHolderActivity.EXTRA_ACTIVITY_ID, fragmentId);
        FragmentHolderActivity a = Robolectric.buildActivity(FragmentHolderActivity.class, i).setup().get();
        ListView list = a.findViewById(R.id.listCuentas);
        // Returns only once the list has an adapter and is visible, so callers can read and tap
        // rows straight away.
        waitUntil(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        return a;
    }

    /** The account list's row whose name is the given one, tapped. */
    protected static void tapAccount(Activity a, String name) {
        ListView list = a.findViewById(R.id.listCuentas);
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            // Each row is built fresh from the adapter rather than taken from the list's children,
            // so rows that are not laid out or are off screen can still be matched.
            View row = list.getAdapter().getView(p, null, list);
            if (((TextView) row.findViewById(R.id.labelName)).getText().toString().equals(name)) {
                // The position is also passed as the id, so a listener reading the id gets the
                // position.
                list.performItemClick(row, p, p);
                return;
            }
        }
        throw new AssertionError("no account " + name);
    }

    /** The activity the last tap started, created and shown as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from) {
        // This takes the intent off the queue: each call follows the next start in order, and a
        // second call with no new start fails.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        try {
            // Only explicit intents can be followed. An implicit one has no component and fails
            // here.
            Class<T> c = (Class<T>) Class.forName(next.getComponent().getClassName());
            // setup() runs create, start, resume and makes the activity visible, so its views and
            // listeners are live.
            return Robolectric.buildActivity(c, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Home → my accounts → the account's screen once its module menu shows. */
    protected Activity account(String name) {
        Activity home = home(FragmentHolderActivity.ACCOUNTS_FRAGMENT);
        tapAccount(home, name);
        Activity cuenta = follow(home);
        RecyclerView modules = cuenta.findViewById(R.id.listModules);
        waitUntil(() -> modules.getAdapter() != null);
        return cuenta;
    }

    /** The screen a module row (by its text) of the account's menu opens. */
    protected <T extends Activity> T module(Activity cuenta, String text) {
        RecyclerView modules = cuenta.findViewById(R.id.listModules);
        // Depth-first search, so if two rows share a text the first one wins. The click then goes
        // to the label's parent, which holds the row's listener.
        View row = find(modules, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
        assertNotNull("no module " + text, row);
        ((View) row.getParent()).performClick();
        return follow(cuenta);
    }

    /** The first view under root that passes the test, depth first. */
    protected static View find(View root, Predicate<View> test) {
        // Pre-order: root itself is tested before its children.
        if (test.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), test);
                if (v != null) return v;
            }
        }
        // Null when nothing matches. Callers assert on it.
        return null;
    }

    /**
     * The events filter screen opened from the filter bar under root, the options with these
     * titles chosen ("between dates" from the given day to today) and its result handed back.
     */
    protected static void filterEvents(Activity host, View root, String type, String range, Calendar from) {
        root.findViewById(R.id.fra_mov_lay_bar_filter).performClick();
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        // The filter is built from the very intent the host asked with, so any extras the host
        // passed reach it.
        Activity filter = Robolectric.buildActivity(FiltroEventosCuentaActivity.class, request.intent).setup().get();
        option(filter, type).performClick();
        // The range option is kept because its date fields live inside it.
        View dates = option(filter, range);
        dates.performClick();
        // A null start day picks no dates. Use it for ranges that have none.
        if (from != null) {
            pickDate(dates.findViewById(R.id.date_from), from);
            pickDate(dates.findViewById(R.id.date_to), Calendar.getInstance());
        }
        filter.findViewById(R.id.button_filter).performClick();
        // The result is handed back with the request's own intent so the host's onActivityResult
        // gets the matching request code.
        shadowOf(host).receiveResult(request.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    private static View option(Activity filter, String title) {
        return find(filter.getWindow().getDecorView(), v -> v instanceof FilterOption && ((FilterOption) v).getTitle().equals(title));
    }

    private static void pickDate(View field, Calendar day) {
        field.performClick();
        // Idles the main looper so the dialog the click posts exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = (DatePicker) find(dialog.getWindow().getDecorView(), v -> v instanceof DatePicker);
        // Calendar.MONTH and DatePicker months are both zero-based, so June goes in as 5
        // unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles again so the chosen date reaches the field before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
