/*
 * Tests the job that sends the rows kept in delayed_events_queue. Rows are inserted straight into
 * SQLite. Then scheduleSendPendingEventService(0) schedules the job, and alarmFor fires it and
 * runs its start. The first test checks that a stored alarm event is sent with its own time, that
 * a file which exists is uploaded and that the queue ends up empty. The second points the app at a
 * closed port, so the event stays in the queue; once the address is restored, another alarm run
 * sends it.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.content.ContentValues;

import com.google.gson.GsonBuilder;
import com.renvatro.android.smartpanicsNG.database.SQLiteHelper;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.EventPacket;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendPendingEventServiceTest extends BackgroundTest {

    /** An event or file kept for later in the phone's delayed_events_queue. */
    private static void pending(int type, String data) {
        // The type column tells the job whether data holds a serialized event or a file
        // description.
        ContentValues row = new ContentValues();
        row.put("type", type);
        row.put("data", data);
        SQLiteHelper.getInstance().getWritableDatabase().insert("delayed_events_queue", null, row);
    }

    private static String file(String path) throws Exception {
        // A file row is a JSON object with the file path and its content type.
        return new JSONObject().put("file", path).put("contentType", "image/jpeg").toString();
    }

    @Test
    public void keptEventsAndFilesAreSentWithTheirOwnDateThenForgotten() throws Exception {
        loggedIn();
        long then = new GregorianCalendar(2024, 0, 31, 23, 59, 10).getTimeInMillis();
        // The timestamp is the packet's own time, and the test later expects it in the sent event.
        EventPacket sos = new EventPacket(null, then, "SOS", 77, 0, "E120", IMEI, "-34.6", "-58.4", "12.0", "GPS", 50, 0, "1", "", "", "", "", "V");
        // Serialized with only the @Expose fields, the same shape the queue's alarm rows are read
        // back from.
        pending(Constants.ALARM_EVENT, new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(sos));
        // This path does not exist, so it produces no upload.
        pending(Constants.FILE_EVENT, file("/gone/20240131_235910.jpg"));
        File photo = new File(app.getCacheDir(), "20240131_235911.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        pending(Constants.FILE_EVENT, file(photo.getPath()));

        app.scheduleSendPendingEventService(0);
        SendPendingEventService service = alarmFor(SendPendingEventService.class);
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
        assertTrue(app.getPendingEventsToSend().isEmpty());
        // The event's date and time come from the packet's timestamp, not from when the job sent
        // it.
        assertEquals("1/31/2024 11:59:10 PM", events("E120").get(0).get("rec_tfechahora").getAsString());
        // The first upload row is the existing photo, so the missing file added no upload before
        // it.
        assertEquals(photo.getName(), server.rows("uploads").get(0).get("name").getAsString());
    }

    @Test
    public void whileTheCentreIsDownTheEventStaysAndIsTriedAgainLater() throws Exception {
        loggedIn();
        pending(Constants.ALARM_EVENT, new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                .toJson(new EventPacket(null, 0, "SOS", 78, 0, "E120", IMEI, "0", "0", "0", "OFF", 50, 0, "1", "", "", "", "", "V")));
        // The port is bound and then closed, so connections to it are refused while the job runs.
        ServerSocket down = new ServerSocket(0);
        app.setIpPort(serverIp(), String.valueOf(down.getLocalPort()), NAME, PHONE);
        down.close();

        app.scheduleSendPendingEventService(0);
        SendPendingEventService service = alarmFor(SendPendingEventService.class);
        waitUntil(() -> {
            // Each check moves the clock on 5 seconds, so timeouts and delayed retries posted to
            // the main looper run until the job stops.
            after(Duration.ofSeconds(5));
            return shadowOf(service).isStoppedBySelf();
        });
        assertEquals(1, app.getPendingEventsToSend().size());
        app.setIpPort(serverIp(), String.valueOf(server.port()), NAME, PHONE);
        // With the address back, the job runs again from an alarm scheduled for it and sends the
        // row it kept.
        SendPendingEventService again = alarmFor(SendPendingEventService.class);
        waitUntil(() -> shadowOf(again).isStoppedBySelf());
        assertTrue(app.getPendingEventsToSend().isEmpty());
    }
}
