/*
 * Takes a fresh install through connection and identification as the seeded phone, up to the terms
 * screen built from the server's agreement. Accepting the agreement goes home and sets the three
 * first-run preferences: terms no longer pending, first configuration finished and license version
 * "1". Declining goes through Splash back to the first connection step, with the stored IP and
 * name cleared.
 */
package com.renvatro.android.smartpanicsNG.features.flowinit;

import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep.ConnectionFirstStepActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.testsupport.AppTest;

import org.junit.Test;

import static com.renvatro.android.smartpanicsNG.features.connection.FirstRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TermsActivityTest extends AppTest {

    /** Job 8: the server's agreement is shown; accepting it ends the first run at home. */
    @Test
    public void acceptingTheTermsOpensHome() {
        TermsActivity terms = toTerms(NAME, PHONE);
        // The agreement text is loaded from the server, so the buttons only show once it has
        // arrived.
        waitShown(terms, R.id.act_terms_btn_accept);
        // The text shown is the server's Spanish agreement, since Spanish was chosen on the
        // language screen.
        assertTrue(((TextView) terms.findViewById(R.id.terms)).getText().toString().startsWith("Términos y condiciones"));
        click(terms, R.id.act_terms_btn_accept);
        nextIntent(terms, HomeActivity.class);
        assertFalse(FirstConfigSharedPreferenceRepository.isTermsAppNotSetted());
        assertTrue(FirstConfigSharedPreferenceRepository.isFirstConfigAppFinished());
        // The accepted license version is stored as the string "1".
        assertEquals("1", FirstConfigSharedPreferenceRepository.getLicenseVersionAccepted());
    }

    /** Declining clears the connection and the app starts over at the first connection step. */
    @Test
    public void decliningStartsOver() {
        TermsActivity terms = toTerms(NAME, PHONE);
        waitShown(terms, R.id.act_terms_btn_decline);
        click(terms, R.id.act_terms_btn_decline);
        // Splash sends the app to the first step because the declined connection no longer has a
        // server.
        next(next(terms, SplashActivity.class), ConnectionFirstStepActivity.class);
        assertNull(RenvaTroApplication.getAppServerData().getIp());
        assertNull(RenvaTroApplication.getAppServerData().getName());
    }
}
