/*
 * Checks how tracking events reach the monitoring centre while its server is down. centreDown
 * points the app at a local socket that answers every request with 503 and counts POSTs to
 * /handler/, so each attempt can be counted. One test expects an event the server does not take to
 * go out as text messages to the centre's number, in numbered parts of up to 110 characters. The
 * other expects events sent one at a time, each tried twice 5 s apart, with none queued for text
 * when no centre number is set. The clock is moved with after, and the main looper is idled so the
 * waits between tries pass.
 */
package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import android.content.Intent;

import com.renvatro.android.smartpanicsNG.features.log.LogActivity;
import com.renvatro.android.smartpanicsNG.service.impl.BackgroundTest;
import com.renvatro.android.smartpanicsNG.service.impl.TrackingNewService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephony;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class SendPacketServiceTest extends BackgroundTest {

    private static final String CENTRE_SMS = "1143210099";

    /** The centre's server is down: it answers every request with 503 and counts the events. */
    private final AtomicInteger attempts = new AtomicInteger();
    /**
     * Bound to any free port (0); centreUp closes it after each test, which also ends the serving
     * thread's loop, because accept then fails and isClosed turns true.
     */
    private ServerSocket down;

    @After
    public void centreUp() throws IOException {
        if (down != null) {
            down.close();
        }
    }

    private void centreDown(String smsTel) throws Exception {
        centre(root -> {
            root.getAsJsonObject("config").addProperty("smsTel", smsTel);
            // The centre's configuration is changed before login so the phone starts with tracking
            // on and these settings.
            phoneConfig(root, "trackingEnabled", 2, "speedmax", 80);
        });
        loggedIn();
        down = new ServerSocket(0);
        Thread t = new Thread(() -> {
            while (!down.isClosed()) {
                try (Socket s = down.accept()) {
                    InputStream in = s.getInputStream();
                    byte[] b = new byte[8192];
                    // One read is taken as the request and only its start is checked. n is -1 on a
                    // connection that sends nothing, and Math.max keeps that from breaking the
                    // String.
                    int n = in.read(b);
                    if (new String(b, 0, Math.max(n, 0), StandardCharsets.US_ASCII).startsWith("POST /handler/")) {
                        attempts.incrementAndGet();
                    }
                    OutputStream out = s.getOutputStream();
                    // An empty body with Connection: close ends every exchange, so each retry
                    // makes a new request that is counted again.
                    out.write("HTTP/1.1 503 Down\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                } catch (IOException ignored) {
                }
            }
        });
        t.setDaemon(true);
        t.start();
        // The address is switched to the socket only after login, so login runs against the
        // address set before.
        app.setIpPort(serverIp(), String.valueOf(down.getLocalPort()), NAME, PHONE);
        app.checkStartGeoLocationReportService();
        started(TrackingNewService.class);
    }

    /** Waits, letting the 5 s between tries pass, until the condition holds. */
    private void retryUntil(java.util.function.BooleanSupplier condition) {
        waitUntil(() -> {
            // Each check first moves the clock 5 s, the time between tries.
            after(Duration.ofSeconds(5));
            return condition.getAsBoolean();
        });
    }

    /** Lets the clock run a second at a time, the network time to answer, until the condition holds. */
    private void stepUntil(java.util.function.BooleanSupplier condition) {
        waitUntil(() -> {
            if (condition.getAsBoolean()) {
                return true;
            }
            after(Duration.ofSeconds(1));
            // The real sleep gives the socket thread and the app's network work, which run on real
            // threads, time to answer between clock steps.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return false;
        });
    }

    @Test
    public void anEventTheCentreDoesNotTakeGoesByTextMessageInPartsOf110() throws Exception {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        centreDown(CENTRE_SMS);
        ActivityController<LogActivity> screen = Robolectric.buildActivity(LogActivity.class).setup();

        fix(-34.6083, -58.3712, 95);
        // Retrying lets the failed tries run out before the text message is started from the open
        // log screen.
        retryUntil(() -> shadowOf(screen.get()).peekNextStartedActivity() != null);
        List<String> parts = new ArrayList<>();
        Intent sms;
        while ((sms = shadowOf(screen.get()).getNextStartedActivity()) != null) {
            assertEquals(Intent.ACTION_SENDTO, sms.getAction());
            assertEquals("smsto:" + CENTRE_SMS, sms.getDataString());
            parts.add(sms.getStringExtra("sms_body"));
            // Each part is read after a pause and resume of the screen, so the next part follows
            // the screen coming back.
            screen.pause().resume();
        }
        // Parts of each packet (the event, and the position sent beside it) carry the packet's id.
        Map<String, List<String>> packets = new LinkedHashMap<>();
        for (String part : parts) {
            // A part reads "<SP id=…-i/n>chunk</SP>"; the packet id is everything before the '-'
            // that comes before the '/'.
            packets.computeIfAbsent(part.substring(0, part.lastIndexOf('-', part.indexOf('/'))),
                    k -> new ArrayList<>()).add(part);
        }
        String body = "";
        for (Map.Entry<String, List<String>> packet : packets.entrySet()) {
            String id = packet.getKey();
            List<String> its = packet.getValue();
            // the queue may hand the parts on out of order; each carries its place
            its.sort(java.util.Comparator.comparingInt(part -> Integer.parseInt(
                    part.substring(part.lastIndexOf('-', part.indexOf('/')) + 1, part.indexOf('/')))));
            assertTrue(id, id.matches("<SP id=358766-\\d+-0"));
            String text = "";
            for (int i = 0; i < its.size(); i++) {
                String part = its.get(i);
                assertTrue(part, part.startsWith(id + "-" + (i + 1) + "/" + its.size() + ">") && part.endsWith("</SP>"));
                String chunk = part.substring(part.indexOf('>') + 1, part.length() - 5);
                // Every part but the last holds exactly 110 characters of body, and the last holds
                // at most 110. For example, a 250-character body goes as 110, 110 and 30 in parts
                // 1/3, 2/3 and 3/3.
                assertTrue(chunk, i == its.size() - 1 ? chunk.length() <= 110 : chunk.length() == 110);
                text += chunk;
            }
            // The event's packet is the one whose joined text holds d:'SPEV', and it must take
            // more than one part.
            if (text.contains("d:'SPEV'")) {
                assertTrue(id, its.size() > 1);
                body = text;
            }
        }
        assertTrue(body, body.startsWith("{src:'SP',a: ") && body.contains("d:'SPEV'") && body.endsWith("}}"));
    }

    @Test
    public void eventsGoOneAtATimeTriedTwiceFiveSecondsApartAndFailWithoutTheCentresNumber() throws Exception {
        centreDown("");
        fix(-34.6083, -58.3712, 95);
        // The first event's first try reaches the server. The short real sleep and the idle show
        // that nothing more happens while the clock stands still.
        waitUntil(() -> attempts.get() == 1);
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals("the second event waits, the retry waits 5 s", 1, attempts.get());

        // Stepping a second at a time, the third attempt comes only after the retry: first the
        // first event's second try, then the second event's first try.
        stepUntil(() -> attempts.get() >= 3);
        assertEquals("the retry after 5 s, then the second event", 3, attempts.get());
        stepUntil(() -> attempts.get() >= 4);
        // After the second event's retry, 30 s more bring no further attempt. With smsTel empty,
        // nothing is queued for text messages.
        after(Duration.ofSeconds(30));
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals(4, attempts.get());
        assertEquals(0, app.getSmsQueue().getQueueSize());
    }
}
