/*
 * Checks the identification step after a fresh install has been connected through provider row 1.
 * A known name and phone log in and the app moves on to the terms, and the name and user token are
 * stored. With an empty field nothing is sent and a toast appears, while an unknown phone shows
 * the no-account view once the server answers.
 */
package com.renvatro.android.smartpanicsNG.features.connection;

import android.view.View;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.flowinit.TermsActivity;
import com.renvatro.android.smartpanicsNG.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.renvatro.android.smartpanicsNG.features.connection.FirstRun.*;
import static org.junit.Assert.assertEquals;

public class ConnectionSecondStepTest extends AppTest {

    /** Job 6: the seeded phone logs in and goes on to the terms. */
    @Test
    public void knownPhoneLogsIn() {
        ConnectionSecondStepActivity second = toSecondStep();
        type(second, R.id.inputName, NAME);
        type(second, R.id.inputTelefono, PHONE);
        click(second, R.id.buttonTest);
        next(second, TermsActivity.class);
        assertEquals(NAME, RenvaTroApplication.getAppServerData().getName());
        // The token comes from the server's login answer for the seeded phone.
        assertEquals("tok-laura-501", RenvaTroApplication.getAppContext().getAwccUserToken());
    }

    /** An empty field is refused without a call; an unknown phone is told it has no account. */
    @Test
    public void emptyFieldRefusedUnknownPhoneTold() {
        ConnectionSecondStepActivity second = toSecondStep();
        type(second, R.id.inputName, NAME);
        // The phone field is still blank, so the click only shows the check_fields toast.
        click(second, R.id.buttonTest);
        assertEquals(second.getString(R.string.check_fields), ShadowToast.getTextOfLatestToast());
        type(second, R.id.inputTelefono, "1100000000");
        click(second, R.id.buttonTest);
        // The answer arrives off the main thread, so waitShown keeps idling the looper until the
        // view is shown.
        waitShown(second, R.id.txNoAccount);
        // The loading overlay must be hidden again once the failed answer has been handled.
        assertEquals(View.GONE, second.findViewById(R.id.view_loading).getVisibility());
    }
}
