/*
 * An UPDATE_LOCATION push starts SendMyLocationService, which is then fed two fixes. Only the
 * first fix is stored as a new position row for this phone, and the job then stops itself.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendMyLocationServiceTest extends BackgroundTest {

    @Test
    public void anUpdateLocationPushSendsOneFixAndEndsTheJob() throws Exception {
        loggedIn();
        // Rows that already exist are counted first, so only the job's new row is checked.
        int before = mine("positions", "sp_cIMEI").size();

        RenvaTroMessagingServiceTest.push("action", "UPDATE_LOCATION");
        SendMyLocationService job = started(SendMyLocationService.class);
        fix(-34.6100, -58.3800, 0);
        fix(-34.6110, -58.3800, 0);
        waitUntil(() -> shadowOf(job).isStoppedBySelf());
        assertEquals(before + 1, mine("positions", "sp_cIMEI").size());
        assertTrue(mine("positions", "sp_cIMEI").get(before).get("sp_rLatitud").getAsString().startsWith("-34.61000"));
    }
}
