package com.renvatro.android.smartpanicsNG.utils;

import com.renvatro.android.smartpanicsNG.testsupport.AppTest;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;

public class ReverseGeocoderTest extends AppTest {

    @Test
    public void aPointGetsItsAddressAndARouteItsDistanceAndTime() {
        loggedIn();
        AtomicReference<String> address = new AtomicReference<>();
        new ReverseGeocoder(address::set, "-34.6084", "-58.3713").execute();
        AtomicReference<String> route = new AtomicReference<>();
        new Directions((result, meters, distance, seconds, duration) -> route.set(result + " " + meters + " " + distance + " " + duration),
                -34.6083, -58.3712, -34.6037, -58.3816).execute();

        waitUntil(() -> address.get() != null && route.get() != null);
        assertEquals("Av. Rivadavia 1234, CABA, Argentina", address.get());
        assertEquals(Directions.RESULT_OK + " 1081 1.1 km 2 min", route.get());
    }
}
