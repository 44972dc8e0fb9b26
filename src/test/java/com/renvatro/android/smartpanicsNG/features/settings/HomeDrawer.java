package com.renvatro.android.smartpanicsNG.features.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.connection.FirstRun;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the settings, inbox, polls, contacts and service tests: the home drawer. */
public final class HomeDrawer {

    private HomeDrawer() {
    }

    /**
     * The home screen as Splash opens it (intent null: with no extras); created only, or also
     * resumed (not shown: its tabs load but aren't laid out).
     */
    public static HomeActivity home(Intent intent, boolean resumed) {
        if (intent == null) intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).create();
        return resumed ? home.start().resume().get() : home.get();
    }

    /** The launcher screen started by the intent, run until it has opened the next screen. */
    public static Intent splash(Intent intent) {
        FirstRun.grantPermissions();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // At most 20 steps of 500 ms, 10 s of looper time, for Splash's delayed work. Returns
        // whatever it started, null if nothing.
        for (int i = 0; i < 20 && !splash.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        return shadowOf(splash).getNextStartedActivity();
    }

    /** The row of the drawer that shows the text of label, as its row text starts. */
    public static View row(HomeActivity home, int label) {
        RecyclerView menu = home.findViewById(R.id.menuList);
        // Forces a layout 800 by 4000 px so the RecyclerView binds its rows even when home isn't
        // shown. The height leaves room for every drawer row.
        menu.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 800, 4000);
        // Rows show the label upper-cased, possibly followed by a count, so they are matched by
        // prefix.
        String text = home.getString(label).toUpperCase();
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (((TextView) row.findViewById(R.id.text1)).getText().toString().startsWith(text)) return row;
        }
        fail("no drawer row " + text);
        // Never reached, since fail throws; the return only satisfies the compiler.
        return null;
    }

    /** The text the drawer row of label shows now. */
    public static String text(HomeActivity home, int label) {
        return ((TextView) row(home, label).findViewById(R.id.text1)).getText().toString();
    }

    /** The badge the drawer row of label shows now, "" when none. */
    public static String badge(HomeActivity home, int label) {
        TextView badge = row(home, label).findViewById(R.id.text2);
        // A hidden badge reads as "" whatever text it still holds.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** The phone keeps the device id that the stand-in's seed gives Laura's phone (polls, positions). */
    public static void useSeededDevice() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("imei", "357715081358766").commit();
    }

    /** Taps the drawer row and returns the screen it starts, set up. */
    public static <T extends Activity> T open(HomeActivity home, int label, Class<T> screen) {
        // The click listener sits on the row's root view, not on the row itself.
        row(home, label).findViewById(R.id.root).performClick();
        return start(shadowOf(home).getNextStartedActivity(), screen);
    }

    /** Sets up the screen that the intent names, as Android starts it. */
    public static <T extends Activity> T start(Intent intent, Class<T> screen) {
        // Fails, naming the actual intent, when nothing was started or a different screen was.
        if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
            fail("expected " + screen.getSimpleName() + " but got " + intent);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
