package com.renvatro.android.smartpanicsNG.features.home.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.CuentaModel;
import com.renvatro.android.smartpanicsNG.features.home.activities.FragmentHolderActivity;
import com.renvatro.android.smartpanicsNG.features.home.fragments.group.GroupListFragment;
import com.renvatro.android.smartpanicsNG.features.tgroup.GroupMemberActivity;
import com.renvatro.android.smartpanicsNG.testsupport.AppTest;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps shared by the tests of the vehicles, group and cameras tabs: the logged-in home as the
 * app leaves it, the tab opened the way the home's buttons open it, and the screens that follow.
 */
public abstract class HomeTabSteps extends AppTest {

    /**
     * Each screen opened here maps to its starter, the intent that started it, and whether it was
     * started for a result.
     */
    private final Map<Activity, Object[]> parents = new HashMap<>();
    /**
     * The lifecycle controller of every screen built here, used to pause, resume and return to it.
     */
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    /**
     * Screens currently paused and stopped behind the one on top.
     */
    private final Set<Activity> background = new HashSet<>();

    /**
     * Logs in, then does what Splash and Home do before a tab is shown (modules loaded), and
     * opens the tab in FragmentHolderActivity (FragmentHolderActivity.*_FRAGMENT).
     */
    protected FragmentHolderActivity homeTab(int tab) {
        // The modules must be loaded before the tab is shown, as the splash and home would have
        // done.
        loggedInWithModules();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHolderActivity.class)
                .putExtra(FragmentHolderActivity.EXTRA_ACTIVITY_ID, tab);
        return started(Robolectric.buildActivity(FragmentHolderActivity.class, intent));
    }

    protected FragmentHolderActivity home;
    protected ListView groupList;

    /** The group tab, its list page loaded (three phones and the pet). */
    protected void groupList() {
        home = homeTab(FragmentHolderActivity.GROUP_FRAGMENT);
        // Page 1 of the group tab holds the list.
        page(home, 1, GroupListFragment.class);
        groupList = home.findViewById(R.id.listDispositivos);
        // The test waits until all four rows have loaded, not just until an adapter is set.
        settle(() -> groupList.getAdapter() != null && groupList.getAdapter().getCount() == 4);
    }

    /** The names the group list shows. */
    protected List<String> names() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < groupList.getAdapter().getCount(); i++) {
            CuentaModel m = (CuentaModel) groupList.getAdapter().getItem(i);
            // Rows of type 2 hold an account; any other type holds a pet.
            out.add(m.getType() == 2 ? m.getCuenta().getNombre() : m.getPet().getNombre());
        }
        return out;
    }

    /** Taps a member of the group list. */
    protected GroupMemberActivity member(String name) {
        // A name that is not in the list gives -1, and the click below then fails.
        int row = names().indexOf(name);
        // The row view is built fresh from the adapter, because the row may not be laid out.
        groupList.performItemClick(groupList.getAdapter().getView(row, null, groupList), row, row);
        return open(home, GroupMemberActivity.class);
    }

    /**
     * The screen is set up and its controller kept under it, for open and back.
     */
    private <T extends Activity> T started(ActivityController<T> controller) {
        controllers.put(controller.setup().get(), controller);
        return controller.get();
    }

    /**
     * Builds the screen that `from` started last, which must be a `type`; `from` goes to the
     * background meanwhile, as on a phone.
     */
    protected <T extends Activity> T open(Activity from, Class<T> type) {
        ShadowActivity shadow = shadowOf(from);
        // The for-result record is peeked before the intent is consumed, to learn whether this
        // start expects a result.
        ShadowActivity.IntentForResult forResult = shadow.peekNextStartedActivityForResult();
        Intent intent = shadow.getNextStartedActivity();
        // That record is consumed too, so a later open cannot pair it with another start.
        if (forResult != null) shadow.getNextStartedActivityForResult();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // add() is false for a screen already in the background, so it is paused and stopped only
        // once.
        if (background.add(from)) controllers.get(from).pause().stop();
        T next = started(Robolectric.buildActivity(type, intent));
        parents.put(next, new Object[]{from, intent, forResult != null});
        return next;
    }

    /** The lifecycle of a screen built here. */
    protected ActivityController<?> controller(Activity screen) {
        return controllers.get(screen);
    }

    /** Back to the screen that started `finished`, with its result if it was started for one. */
    protected void back(Activity finished) {
        Object[] parent = parents.get(finished);
        // back() needs a screen built by open(); any other screen has no parent entry.
        ActivityController<?> back = controllers.get((Activity) parent[0]);
        boolean wasBack = background.remove((Activity) parent[0]);
        // As on a phone, the starter is started before it receives the result and resumed only
        // after it.
        if (wasBack) back.restart().start();
        if ((Boolean) parent[2]) {
            shadowOf((Activity) parent[0]).receiveResult((Intent) parent[1],
                    shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
        if (wasBack) back.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the date and time in the picker dialog shown last and confirms it. */
    protected static void pick(int year, int month, int day, int hour) {
        pick(year, month, day, hour, 0);
    }

    protected static void pick(int year, int month, int day, int hour, int minute) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Callers pass months from 1 to 12; DatePicker counts from 0.
        find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(year, month - 1, day);
        TimePicker time = find(dialog.getWindow().getDecorView(), TimePicker.class);
        time.setHour(hour);
        time.setMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a button (DialogInterface.BUTTON_*, below 0) or a list item (from 0) of the dialog shown last. */
    protected static void answer(int button) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // A value of 0 or more is a list position; DialogInterface buttons are negative.
        if (button >= 0) {
            // Both framework and AppCompat dialogs are handled; any other dialog type fails the
            // cast.
            ListView items = d instanceof AlertDialog ? ((AlertDialog) d).getListView()
                    : ((androidx.appcompat.app.AlertDialog) d).getListView();
            // No row view is passed, so the click listener gets a null view.
            items.performItemClick(null, button, button);
        } else if (d instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) d).getButton(button).performClick();
        } else {
            ((AlertDialog) d).getButton(button).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows page `index` of the screen's pager and gives the fragment of that type it holds. */
    protected static <F extends Fragment> F page(FragmentActivity screen, int index, Class<F> type) {
        ViewPager pager = find(screen.getWindow().getDecorView(), ViewPager.class);
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        return fragment(screen.getSupportFragmentManager(), type);
    }

    protected static <F extends Fragment> F fragment(FragmentManager manager, Class<F> type) {
        // The search is depth first through child fragment managers, and the first match wins;
        // null when none matches.
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            F child = fragment(f.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    protected static <V extends View> V find(View root, Class<V> type) {
        // The search is depth first in child order, and the first match wins; null when none
        // matches.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The markers on a map, those in folders included. */
    protected static List<Marker> markers(MapView map) {
        List<Marker> out = new ArrayList<>();
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Marker) out.add((Marker) o);
            if (o instanceof FolderOverlay) {
                // Only markers directly inside a folder are included; nested folders are not
                // searched.
                for (Overlay f : ((FolderOverlay) o).getItems()) if (f instanceof Marker) out.add((Marker) f);
            }
        }
        return out;
    }
}
