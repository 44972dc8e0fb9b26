package com.renvatro.android.smartpanicsNG.features.alarmiamhere;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.common.gallery.GalleryActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeTest;
import com.renvatro.android.smartpanicsNG.service.impl.AlarmBackgroundService;
import com.renvatro.android.smartpanicsNG.service.impl.RenvaTroMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = MapAlarmsActivityTest.Recorder.class)
public class MapAlarmsActivityTest extends HomeTest {

    @Test
    public void sosFromHomeSendsItsEventWithThePositionEveryPeriodUntilCancelledWithItsRestoration() {
        HomeActivity home = home();
        fix(-34.6083, -58.3712);
        MapAlarmsActivity map = alarm(home, 0);

        JsonObject sos = event(LAURA_IMEI, 1);
        assertEquals("E120", field(sos, "rxt_cEvento"));
        assertEquals("1", field(sos, "rec_czona"));
        assertEquals("1001", field(sos, "rec_iidcuenta"));
        // The SOS event pads both coordinates to seven decimals: -34.6083 becomes "-34.6083000".
        assertEquals("-34.6083000", field(sos, "gps_rLatitud"));
        assertEquals("-58.3712000", field(sos, "gps_rLongitud"));
        // After 20 seconds a second E120 is there, so a running alarm resends its event
        // periodically.
        pass(20000);
        assertEquals("E120", field(event(LAURA_IMEI, 2), "rxt_cEvento"));

        // Cancel needs a long press. It sends the matching restoration code, R plus the same
        // digits (E120 to R120), and closes the map.
        map.findViewById(R.id.buttonCancel).performLongClick();
        assertEquals("R120", field(event(LAURA_IMEI, 3), "rxt_cEvento"));
        assertTrue(map.isFinishing());
    }

    @Test
    public void fireAndAssistanceSendTheirOwnCodesAndZones() {
        HomeActivity home = home();
        fix(-34.6083, -58.3712);
        MapAlarmsActivity fire = alarm(home, 1);
        JsonObject fireEvent = event(LAURA_IMEI, 1);
        assertEquals("E110", field(fireEvent, "rxt_cEvento"));
        assertEquals("2", field(fireEvent, "rec_czona"));
        fire.findViewById(R.id.buttonCancel).performLongClick();
        assertEquals("R110", field(event(LAURA_IMEI, 2), "rxt_cEvento"));

        // A second alarm from the same Home after the first is cancelled; its events carry on at 3
        // and 4.
        MapAlarmsActivity assistance = alarm(home, 2);
        JsonObject assistanceEvent = event(LAURA_IMEI, 3);
        assertEquals("E100", field(assistanceEvent, "rxt_cEvento"));
        assertEquals("3", field(assistanceEvent, "rec_czona"));
        assistance.findViewById(R.id.buttonCancel).performLongClick();
        assertEquals("R100", field(event(LAURA_IMEI, 4), "rxt_cEvento"));
    }

    @Test
    public void theCountdownRunsOutIntoTheAlarmAndItsCancelSendsNothing() {
        // Empty PIN and a 1000 ms timer, so the countdown runs out well within the 2500 ms passed
        // below.
        RenvaTroApplication.getAppContext().setAlarmConfiguration("", 1000, 0, 0, 0, 0);
        HomeActivity home = home();
        press(home, 0);
        pass(2500);
        // The countdown's intent carries both the alarm code and the restoration code the map will
        // send on cancel.
        Intent sos = next(home);
        assertEquals(MapAlarmsActivity.class.getName(), sos.getComponent().getClassName());
        assertEquals("E120", sos.getStringExtra("code"));
        assertEquals("R120", sos.getStringExtra("cancelCode"));

        press(home, 1);
        // Cancelling the fire countdown by long press before it runs out means no activity starts
        // after 2500 ms and the dialog closes.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel).performLongClick();
        pass(2500);
        assertNull(next(home));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withAPinTheAlarmStartsAndIsCancelledOnlyWithTheRightPin() {
        RenvaTroApplication.getAppContext().setAlarmConfiguration("1234", 5000, 0, 0, 0, 0);
        // The second and third values ask for the PIN when the alarm starts and when it is
        // restored. Both are used below.
        RenvaTroApplication.getAppContext().setPinConfiguration(0, 1, 1, 0);
        HomeActivity home = home();
        fix(-34.6083, -58.3712);
        press(home, 0);
        Dialog pin = ShadowDialog.getLatestDialog();
        // A wrong PIN shows labelIncorrecto and keeps the same dialog, so the right PIN can be
        // typed into it next.
        enterPin(pin, "9999");
        assertEquals(View.VISIBLE, pin.findViewById(R.id.labelIncorrecto).getVisibility());
        enterPin(pin, "1234");
        // After the right PIN the countdown dialog shows. A long press on buttonFireNow starts the
        // alarm without waiting out the 5000 ms.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonFireNow).performLongClick();
        MapAlarmsActivity map = open(MapAlarmsActivity.class, next(home));
        // The alarm's events are sent by AlarmBackgroundService, so the test brings it up before
        // reading the first event.
        service(AlarmBackgroundService.class);
        assertEquals("E120", field(event(LAURA_IMEI, 1), "rxt_cEvento"));

        map.findViewById(R.id.buttonCancel).performLongClick();
        pin = ShadowDialog.getLatestDialog();
        // A wrong PIN on cancel sends nothing. A second later the E120 is still the only event and
        // the map stays open.
        enterPin(pin, "0000");
        pass(1000);
        assertEquals(1, events(LAURA_IMEI).size());
        assertFalse(map.isFinishing());
        enterPin(pin, "1234");
        assertEquals("R120", field(event(LAURA_IMEI, 2), "rxt_cEvento"));
        assertTrue(map.isFinishing());
    }

    @Test
    public void theServersAlarmStopPushEndsTheAlarmAndReportsIt() {
        HomeActivity home = home();
        fix(-34.6083, -58.3712);
        MapAlarmsActivity map = alarm(home, 0);
        event(LAURA_IMEI, 1);
        // The push service is built directly and given an ALARM_STOP data message in the form
        // Firebase delivers.
        RenvaTroMessagingService push = Robolectric.buildService(RenvaTroMessagingService.class).create().get();
        push.onMessageReceived(new RemoteMessage.Builder("app").addData("action", "ALARM_STOP").build());
        // The order of the three events is not fixed, so the test waits until all three codes are
        // there. SPAC reports the stop.
        waitUntil(() -> codes().containsAll(Arrays.asList("E120", "R120", "SPAC")));
        // SPAC uses zone 5, looked up through its position in the code list.
        assertEquals("5", field(events(LAURA_IMEI).get(codes().indexOf("SPAC")), "rec_czona"));
        assertTrue(map.isFinishing());
    }

    @Test
    public void aFixArrivingAfterTheNotificationsCancelSendsNoAlarm() throws Exception {
        HomeActivity home = home();
        // No fix has been set yet, so the alarm starts without a position to send.
        press(home, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonFireNow).performLongClick();
        open(MapAlarmsActivity.class, next(home));
        AlarmBackgroundService service = service(AlarmBackgroundService.class);
        pass(1000);
        // actions[0] of the service's foreground notification cancels the alarm. Sending its
        // PendingIntent acts like a tap and gives R120 as the first event.
        shadowOf(service).getLastForegroundNotification().actions[0].actionIntent.send();
        assertEquals("R120", field(event(LAURA_IMEI, 1), "rxt_cEvento"));
        fix(-34.6083, -58.3712);
        pass(1500);
        // After the cancel, a fix arriving 1500 ms before this check has not produced the
        // held-back E120.
        assertFalse(codes().contains("E120"));
    }

    @Test
    public void aRunningAlarmSendsAPhotoAVoiceClipAVideoAndATextEachNamedInAnEvent() throws Exception {
        HomeActivity home = home();
        fix(-34.6083, -58.3712);
        MapAlarmsActivity map = alarm(home, 0);
        event(LAURA_IMEI, 1);

        // The map starts the gallery, and the gallery starts a picker. The test answers the picker
        // with a real 800x600 JPEG, then hands the gallery's result back to the map as the system
        // would.
        map.findViewById(R.id.buttonGallery).performClick();
        Intent toGallery = next(map);
        GalleryActivity gallery = open(GalleryActivity.class, toGallery);
        File picture = new File(app.getCacheDir(), "foto.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(gallery).receiveResult(next(gallery), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(map).receiveResult(toGallery, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        assertNamesAnUpload("imageId", "JPG", ".jpg");

        View voice = map.findViewById(R.id.buttonVoiceMessage);
        touch(voice, MotionEvent.ACTION_DOWN);
        // The voice message records while the button is held, here for 1.2 simulated seconds
        // between down and up.
        pass(1200);
        touch(voice, MotionEvent.ACTION_UP);
        assertNamesAnUpload("audioId", "MP3", ".mp3");

        // No camera exists by default under Robolectric. Registering a back camera at index 0 lets
        // the video recording open one.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        View video = map.findViewById(R.id.buttonVideo);
        touch(video, MotionEvent.ACTION_DOWN);
        // The preview SurfaceView's holder is fake and never reports a surface, so surfaceChanged
        // is called on each registered callback by hand to start the camera preview.
        SurfaceView preview = (SurfaceView) ((ViewGroup) map.findViewById(R.id.fra_videorecord_camera_preview)).getChildAt(0);
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceChanged(preview.getHolder(), 0, 320, 240);
        }
        // 1.5 seconds of recording pass before the button is released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        touch(video, MotionEvent.ACTION_UP);
        assertNamesAnUpload("videoId", "MP4", ".mp4");

        map.findViewById(R.id.buttonWriteMessage).performClick();
        Dialog write = ShadowDialog.getLatestDialog();
        ((EditText) write.findViewById(R.id.editTextMessage)).setText("Estoy en el auto");
        write.findViewById(R.id.buttonAccept).performClick();
        // The message is matched by its prefixed text among all the phone's events, wherever it
        // lands in the order.
        waitUntil(() -> {
            for (JsonObject e : events(LAURA_IMEI)) if (field(e, "rec_cObservaciones").equals("[SmartPanics] Estoy en el auto")) return true;
            return false;
        });
    }

    @Test
    public void withAutomaticAudioTheAlarmRecordsClipsAndNamesEachInAnEvent() {
        // Carla's phone records audio by itself during an alarm, which is why the voice button is
        // checked to be GONE below.
        HomeActivity home = home(CARLA_IMEI, CARLA, CARLA_PHONE);
        fix(-34.6040, -58.3960);
        press(home, 3);
        Dialog mode = ShadowDialog.getLatestDialog();
        ((NumberPicker) mode.findViewById(R.id.dia_on_my_way_numpick_minutes)).setValue(0);
        mode.findViewById(R.id.buttonTimeMode).performLongClick();
        MapAlarmsActivity map = open(MapAlarmsActivity.class, next(home));
        assertEquals(View.GONE, map.findViewById(R.id.buttonVoiceMessage).getVisibility());
        service(AlarmBackgroundService.class);
        // 10.5 simulated seconds are enough for a clip to be recorded, uploaded and named in an
        // event.
        pass(10500);
        assertNamesAnUpload(CARLA_IMEI, "audioId", "MP3", ".mp3");
    }

    private void assertNamesAnUpload(String what, String type, String extension) {
        assertNamesAnUpload(LAURA_IMEI, what, type, extension);
    }

    /** An event of the alarm names a file of the given kind that the stand-in got just before it. */
    private void assertNamesAnUpload(String imei, String what, String type, String extension) {
        // A media row names a path such as \SharedImages\postimages\abc.mp3. Stripping the prefix
        // gives abc.mp3, and stripping the extension gives abc, which an upload name like
        // <imei>_abc.mp3 must contain.
        waitUntil(() -> media(imei, type) != null);
        String named = field(media(imei, type), "rxi_cImg").replace("\\SharedImages\\postimages\\", "");
        boolean found = false;
        for (JsonObject upload : server.rows("uploads")) {
            String name = field(upload, "name");
            // |= keeps found true once any upload matches, so the order of uploads does not
            // matter.
            found |= name.startsWith(imei + "_") && name.endsWith(extension) && name.contains(named.replace(extension, ""));
        }
        assertTrue(what + " " + named, found);
    }

    /** A file of the given kind that an event of this phone names. */
    private static JsonObject media(String imei, String type) {
        // A media row belongs to an event when rxi_iRecId equals that event's Id. Events are
        // walked in order and the first match of the type is returned, or null when none exists
        // yet.
        for (JsonObject e : events(imei)) {
            for (JsonObject m : server.rows("eventMedia")) {
                if (field(m, "rxi_cTipo").equals(type) && field(m, "rxi_iRecId").equals(field(e, "Id"))) return m;
            }
        }
        return null;
    }

    private static void touch(View view, int action) {
        // A synthetic touch at (10,10) with zero times. Idling runs whatever the handler posts,
        // such as starting or stopping a recording.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The microphone and the camera write what the app records. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        @Implementation
        protected void start() {
            super.start();
            // 2048 zero bytes are written to the output path when recording starts, so the file
            // exists and is not empty when the app uploads it.
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[2048]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static List<String> codes() {
        List<String> codes = new ArrayList<>();
        for (JsonObject e : events(LAURA_IMEI)) codes.add(field(e, "rxt_cEvento"));
        return codes;
    }

    private static void enterPin(Dialog pin, String digits) {
        ((EditText) pin.findViewById(R.id.inputPin)).setText(digits);
        // In the PIN dialog a plain click on buttonCancel checks the typed PIN, and idling lets
        // the result show before the caller asserts.
        pin.findViewById(R.id.buttonCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
