package com.renvatro.android.smartpanicsNG.features.flowinit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.settings.IdiomaActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static com.renvatro.android.smartpanicsNG.features.connection.FirstRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {

    /** Job 1: once the first run is done, a launch goes straight home. */
    @Test
    public void launchAfterFirstRunGoesHome() {
        loggedIn();
        grantPermissions();
        // The launcher intent goes through the splash, which must hand over to home and nothing
        // else.
        Intent home = nextIntent(start(launcher()), HomeActivity.class);
        // CLEAR_TOP is required so that a home already in the task is brought forward, with the
        // screens above it dropped, rather than a second one being stacked.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /**
     * Terms not yet accepted open the terms; a forgotten identity on a known server logs in by the
     * device (configLogin) and goes home.
     */
    @Test
    public void pendingTermsAndForgottenIdentityRoute() {
        loggedIn();
        grantPermissions();
        // The pending-terms flag is set before the launch, so the splash routes to the terms even
        // though the login is complete.
        FirstConfigSharedPreferenceRepository.setTermsAppNotSetted(true);
        nextIntent(start(launcher()), TermsActivity.class);
        // The flag is reset before the second launch; left on, that launch would go to the terms
        // again.
        FirstConfigSharedPreferenceRepository.setTermsAppNotSetted(false);
        // Clearing the stored name and phone makes the identity forgotten while the server address
        // stays.
        RenvaTroApplication.getAppServerData().setName(null);
        RenvaTroApplication.getAppServerData().setPhone(null);
        nextIntent(start(launcher()), HomeActivity.class);
        // The name comes back from the server's answer to the device login, not from anything the
        // test stored.
        assertEquals(NAME, RenvaTroApplication.getAppServerData().getName());
    }

    /** A fresh install tells why it asks for location, asks for it and then for the rest, and opens the language screen once. */
    @Test
    public void freshInstallAsksForPermissionsThenOpensTheLanguageOnce() {
        SplashActivity splash = start(launcher());
        // The main looper clock is advanced 300 ms before the test looks for the rationale dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.activate_on_my_way_tracking_alert), shadowOf(reason).getMessage().toString());
        // Confirming the rationale is what starts the first permission request.
        reason.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The first request is for location and the second is for the rest; each call consumes
        // exactly one request.
        grantAsked(splash);
        grantAsked(splash);
        // After the grants, five seconds of looper time are enough for the splash to move on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        nextIntent(splash, IdiomaActivity.class);
        // The language screen must be started only once; a second start would show up here.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** The user grants what the screen asked for last; Android hands the answer back as a result. */
    private static void grantAsked(SplashActivity splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Robolectric records a permission request as a started activity with this action;
        // consuming it here keeps it out of later next-screen checks.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // The permissions are granted on the application first, so permission checks agree with
        // the result delivered next.
        shadowOf(splash.getApplication()).grantPermissions(asked.requestedPermissions);
        // Results routed under this who-string reach onRequestPermissionsResult. The zero-filled
        // array reports every permission as PERMISSION_GRANTED, which is 0.
        shadowOf(splash).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[asked.requestedPermissions.length]));
    }

    /** Job 5: a link carrying the QR text connects a fresh install to its server and identity. */
    @Test
    public void deepLinkConnects() {
        grantPermissions();
        // Uri.encode keeps the whole QR text, slashes included, as the single value of the code
        // parameter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("smartpanics://connect?code="
                + Uri.encode(qr(server.port(), "/" + NAME + "/" + PHONE))));
        IdiomaActivity idioma = next(start(link), IdiomaActivity.class);
        // Picking the first language makes the language screen start the splash again.
        shadowOf((ListView) idioma.findViewById(R.id.listLanguages)).performItemClick(0);
        // The splash now has a server and an identity, so it goes on to the terms.
        TermsActivity terms = next(next(idioma, SplashActivity.class), TermsActivity.class);
        waitShown(terms, R.id.act_terms_btn_accept);
        assertTrue(((TextView) terms.findViewById(R.id.terms)).getText().length() > 0);
        // The stored ip keeps the scheme and has no port.
        assertEquals("http://127.0.0.1", RenvaTroApplication.getAppServerData().getIp());
        assertEquals(PHONE, RenvaTroApplication.getAppServerData().getPhone());
    }
}
