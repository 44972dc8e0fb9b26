/*
 * Exercises the timed "on my way" alarm from the home screen up to the events the server receives.
 * Each test starts from home() with a GPS fix and presses the third home button to open the mode
 * dialog. It then either starts a timer through startTimer, whose returned countdown dialog is
 * driven by long clicks, or sends at once. Events for LAURA_IMEI are read back by index, so the
 * indexes 1, 2 and 3 follow the order of the actions in each test.
 */
package com.renvatro.android.smartpanicsNG.features.alarmonmyway;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.NumberPicker;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.common.gallery.GalleryActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeTest;
import com.renvatro.android.smartpanicsNG.features.view.CancelTimerAlarmDialog;
import com.renvatro.android.smartpanicsNG.service.impl.AlarmBackgroundService;
import com.renvatro.android.smartpanicsNG.service.impl.OnMyWayService;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnMyWayTest extends HomeTest {

    @Test
    public void aTimerStartsAddsFiveMinutesAndFiresNowIntoTheAlarmScreen() {
        HomeActivity home = home();
        fix(-34.6083, -58.3712);
        Dialog timer = startTimer(home, 0, 30);
        JsonObject start = event(LAURA_IMEI, 1);
        assertEquals("E126", field(start, "rxt_cEvento"));
        // The zone is "5/" plus the whole timer in minutes: 0 h 30 min gives 30 here, and the
        // other tests give 60 for 1 h 0 min and 1 for 0 h 1 min.
        assertEquals("5/30", field(start, "rec_czona"));

        timer.findViewById(R.id.buttonFiveMin).performLongClick();
        // The five-minute button reports with a "7/" prefix and only the 5 minutes added, not the
        // new total of 35.
        assertEquals("7/5", field(event(LAURA_IMEI, 2), "rec_czona"));

        timer.findViewById(R.id.buttonFireNow).performLongClick();
        JsonObject now = event(LAURA_IMEI, 3);
        assertEquals("E125", field(now, "rxt_cEvento"));
        // Firing from the timer sends E125 with zone "5", and the map it opens carries SOS_TIMER
        // and that code; when the alarm screen sends E125 itself, as in the tests below, the zone
        // is "6".
        assertEquals("5", field(now, "rec_czona"));
        Intent map = next(home);
        assertEquals(MapAlarmsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(Constants.SOS_TIMER, map.getStringExtra("alarm"));
        assertEquals("E125", map.getStringExtra("code"));
    }

    @Test
    public void aPictureSentDuringTheTimerAndItsCancelGetTheirEvents() throws Exception {
        HomeActivity home = home();
        fix(-34.6083, -58.3712);
        Dialog timer = startTimer(home, 1, 0);
        assertEquals("5/60", field(event(LAURA_IMEI, 1), "rec_czona"));

        // The gallery screen's result is fed back by hand below with the intent it was started
        // with, and the picture is written first so the path in that result names a real JPEG
        // file.
        timer.findViewById(R.id.buttonGallery).performClick();
        File picture = new File(app.getCacheDir(), "calle.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 640x480 bitmap compressed at quality 90 gives a small but valid JPEG.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(home).receiveResult(next(home), Activity.RESULT_OK, new Intent().putExtra(GalleryActivity.PATH, picture.getPath()));
        JsonObject photo = event(LAURA_IMEI, 2);
        assertEquals("SPIC", field(photo, "rxt_cEvento"));
        // The picture reaches the server twice over: as a SPIC event and as one row in the uploads
        // table.
        assertEquals(1, server.rows("uploads").size());

        timer.findViewById(R.id.buttonCancel).performLongClick();
        JsonObject cancel = event(LAURA_IMEI, 3);
        assertEquals("R126", field(cancel, "rxt_cEvento"));
        // Cancelling by a long click sends R126 with zone "8" and also closes the countdown
        // dialog.
        assertEquals("8", field(cancel, "rec_czona"));
        assertTrue(!timer.isShowing());
    }

    @Test
    public void whenTheTimeRunsOutTheAlarmScreenOpensAndSendsTheOnMyWayAlarm() {
        HomeActivity home = home();
        fix(-34.6083, -58.3712);
        startTimer(home, 0, 1);
        assertEquals("5/1", field(event(LAURA_IMEI, 1), "rec_czona"));
        // 62000 ms is two seconds past the one-minute timer, so the countdown has run out and the
        // alarm screen has been started in alarm_delayed mode.
        pass(62000);
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals("alarm_delayed", map.getStringExtra("mode"));
        open(MapAlarmsActivity.class, map);
        // The alarm event is read only after AlarmBackgroundService starts, a further second
        // passes and a new fix arrives; it is E125 with zone "6", not the "5" sent when firing
        // from the timer.
        service(AlarmBackgroundService.class);
        pass(1000);
        fix(-34.6090, -58.3720);
        JsonObject alarm = event(LAURA_IMEI, 2);
        assertEquals("E125", field(alarm, "rxt_cEvento"));
        assertEquals("6", field(alarm, "rec_czona"));
    }

    @Test
    public void noTimeSendsTheOnMyWayAlarmAtOnce() {
        HomeActivity home = home();
        fix(-34.6083, -58.3712);
        press(home, 3);
        Dialog mode = ShadowDialog.getLatestDialog();
        ((NumberPicker) mode.findViewById(R.id.dia_on_my_way_numpick_minutes)).setValue(0);
        mode.findViewById(R.id.buttonTimeMode).performLongClick();
        open(MapAlarmsActivity.class, next(home));
        service(AlarmBackgroundService.class);
        JsonObject alarm = event(LAURA_IMEI, 1);
        assertEquals("E125", field(alarm, "rxt_cEvento"));
        assertEquals("6", field(alarm, "rec_czona"));
    }

    /** Holds "on my way", picks the time and starts it: the service runs and home shows its countdown. */
    private Dialog startTimer(HomeActivity home, int hours, int minutes) {
        press(home, 3);
        Dialog mode = ShadowDialog.getLatestDialog();
        ((NumberPicker) mode.findViewById(R.id.dia_on_my_way_numpick_hours)).setValue(hours);
        ((NumberPicker) mode.findViewById(R.id.dia_on_my_way_numpick_minutes)).setValue(minutes);
        mode.findViewById(R.id.buttonTimeMode).performLongClick();
        // The service is started and the main looper idled before the latest dialog is read, and
        // that dialog must then be the countdown dialog rather than the mode dialog.
        service(OnMyWayService.class);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog timer = ShadowDialog.getLatestDialog();
        assertTrue(timer instanceof CancelTimerAlarmDialog);
        return timer;
    }
}
