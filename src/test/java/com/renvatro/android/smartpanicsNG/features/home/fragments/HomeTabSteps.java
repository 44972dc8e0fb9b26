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
import android.widget.TimePicker;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GetModulesUseCase;
import com.renvatro.android.smartpanicsNG.features.common.usecase.NetworkResponseListener;
import com.renvatro.android.smartpanicsNG.features.home.activities.FragmentHolderActivity;
import com.renvatro.android.smartpanicsNG.testsupport.AppTest;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps shared by the tests of the vehicles, group and cameras tabs: the logged-in home as the
 * app leaves it, the tab opened the way the home's buttons open it, and the screens that follow.
 */
public abstract class HomeTabSteps extends AppTest {

    private final Map<Activity, Object[]> parents = new HashMap<>();

    /**
     * Logs in, then does what Splash and Home do before a tab is shown (device id, modules), and
     * opens the tab in FragmentHolderActivity (FragmentHolderActivity.*_FRAGMENT).
     */
    protected FragmentHolderActivity homeTab(int tab) {
        loggedIn();
        RenvaTroApplication.getAppGlobalData().setImei(ToolBox.getDeviceImei(RuntimeEnvironment.getApplication()));
        AtomicBoolean modules = new AtomicBoolean();
        new GetModulesUseCase().execute(new NetworkResponseListener() {
            @Override
            public void onSuccess(int requestCode) {
                modules.set(true);
            }

            @Override
            public void onError() {
                throw new AssertionError("modules");
            }
        });
        waitUntil(modules::get);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHolderActivity.class)
                .putExtra(FragmentHolderActivity.EXTRA_ACTIVITY_ID, tab);
        return Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup().get();
    }

    /** Like waitUntil, but lets the clock run on too (delayed posts, Picasso's batches). */
    protected static void settle(BooleanSupplier condition) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return condition.getAsBoolean();
        });
    }

    /** Builds the screen that `from` started last, which must be a `type`. */
    protected <T extends Activity> T open(Activity from, Class<T> type) {
        ShadowActivity shadow = shadowOf(from);
        ShadowActivity.IntentForResult forResult = shadow.peekNextStartedActivityForResult();
        Intent intent = forResult != null ? forResult.intent : shadow.getNextStartedActivity();
        if (forResult != null) shadow.getNextStartedActivityForResult();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(type, intent).setup().get();
        parents.put(next, new Object[]{from, intent});
        return next;
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    protected void returnResult(Activity finished) {
        Object[] parent = parents.get(finished);
        shadowOf((Activity) parent[0]).receiveResult((Intent) parent[1],
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the date and time in the picker dialog shown last and confirms it. */
    protected static void pick(int year, int month, int day, int hour) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(year, month - 1, day);
        TimePicker time = find(dialog.getWindow().getDecorView(), TimePicker.class);
        time.setHour(hour);
        time.setMinute(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button of the dialog shown last. */
    protected static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <V extends View> V find(View root, Class<V> type) {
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
                for (Overlay f : ((FolderOverlay) o).getItems()) if (f instanceof Marker) out.add((Marker) f);
            }
        }
        return out;
    }
}
