/*
 * Exercises the first connection step by following the activities each screen starts, beginning
 * with a fresh install that has reached the country and provider screen through the FirstRun
 * helpers. One test picks a country row and its first provider, then checks that the server test
 * stores the local server's address, port and dealer. The other test backs out of the step without
 * a server and checks that a new launch reaches the same step again.
 */
package com.renvatro.android.smartpanicsNG.features.connection;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep.ConnectionFirstStepActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.testsupport.AppTest;

import org.junit.Test;

import static com.renvatro.android.smartpanicsNG.features.connection.FirstRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ConnectionFirstStepTest extends AppTest {

    /** Job 3: country, then provider from the directory, then the server test and back to Splash. */
    @Test
    public void countryAndProviderConnectTheServer() {
        ConnectionFirstStepActivity first = toFirstStep();
        // Country row 1 leads Splash to the second connection step, unlike row 2, which the
        // landing test follows to the QR/landing chooser.
        chooseProvider(first, 1);
        SplashActivity splash = next(first, SplashActivity.class);
        next(splash, ConnectionSecondStepActivity.class);
        assertEquals("http://127.0.0.1", RenvaTroApplication.getAppServerData().getIp());
        assertEquals(server.port(), RenvaTroApplication.getAppServerData().getPort());
        assertEquals("RENV", FirstConfigSharedPreferenceRepository.getDealer());
    }

    /** Leaving the first step without a server and launching again comes back to it. */
    @Test
    public void backWithoutServerComesBackHere() {
        ConnectionFirstStepActivity first = toFirstStep();
        // Pressing back here must finish the screen rather than move on, because no server has
        // been saved yet.
        first.onBackPressed();
        assertTrue(first.isFinishing());
        // toFirstStep runs a full new launch from the launcher intent, so reaching this class
        // again shows the unfinished connection was not kept.
        assertEquals(ConnectionFirstStepActivity.class, toFirstStep().getClass());
    }
}
