/*
 * A SENDLOG push must start SendLogsService, which uploads a text log named after the IMEI,
 * reports a PLOG event and an event-media row, and then stops itself.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendLogsServiceTest extends BackgroundTest {

    @Test
    public void aSendLogPushUploadsTheLogAndReportsIt() throws Exception {
        loggedIn();

        RenvaTroMessagingServiceTest.push("action", "SENDLOG");
        SendLogsService job = started(SendLogsService.class);
        // the job runs until its log is uploaded and reported
        assertFalse(shadowOf(job).isStoppedBySelf());
        waitUntil(() -> !events("PLOG").isEmpty() && shadowOf(job).isStoppedBySelf());
        JsonObject upload = server.rows("uploads").get(0);
        String name = upload.get("name").getAsString();
        // Name is the IMEI, underscore, eight digits, underscore, six digits, ".txt".
        assertTrue(name, name.matches(IMEI + "_\\d{8}_\\d{6}\\.txt"));
        assertEquals("text/plain", upload.get("contentType").getAsString());
        String log = new String(server.file(name), "UTF-8");
        assertTrue(log, log.contains("Phone Number: " + PHONE) && log.contains("SENDLOG"));
        assertEquals(1, server.rows("eventMedia").stream()
                .filter(m -> m.get("rxi_cImg").getAsString().endsWith(name.substring(IMEI.length() + 1, name.length() - 4))).count());
    }
}
