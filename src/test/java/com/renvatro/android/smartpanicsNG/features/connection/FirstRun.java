package com.renvatro.android.smartpanicsNG.features.connection;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep.ConnectionFirstStepActivity;
import com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep.SelectProviderActivity;
import com.renvatro.android.smartpanicsNG.features.connection.qr.QrScannerActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.TermsActivity;
import com.renvatro.android.smartpanicsNG.features.settings.IdiomaActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of the first-run tests: a fresh install with the permissions the app asks for granted,
 * started from the launcher intent, each screen built from the intent the previous one started.
 */
public final class FirstRun {

    private FirstRun() {
    }

    /** Grants what SplashActivity and the connection screens ask for, as the user would. */
    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any screen is built, so each screen's permission checks pass from its
        // first run.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The launcher intent. */
    public static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        // Null when the manifest has no launcher activity, and start cannot take a null intent.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Builds (create, start, resume) the activity that the intent names, or that the manifest resolves it to. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        // An intent with only an action or type is resolved through the manifest, so the activity
        // class can then be loaded by its name.
        if (intent.getComponent() == null) {
            ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            assertNotNull("no activity for " + intent, target);
            intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        }
        try {
            // An unknown class name becomes an AssertionError, so the test fails rather than
            // erroring.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume and makes it visible, as
            // a real launch would.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets the screen's timers and network calls run until it starts another activity; asserts
     * which one and returns the intent.
     */
    public static Intent nextIntent(Activity from, Class<? extends Activity> expected) {
        // Wall-clock limit of 15 s. Each pass moves the main looper's clock on by 100 ms, running
        // posted timers, then sleeps 10 ms so network threads can post their answers.
        long end = System.currentTimeMillis() + 15000;
        // peek leaves the intent in place; getNextStartedActivity below removes it, so a later
        // call waits for the screen started after this one.
        while (shadowOf(from).peekNextStartedActivity() == null) {
            assertTrue("no screen started after " + from.getClass().getSimpleName(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep();
        }
        Intent next = shadowOf(from).getNextStartedActivity();
        // Exact class-name match: a subclass or any other screen fails.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** As nextIntent, then builds that screen. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        return start(nextIntent(from, expected));
    }

    /** Launcher intent on a fresh install, Spanish chosen, up to the first connection step. */
    public static ConnectionFirstStepActivity toFirstStep() {
        grantPermissions();
        IdiomaActivity idioma = next(start(launcher()), IdiomaActivity.class);
        // Row 0 of the language list is the Spanish the rest of the tests expect.
        shadowOf((ListView) idioma.findViewById(R.id.listLanguages)).performItemClick(0);
        // With no server saved, Splash must send on to the first connection step.
        return next(next(idioma, SplashActivity.class), ConnectionFirstStepActivity.class);
    }

    /** On the first step: the country at that row, its first provider, and "associate". */
    public static void chooseProvider(ConnectionFirstStepActivity first, int country) {
        Spinner countries = first.findViewById(R.id.spnCountry);
        // The adapter is set only once the countries have loaded. Selecting before that would have
        // no effect.
        waitFor(() -> countries.getAdapter() != null);
        countries.setSelection(country);
        // The provider section is waited for because it appears only after a country is chosen.
        waitShown(first, R.id.ll_select_provider);
        click(first, R.id.btnProvider);
        // Kept so the picker's result can be delivered against the same intent that was started.
        Intent pick = nextIntent(first, SelectProviderActivity.class);
        SelectProviderActivity picker = start(pick);
        RecyclerView list = picker.findViewById(R.id.recyclerview);
        // Without measure and layout the RecyclerView creates no rows. 1000×1000 is enough for row
        // 0, so its view holder is not null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // the user tells the providers apart by their pictures, loaded from the directory's image host
        ImageView picture = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image);
        // The row is clicked only once its picture has arrived as a bitmap.
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
        assertTrue(picture.performClick());
        // The picker's result is handed to the first step by hand, because built activities do not
        // pass results to each other.
        shadowOf(first).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        click(first, R.id.buttonTest);
    }

    /**
     * Clicks the screen's QR button and hands the scanned text to the screen's result handler, as
     * QrScannerActivity returns it (the camera is a device).
     */
    public static void scan(Activity screen, int button, String code) {
        click(screen, button);
        Intent scanner = nextIntent(screen, QrScannerActivity.class);
        // "code" is the extra the screen reads the scanned text from.
        shadowOf(screen).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("code", code));
    }

    /** The QR text of the stand-in's server, with the given parts after it ("/name/phone/..."). */
    public static String qr(int port, String parts) {
        return "X/http://127.0.0.1:" + port + parts;
    }

    /** A fresh install connected to the stand-in through the provider directory. */
    public static ConnectionSecondStepActivity toSecondStep() {
        ConnectionFirstStepActivity first = toFirstStep();
        chooseProvider(first, 1);
        return next(next(first, SplashActivity.class), ConnectionSecondStepActivity.class);
    }

    /** A fresh install connected and identified as the seeded phone, on the terms screen. */
    public static TermsActivity toTerms(String name, String phone) {
        ConnectionSecondStepActivity second = toSecondStep();
        type(second, R.id.inputName, name);
        type(second, R.id.inputTelefono, phone);
        click(second, R.id.buttonTest);
        return next(second, TermsActivity.class);
    }

    /** Runs the main looper until the view is shown (network answers arrive on other threads). */
    public static void waitShown(Activity activity, int id) {
        // findViewById can be null until the layout holding the view is in place, hence the null
        // check.
        waitFor(() -> activity.findViewById(id) != null && activity.findViewById(id).getVisibility() == View.VISIBLE);
    }

    public static void waitFor(java.util.function.BooleanSupplier condition) {
        // Same 15 s bound and looper stepping as nextIntent.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep();
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        // performClick returns false when the view has no click listener, so a dead button fails
        // here. idle then runs whatever the click posted.
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep() {
        try {
            // Gives other threads, such as network answers, a moment to run.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
