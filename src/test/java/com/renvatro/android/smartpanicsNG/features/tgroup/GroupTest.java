/*
 * Robolectric tests of the group screens, built on HomeTabSteps. Each test opens the group list
 * first with groupList. It then opens a member by name and one of its tabs by page index, or opens
 * the group configuration screen. Results are checked against the test server's vehicles, phones,
 * users and pushQueue tables, using the lookups at the end. A person has six pages, with tracking
 * at 3 and photo at 4, while a pet has four, with photo at 2. takePhoto stands in for a camera app
 * so uploads can be traced to files stored on the server.
 */
package com.renvatro.android.smartpanicsNG.features.tgroup;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.connection.qr.QREncoderActivity;
import com.renvatro.android.smartpanicsNG.features.home.fragments.HomeTabSteps;
import com.renvatro.android.smartpanicsNG.features.tgroup.location.FiltroUbicacionActivity;
import com.renvatro.android.smartpanicsNG.features.tgroup.location.UbicacionFragment;
import com.renvatro.android.smartpanicsNG.features.tgroup.photodevice.PhotoDeviceFragment;
import com.renvatro.android.smartpanicsNG.features.tgroup.settingsdevice.SettingsDeviceFragment;
import com.renvatro.android.smartpanicsNG.features.tgroup.tracking.SeguimientoFragment;
import com.renvatro.android.smartpanicsNG.sharedpreferences.configuregrouppref.GroupConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.features.view.FilterOption;

import org.junit.Test;
import org.osmdroid.views.MapView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupTest extends HomeTabSteps {

    /**
     * Fields are typed into as EditText, so the cast rejects any other kind of view.
     */
    private static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    @Test
    public void groupShowsItsMembersAndAddsAPersonByQrAndAPet() {
        groupList();
        MapView map = home.findViewById(R.id.fra_group_map_mapview);
        // the phones that have reported a position, and the pet
        settle(() -> markers(map).size() == 3);
        // The list shows the three people and then the pet, in this order.
        assertEquals(List.of("Laura Gómez", "Martín Gómez", "Tomás Gómez", "Firulais"), names());

        ((View) groupList.getParent()).findViewById(R.id.fra_grupo_map_btn_config_member).performClick();
        // The configure button clicked above sits in the group list's parent view, not in the list
        // itself.
        ConfigureGroupActivity configure = open(home, ConfigureGroupActivity.class);
        // five members allowed besides the admin, three taken
        assertTrue(((TextView) configure.findViewById(R.id.txtPending)).getText().toString().endsWith(" 3"));
        type(configure.findViewById(R.id.inputName), "Lucía Gómez");
        type(configure.findViewById(R.id.inputTelefono), "1155550106");
        configure.findViewById(R.id.buttonShare).performClick();
        // Share, with a name and phone typed, opens the QR screen carrying that name and the group
        // id "10".
        QREncoderActivity qr = open(configure, QREncoderActivity.class);
        assertEquals("Lucía Gómez", qr.getIntent().getStringExtra("name"));
        assertEquals("10", qr.getIntent().getStringExtra("grupoId"));

        // The pet form is chosen before its fields are filled.
        configure.findViewById(R.id.btnPet).performClick();
        type(configure.findViewById(R.id.inputID), "860000000000777");
        type(configure.findViewById(R.id.inputNamePet), "Manchita");
        type(configure.findViewById(R.id.inputRaza), "Beagle");
        configure.findViewById(R.id.buttonAdd).performClick();
        settle(configure::isFinishing);
        // The new pet is the last row of the vehicles table.
        JsonObject pet = server.rows("vehicles").get(server.rows("vehicles").size() - 1);
        assertEquals("Manchita", pet.get("cue_cnombre").getAsString());
        assertEquals("Beagle", pet.get("MascotaRaza").getAsString());
        // After returning from the finished screen, the group list reloads and ends with the new
        // pet.
        back(configure);
        settle(() -> names().contains("Manchita"));
        assertEquals(List.of("Laura Gómez", "Martín Gómez", "Tomás Gómez", "Firulais", "Manchita"), names());
    }

    @Test
    public void memberShowsItsTabsAndItsFilteredLocations() {
        groupList();
        GroupMemberActivity tomas = member("Tomás Gómez");
        assertEquals("Tomás Gómez", ((TextView) tomas.findViewById(R.id.act_event_estaqui_txt_title)).getText().toString());
        // A person has six tabs; the pet below has four.
        assertEquals(6, tomas.adapter.getCount());
        UbicacionFragment map = page(tomas, 0, UbicacionFragment.class);
        MapView mapView = map.getView().findViewById(R.id.fra_mov_mapview);
        // Before any filter the location map shows one marker.
        settle(() -> markers(mapView).size() == 1);

        map.getView().findViewById(R.id.fra_mov_lay_bar_filter).performClick();
        FiltroUbicacionActivity filter = open(tomas, FiltroUbicacionActivity.class);
        // The second child of the type layout is the option used, and its title later appears on
        // the map.
        FilterOption last30 = (FilterOption) ((android.view.ViewGroup) filter.findViewById(R.id.layout_type)).getChildAt(1);
        last30.performClick();
        filter.findViewById(R.id.button_filter).performClick();
        // After returning from the filter screen, the map holds three markers and shows the
        // option's title as the active filter.
        back(filter);
        settle(() -> markers(mapView).size() == 3);
        assertEquals(last30.getTitle(), ((TextView) map.getView().findViewById(R.id.frag_ubi_txt_filter)).getText().toString());

        GroupMemberActivity pet = member("Firulais");
        assertEquals("Firulais", ((TextView) pet.findViewById(R.id.act_event_estaqui_txt_title)).getText().toString());
        assertEquals(4, pet.adapter.getCount());
        MapView petMap = page(pet, 0, UbicacionFragment.class).getView().findViewById(R.id.fra_mov_mapview);
        settle(() -> markers(petMap).size() == 1);
        // The pet's single marker is checked against the served latitude to within 1e-6.
        assertEquals(-34.6085, markers(petMap).get(0).getPosition().getLatitude(), 1e-6);
    }

    @Test
    public void memberTrackingIsSavedAndTheirPhoneAskedToLogInAgain() {
        groupList();
        GroupMemberActivity tomas = member("Tomás Gómez");
        View tracking = page(tomas, 3, SeguimientoFragment.class).getView();
        // The tracking settings stay hidden until loaded, then show the member's saved toggle,
        // frequency and speed.
        settle(() -> tracking.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        assertTrue(((CompoundButton) tracking.findViewById(R.id.seguimientoToggle)).isChecked());
        RadioGroup frequency = tracking.findViewById(R.id.radiogroup_freq);
        assertEquals(R.id.radiobtn_med, frequency.getCheckedRadioButtonId());
        assertEquals("60Km/h", ((TextView) tracking.findViewById(R.id.labelSpeedMax)).getText().toString());

        tracking.findViewById(R.id.radiobtn_low).performClick();
        ((SeekBar) tracking.findViewById(R.id.seekBarSpeedMax)).setProgress(8);
        // Saving low frequency and progress 8 stores speedmax 80, ten times the progress, together
        // with the tracking fields asserted below.
        tracking.findViewById(R.id.buttonSave).performClick();
        // Saving queues a push, and once it appears the phone's Config string is parsed as JSON.
        settle(() -> !server.rows("pushQueue").isEmpty());
        JsonObject config = JsonParser.parseString(phone("505").get("Config").getAsString()).getAsJsonObject();
        assertEquals(2, config.get("trackingEnabled").getAsInt());
        assertEquals(3000, config.get("trackingDistance").getAsInt());
        assertEquals(30, config.get("trackingTime").getAsInt());
        assertEquals(80, config.get("speedmax").getAsInt());
        String push = server.rows("pushQueue").get(0).get("ppq_msg").getAsString();
        // The push carries UPDATE_LOGIN and the member phone's push token.
        assertTrue(push.contains("UPDATE_LOGIN") && push.contains("push-tomas-505"));

        View settings = page(tomas, 5, SettingsDeviceFragment.class).getView();
        assertEquals("860000000000505", ((TextView) settings.findViewById(R.id.textViewImei)).getText().toString());
        assertEquals(tomas.getString(R.string.available_on), ((TextView) settings.findViewById(R.id.textViewSegDisponible)).getText().toString());
    }

    /** Picks the camera on the photo tab and answers as a camera app does, with a photo in the file asked for. */
    private void takePhoto(GroupMemberActivity member, View photo) throws Exception {
        // no photo yet: the gallery answers 404 and the screen asks for one
        settle(() -> photo.findViewById(R.id.txt_pick_image).getVisibility() == View.VISIBLE);
        // A resolve entry is registered for the capture intent, so the package manager reports a
        // camera app and the screen can start it.
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Capture";
        shadowOf(member.getPackageManager()).addResolveInfoForIntent(capture, camera);
        photo.findViewById(R.id.lay_pick_image).performClick();
        // Entry 1 of the source dialog is the camera; entry 0, used in another test, is the
        // gallery.
        answer(1);
        Intent started = shadowOf(member).getNextStartedActivityForResult().intent;
        // The camera is to write to the URI in EXTRA_OUTPUT. Its last segment names the file,
        // placed under SmartPanics in external storage.
        Uri output = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File taken = new File(Environment.getExternalStorageDirectory(), "SmartPanics/" + output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(taken)) {
            // A 40 by 40 bitmap saved as JPEG at quality 90 gives the upload a real image file.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK comes with no data intent, because the photo is already in the file.
        shadowOf(member).receiveResult(started, Activity.RESULT_OK, null);
    }

    @Test
    public void memberPhotoTakenWithTheCameraIsUploadedAndLinkedToTheirUser() throws Exception {
        groupList();
        GroupMemberActivity tomas = member("Tomás Gómez");
        takePhoto(tomas, page(tomas, 4, PhotoDeviceFragment.class).getView());
        // The upload stores the file as 1001_3.jpg on the server and links that name to the
        // member's user row.
        settle(() -> user("7005").get("usu_cimagen").getAsString().equals("1001_3.jpg"));
        assertNotNull(server.file("1001_3.jpg"));
    }

    @Test
    public void aGalleryPhotoWithNoFilePathShowsTheUploadError() {
        groupList();
        GroupMemberActivity tomas = member("Tomás Gómez");
        View photo = page(tomas, 4, PhotoDeviceFragment.class).getView();
        settle(() -> photo.findViewById(R.id.txt_pick_image).getVisibility() == View.VISIBLE);
        // Storage read permission is granted before the gallery is chosen.
        shadowOf(tomas.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        photo.findViewById(R.id.lay_pick_image).performClick();
        answer(0);
        Intent pick = shadowOf(tomas).getNextStartedActivityForResult().intent;
        // a gallery app whose answer has no file path behind it
        shadowOf(tomas).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.app/photo/1")));
        assertEquals(tomas.getString(R.string.error_uploading_picture), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void petPhotoIsUploadedAndLinkedToItsDevice() throws Exception {
        groupList();
        GroupMemberActivity pet = member("Firulais");
        takePhoto(pet, page(pet, 2, PhotoDeviceFragment.class).getView());
        // The pet's Photo field is empty until the upload ends, and only the start of the name is
        // fixed.
        settle(() -> !vehicle("302").get("Photo").getAsString().isEmpty());
        String name = vehicle("302").get("Photo").getAsString();
        assertTrue(name.startsWith("302_2002_"));
        assertNotNull(server.file(name));
    }

    @Test
    public void aFullGroupOffersNoSlotForAnotherPerson() {
        groupList();
        // a group of at most two members besides the admin, three taken
        GroupConfigSharedPreferenceRepository.setConfigureGroupLimit(2);
        ((View) groupList.getParent()).findViewById(R.id.fra_grupo_map_btn_config_member).performClick();
        // The limit is lowered after the list has loaded and before the configure screen opens, so
        // three members leave no free slot.
        ConfigureGroupActivity configure = open(home, ConfigureGroupActivity.class);
        assertTrue(((TextView) configure.findViewById(R.id.txtPending)).getText().toString().endsWith(" 0"));
        // With no slot, share is disabled, and even a direct click after typing starts no screen.
        assertFalse(configure.findViewById(R.id.buttonShare).isEnabled());
        type(configure.findViewById(R.id.inputName), "Lucía Gómez");
        type(configure.findViewById(R.id.inputTelefono), "1155550106");
        configure.findViewById(R.id.buttonShare).performClick();
        assertNull(shadowOf(configure).getNextStartedActivity());
    }

    /**
     * Each lookup scans a table for the first row whose key field matches and returns null when
     * none does.
     */
    private static JsonObject phone(String id) {
        for (JsonObject p : server.rows("phones")) if (p.get("Id").getAsString().equals(id)) return p;
        return null;
    }

    private static JsonObject vehicle(String id) {
        for (JsonObject v : server.rows("vehicles")) if (v.get("Id").getAsString().equals(id)) return v;
        return null;
    }

    private static JsonObject user(String key) {
        for (JsonObject u : server.rows("users")) if (u.get("usu_idKey").getAsString().equals(key)) return u;
        return null;
    }
}
