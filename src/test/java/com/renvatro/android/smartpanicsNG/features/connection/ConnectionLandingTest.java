package com.renvatro.android.smartpanicsNG.features.connection;

import android.net.Uri;
import android.webkit.WebView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep.ConnectionFirstStepActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.TermsActivity;
import com.renvatro.android.smartpanicsNG.testsupport.AppTest;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

import static com.renvatro.android.smartpanicsNG.features.connection.FirstRun.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ConnectionLandingTest extends AppTest {

    /**
     * Job 7: a dealer whose server doesn't know the device answers LANDING; its form, filled in
     * the WebView, registers the device and "try connection" logs it in.
     */
    @Test
    public void landingFormRegistersTheDevice() throws Exception {
        ConnectionFirstStepActivity first = toFirstStep();
        // The provider at country row 2 answers LANDING. Splash then goes to the QR/landing
        // chooser instead of the second step.
        chooseProvider(first, 2);
        ConnectionChooseQRLandingActivity chooser = next(next(first, SplashActivity.class), ConnectionChooseQRLandingActivity.class);
        click(chooser, R.id.btnForm);
        ConnectionLandingActivity landing = next(chooser, ConnectionLandingActivity.class);
        Uri page = Uri.parse(shadowOf((WebView) landing.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("/landing", page.getPath());
        // The language in the fragment matches the Spanish row picked in toFirstStep.
        assertEquals("googtrans(es|es)", page.getFragment());

        // what the page's form sends when the user fills it in the WebView (a browser, not run here)
        URL form = new URL("http://127.0.0.1:" + server.port() + "/landing/register?imei="
                + page.getQueryParameter("imei") + "&Nombre=" + Uri.encode(NAME) + "&Telefono=" + PHONE);
        // The imei is taken from the page the WebView loaded, so the server registers this
        // device's id. A 200 confirms it before the app tries again.
        assertEquals(200, ((HttpURLConnection) form.openConnection()).getResponseCode());

        // Succeeds only because the registration above made the device known to the server.
        click(landing, R.id.btnTryConn);
        next(landing, TermsActivity.class);
    }
}
