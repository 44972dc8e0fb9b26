package com.renvatro.android.smartpanicsNG.features.flowinit;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.settings.IdiomaActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.testsupport.AppTest;

import org.junit.Test;

import static com.renvatro.android.smartpanicsNG.features.connection.FirstRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {

    /** Job 1: once the first run is done, a launch goes straight home. */
    @Test
    public void launchAfterFirstRunGoesHome() {
        loggedIn();
        grantPermissions();
        Intent home = nextIntent(start(launcher()), HomeActivity.class);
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
        FirstConfigSharedPreferenceRepository.setTermsAppNotSetted(true);
        nextIntent(start(launcher()), TermsActivity.class);
        FirstConfigSharedPreferenceRepository.setTermsAppNotSetted(false);
        RenvaTroApplication.getAppServerData().setName(null);
        RenvaTroApplication.getAppServerData().setPhone(null);
        nextIntent(start(launcher()), HomeActivity.class);
        assertEquals(NAME, RenvaTroApplication.getAppServerData().getName());
    }

    /** Job 5: a link carrying the QR text connects a fresh install to its server and identity. */
    @Test
    public void deepLinkConnects() {
        grantPermissions();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("smartpanics://connect?code="
                + Uri.encode(qr(server.port(), "/" + NAME + "/" + PHONE))));
        IdiomaActivity idioma = next(start(link), IdiomaActivity.class);
        shadowOf((ListView) idioma.findViewById(R.id.listLanguages)).performItemClick(0);
        TermsActivity terms = next(next(idioma, SplashActivity.class), TermsActivity.class);
        waitShown(terms, R.id.act_terms_btn_accept);
        assertTrue(((TextView) terms.findViewById(R.id.terms)).getText().length() > 0);
        assertEquals("http://127.0.0.1", RenvaTroApplication.getAppServerData().getIp());
        assertEquals(PHONE, RenvaTroApplication.getAppServerData().getPhone());
    }
}
