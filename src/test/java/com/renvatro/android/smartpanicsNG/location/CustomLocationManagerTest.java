/*
 * Checks how CustomLocationManager answers a position request through its delegate. With every
 * provider off, it answers at once with zeros and method OFF. With providers on, a network fix of
 * 80 m accuracy gets no answer, only the first GPS fix is answered, and a later request reuses
 * that fix at once. Each answer is recorded in order as text in answers.
 */
package com.renvatro.android.smartpanicsNG.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.renvatro.android.smartpanicsNG.service.impl.BackgroundTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CustomLocationManagerTest extends BackgroundTest {

    private final List<String> answers = new ArrayList<>();

    /**
     * The delegate receives longitude before latitude; the text swaps them to latitude,longitude.
     */
    private void askPosition() {
        CustomLocationManager.startRetrievingCurrentLocationWithDelegate(
                (manager, longitude, latitude, accuracy, method, bearing, speed) ->
                        answers.add(latitude + "," + longitude + " " + accuracy + " " + method), null);
    }

    @Test
    public void theFirstFixWithin50MetresAnswersOnceAndIsReusedWhileFresh() {
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        askPosition();
        assertEquals("location off: no position", "0.0,0.0 0.0 OFF", answers.get(0));

        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        askPosition();
        Location rough = new Location(LocationManager.NETWORK_PROVIDER);
        rough.setLatitude(-34.6);
        rough.setLongitude(-58.4);
        rough.setAccuracy(80);
        rough.setTime(System.currentTimeMillis());
        gps.simulateLocation(rough);
        // answers still holds only the OFF answer, so the 80 m network fix did not answer the
        // request.
        assertEquals(1, answers.size());

        fix(-34.6083, -58.3712, 0);
        fix(-34.6090, -58.3712, 0);
        // Of the two GPS fixes only the first answers; the request ends after one answer.
        assertEquals(2, answers.size());
        assertEquals("-34.6083,-58.3712 10.0 GPS", answers.get(1));

        askPosition();
        // No new fix is given, so this answer can only come from the stored fix.
        assertEquals("a fix under 30 s old answers at once", "-34.6083,-58.3712 10.0 GPS", answers.get(2));
    }
}
