/*
 * Robolectric tests of a group member's geofence tab: listing, editing, creating and deleting
 * geofences for a person and for a pet. Results are checked against the test server's tables.
 * geofencesTab must run first in each test, since it sets the geofences field that row and the
 * assertions read. A person's geofences go to the geofences table with the phone's IMEI, and an
 * edit queues a push to that phone. A pet's geofences go to dealerGeofences with a link row in
 * geofenceAccounts. metaData unwraps the JSON held as a string in a row's MetaData field.
 */
package com.renvatro.android.smartpanicsNG.features.tgroup.geofence;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.common.searchaddress.SearchAddressActivity;
import com.renvatro.android.smartpanicsNG.features.home.fragments.HomeTabSteps;
import com.renvatro.android.smartpanicsNG.features.tgroup.GroupMemberActivity;

import org.junit.Test;
import org.osmdroid.views.MapView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GeofencesTest extends HomeTabSteps {

    /**
     * Set by geofencesTab and shared by row and the tests; null until then.
     */
    private ListView geofences;

    private GeocercasFragment geofencesTab(GroupMemberActivity member, int page, int rows) {
        GeocercasFragment tab = page(member, page, GeocercasFragment.class);
        geofences = tab.getView().findViewById(R.id.listGeocercas);
        // Waits for exactly the given number of rows, not just any rows.
        settle(() -> geofences.getAdapter() != null && geofences.getAdapter().getCount() == rows);
        return tab;
    }

    private View row(int index) {
        // The list is laid out by hand at 1000 by 2000 so its child views exist. getChildAt counts
        // only visible children, which match adapter positions only while the list is unscrolled.
        geofences.measure(0, 0);
        geofences.layout(0, 0, 1000, 2000);
        return geofences.getChildAt(index);
    }

    private static JsonObject geofence(String table, String name) {
        // Returns the first row with the given Name, or null, which the delete checks rely on.
        for (JsonObject g : server.rows(table)) if (g.get("Name").getAsString().equals(name)) return g;
        return null;
    }

    private static JsonObject metaData(JsonObject g) {
        JsonObject m = JsonParser.parseString(g.get("MetaData").getAsString()).getAsJsonObject();
        // MetaData may hold the fields under a data object or at the top level; both shapes yield
        // the object with the fields.
        return m.has("data") ? m.getAsJsonObject("data") : m;
    }

    @Test
    public void memberGeofencesAreEditedCreatedAndDeletedAndTheirPhoneAskedToLogInAgain() {
        groupList();
        GroupMemberActivity tomas = member("Tomás Gómez");
        // For a person the geofence tab is page 2, starting with one row.
        GeocercasFragment tab = geofencesTab(tomas, 2, 1);

        geofences.performItemClick(row(0), 0, 0);
        CrearGeocercaActivity edit = open(tomas, CrearGeocercaActivity.class);
        answer(DialogInterface.BUTTON_POSITIVE); // the one-time hint
        SeekBar radius = edit.findViewById(R.id.seekBarDistance);
        Spinner type = edit.findViewById(R.id.type_spinner);
        // The existing geofence opens with a 350 m radius label and the first type selected.
        assertEquals("350 m", ((TextView) edit.findViewById(R.id.labelDistance)).getText().toString());
        assertEquals(0, type.getSelectedItemPosition()); // "I": on entering
        // Seek progress 300 and type position 1 are saved as radius 500 and type E.
        radius.setProgress(300);
        type.setSelection(1);
        edit.findViewById(R.id.btnAgregar).performClick();
        settle(edit::isFinishing);
        JsonObject club = geofence("geofences", "Club");
        assertEquals("E", club.get("GeoType").getAsString());
        assertEquals(500, metaData(club).get("Radius").getAsInt());
        back(edit);
        // After the edit a push naming the member's push token is queued.
        settle(() -> !server.rows("pushQueue").isEmpty());
        assertTrue(server.rows("pushQueue").get(0).get("ppq_msg").getAsString().contains("push-tomas-505"));

        tab.getView().findViewById(R.id.buttonAgregarGeocerca).performClick();
        CrearGeocercaActivity create = open(tomas, CrearGeocercaActivity.class);
        MapView map = create.findViewById(R.id.fra_mov_mapview);
        // centred on the member's last position
        settle(() -> map.getOverlays().size() == 3);
        ((EditText) create.findViewById(R.id.inputName)).setText("Escuela");
        create.findViewById(R.id.btnAgregar).performClick();
        settle(create::isFinishing);
        // Saved with only a name typed, the new geofence takes the member's IMEI, type X, radius
        // 200 and the member's last latitude as its centre.
        JsonObject school = geofence("geofences", "Escuela");
        assertEquals("860000000000505", school.get("Imei").getAsString());
        assertEquals("X", school.get("GeoType").getAsString());
        assertEquals(200, metaData(school).get("Radius").getAsInt());
        assertEquals(-34.6098, metaData(school).get("CenterLat").getAsDouble(), 1e-6);
        back(create);
        // Back on the tab, the list reloads with two rows.
        settle(() -> geofences.getAdapter().getCount() == 2);

        row(0).findViewById(R.id.trashIcon).performClick(); // "Club", listed by name
        settle(() -> geofences.getAdapter().getCount() == 1);
        assertNull(geofence("geofences", "Club"));
    }

    @Test
    public void aReloadWithARowThatFailsToParseLeavesTheShownRowsToTap() throws Exception {
        groupList();
        GroupMemberActivity tomas = member("Tomás Gómez");
        GeocercasFragment tab = geofencesTab(tomas, 2, 1);
        // a row of the member's without a type comes first in the next answer
        centre(root -> {
            // The row has an Id, a Name and the member's IMEI but no GeoType. Set at index 0, it
            // replaces the first served geofence, so the next load fails to parse.
            JsonObject broken = new JsonObject();
            broken.addProperty("Id", "804");
            broken.addProperty("Name", "Sin tipo");
            broken.addProperty("Imei", "860000000000505");
            root.getAsJsonArray("geofences").set(0, broken);
        });
        tab.getView().findViewById(R.id.btn_retry).performClick();
        // The failed reload shows the retry view but keeps the rows already shown.
        settle(() -> tab.getView().findViewById(R.id.view_retry).getVisibility() == View.VISIBLE);

        geofences.performItemClick(row(0), 0, 0);
        CrearGeocercaActivity edit = open(tomas, CrearGeocercaActivity.class);
        // The tapped row is still the earlier geofence, and the editor opens for it.
        assertEquals("Club", edit.getIntent().getStringExtra(CrearGeocercaActivity.NOMBRE));
    }

    @Test
    public void petGeofenceIsPlacedByAddressLinkedToThePetAndDeletedFromItsMenu() {
        groupList();
        GroupMemberActivity pet = member("Firulais");
        // For a pet the geofence tab is page 3.
        GeocercasFragment tab = geofencesTab(pet, 3, 1);

        tab.getView().findViewById(R.id.buttonAgregarGeocerca).performClick();
        CrearGeocercaActivity create = open(pet, CrearGeocercaActivity.class);
        answer(DialogInterface.BUTTON_POSITIVE);
        create.findViewById(R.id.act_crea_geofence_btn_search_address).performClick();
        SearchAddressActivity search = open(create, SearchAddressActivity.class);
        ((EditText) search.findViewById(R.id.inputAddress)).setText("Obelisco");
        ListView places = search.findViewById(R.id.listPredictions);
        settle(() -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
        // The first prediction is clicked through a fresh row view from the adapter, and the
        // search screen then finishes.
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        settle(search::isFinishing);
        // Returning from the search brings the chosen place to the editor as the geofence centre.
        back(search);
        ((EditText) create.findViewById(R.id.inputName)).setText("Obelisco");
        create.findViewById(R.id.btnAgregar).performClick();
        settle(create::isFinishing);
        // A pet's geofence lands in dealerGeofences with a dealer code and is centred on the
        // searched place.
        JsonObject obelisco = geofence("dealerGeofences", "Obelisco");
        assertEquals(-34.6037, metaData(obelisco).get("CenterLat").getAsDouble(), 1e-6);
        assertEquals("RENV", obelisco.get("Dealer").getAsString());
        List<String> linked = new ArrayList<>();
        // Link rows for account 2002 are gathered, and the new geofence's id must be among them.
        for (JsonObject link : server.rows("geofenceAccounts")) {
            if (link.get("CuentaId").getAsString().equals("2002")) linked.add(link.get("GeoFenseId").getAsString());
        }
        assertTrue(linked.contains(obelisco.get("Id").getAsString()));
        back(create);
        settle(() -> geofences.getAdapter().getCount() == 2);

        // long press on "Obelisco" (listed before "Plaza del barrio"), then Delete
        geofences.showContextMenuForChild(row(0));
        // Entry 0 of the context menu removes the geofence from dealerGeofences.
        answer(0);
        settle(() -> geofences.getAdapter().getCount() == 1);
        assertNull(geofence("dealerGeofences", "Obelisco"));
    }
}
