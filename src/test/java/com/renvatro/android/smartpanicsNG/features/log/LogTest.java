/*
 * Tests the log screen reached from settings. One test logs an alarm click, opens the log and
 * sends it. It checks that the share chooser wraps a SEND intent addressed to the centre's mail,
 * with a cached text file holding the login data and the logged entry. The other test seeds rows
 * of different ages, then checks how many rows the list shows and which rows are still stored. The
 * daysAgo and openLog helpers are shared by both tests.
 */
package com.renvatro.android.smartpanicsNG.features.log;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.settings.HomeDrawer;
import com.renvatro.android.smartpanicsNG.features.settings.SettingsActivity;
import com.renvatro.android.smartpanicsNG.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LogTest extends AppTest {

    /**
     * Formats the date that is the given number of days before today as yyyyMMdd, which is the
     * form writeOnLog takes. Locale.US keeps the digits ASCII. Calendar.add rolls back across
     * month and year ends, so daysAgo(31) can land in the previous month.
     */
    private static String daysAgo(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -days);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(cal.getTime());
    }

    /**
     * Builds settings, taps its log row, then builds the activity that settings started.
     * HomeDrawer.start fails the test if that intent is missing or targets a screen other than
     * LogActivity.
     */
    private static LogActivity openLog() {
        SettingsActivity settings = HomeDrawer.start(new Intent(RuntimeEnvironment.getApplication(),
                SettingsActivity.class), SettingsActivity.class);
        settings.findViewById(R.id.viewLog).performClick();
        return HomeDrawer.start(shadowOf(settings).getNextStartedActivity(), LogActivity.class);
    }

    @Test
    public void logIsShownAndSentAsATextFileToTheCentresMail() throws Exception {
        loggedIn();
        new ReadWriteLog().logClickAlarm("SOS", "E120", "7");
        LogActivity log = openLog();
        ListView list = log.findViewById(R.id.listLog);
        // The list fills after the screen is built, so sending waits until at least the one logged
        // row is loaded.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        log.findViewById(R.id.buttonSendLog).performClick();
        waitUntil(() -> shadowOf(log).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(log).getNextStartedActivity();
        // The started activity is a chooser, and the share intent under test is the one it carries
        // in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertArrayEquals(new String[]{"monitoreo@example.com"}, share.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Uri file = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Only the prefix is fixed: the phone number from AppTest, then an underscore. The URI's
        // text is the failure message.
        assertTrue(file.toString(), file.getLastPathSegment().startsWith("SP-Logs-Android-" + PHONE + "_"));
        // The file is read back from the activity's cache directory under the URI's last segment,
        // so the screen must write it there with that name.
        String text = new String(Files.readAllBytes(new File(log.getCacheDir(), file.getLastPathSegment()).toPath()),
                StandardCharsets.UTF_8);
        // Lines are expected to end in a carriage return, not a newline.
        assertTrue(text, text.startsWith("Login Data\r") && text.contains("CLICK ALARM: SOS E120 7\r"));
    }

    @Test
    public void openingTheLogDropsRowsOlderThanThirtyDaysAndShowsTheNewestHundred() {
        loggedIn();
        ReadWriteLog writer = new ReadWriteLog();
        // There is one row 31 days old, one exactly 30 days old and 105 from today, 107 rows in
        // all. Opening the log is expected to drop only the 31-day row, which leaves 106.
        writer.writeOnLog("old", daysAgo(31), "120000", "", "", "");
        writer.writeOnLog("edge", daysAgo(30), "120000", "", "", "");
        for (int i = 0; i < 105; i++) writer.writeOnLog("row" + i, daysAgo(0), "120000", "", "", "");
        ListView list = openLog().findViewById(R.id.listLog);
        waitUntil(() -> list.getAdapter() != null);
        // Of the 106 rows left, the list shows exactly 100.
        assertEquals(100, list.getAdapter().getCount());
        // The count comes from readFromLog(-1) and not from the adapter, so the old row must be
        // deleted from storage, not just hidden from the list.
        assertEquals(0, writer.readFromLog(-1).stream().filter(l -> l.getName().equals("old")).count());
        assertEquals(1, writer.readFromLog(-1).stream().filter(l -> l.getName().equals("edge")).count());
    }
}
