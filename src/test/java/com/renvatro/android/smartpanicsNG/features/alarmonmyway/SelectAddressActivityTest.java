/*
 * Tests the destination screen of "on my way" in tracking mode: choosing a place by search or from
 * favourites, and saving, renaming and deleting favourites. selectAddress opens the screen from
 * home, then routed waits until the map centre has an address and a route. Every later change of
 * destination is followed by routed again before the accept button is used. Results of child
 * screens are passed back by hand through receiveResult, with the intent that started each screen,
 * because Robolectric does not deliver them on its own.
 */
package com.renvatro.android.smartpanicsNG.features.alarmonmyway;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.DestinationAddress;
import com.renvatro.android.smartpanicsNG.features.alarmonmyway.destinationaddress.DestinationAddressActivity;
import com.renvatro.android.smartpanicsNG.features.common.searchaddress.SearchAddressActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeTest;
import com.renvatro.android.smartpanicsNG.service.impl.OnMyWayService;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SelectAddressActivityTest extends HomeTest {

    @Test
    public void aSearchedDestinationWithItsRouteStartsOnMyWayWithDestinationTracking() {
        HomeActivity home = home();
        SelectAddressActivity select = selectAddress(home);

        select.findViewById(R.id.addressLayout).performClick();
        Intent toSearch = next(select);
        SearchAddressActivity search = open(SearchAddressActivity.class, toSearch);
        ((EditText) search.findViewById(R.id.inputAddress)).setText("Obelisco");
        // Two seconds of main-looper time pass after typing. The test then waits for exactly one
        // prediction, clicks it and waits for the search screen to finish before handing its
        // result back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView predictions = search.findViewById(R.id.listPredictions);
        waitUntil(() -> predictions.getAdapter() != null && predictions.getAdapter().getCount() == 1);
        predictions.performItemClick(null, 0, 0);
        waitUntil(search::isFinishing);
        shadowOf(select).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        routed(select, "Obelisco, Av. 9 de Julio, CABA, Argentina");

        select.findViewById(R.id.buttonAccept).performLongClick();
        assertTrue(select.isFinishing());
        service(OnMyWayService.class);
        // The start of tracking is expected as the second event for LAURA_IMEI, sent after
        // OnMyWayService starts.
        JsonObject tracking = event(LAURA_IMEI, 2);
        assertEquals("E126", field(tracking, "rxt_cEvento"));
        // The latitude field holds two values split by "/": the start fix -34.6083 and a
        // destination latitude that begins with -34.60, so the destination is checked only to two
        // decimals.
        assertTrue(field(tracking, "gps_rLatitud").matches("-34\\.6083/-34\\.60\\d+"));
    }

    @Test
    public void aDestinationIsSavedAsFavouriteChosenFromTheListRenamedAndDeleted() {
        HomeActivity home = home();
        SelectAddressActivity select = selectAddress(home);
        // The star button saves the current destination, and the naming dialog that follows is
        // given "Casa".
        select.findViewById(R.id.favButton).performClick();
        name(ShadowDialog.getLatestDialog(), "Casa");

        TextView showFavourites = select.findViewById(R.id.buttonShowFavorites);
        // Once a favourite is saved, the button's text is the favourite addresses string.
        assertEquals(select.getString(R.string.favorite_addresses), showFavourites.getText().toString());
        showFavourites.performClick();
        Intent toFavourites = next(select);
        DestinationAddressActivity favourites = open(DestinationAddressActivity.class, toFavourites);
        ListView list = favourites.findViewById(R.id.listAddresses);
        // Context item id 1 on the first row opens a naming dialog. The entry read back from the
        // adapter has the new name but keeps the address and position it was saved with.
        favourites.onContextItemSelected(menuItem(1));
        name(ShadowDialog.getLatestDialog(), "Mi casa");
        DestinationAddress saved = (DestinationAddress) list.getAdapter().getItem(0);
        assertEquals("Mi casa", saved.getDescription());
        assertEquals("Av. Rivadavia 1234, CABA, Argentina", saved.getAddress());
        // The 0.0005 tolerance lets the saved latitude differ slightly from the fix -34.6083.
        assertEquals(-34.6083, saved.getLatitude(), 0.0005);

        // Clicking the row finishes the list screen; the chosen address comes back as Gson JSON
        // under DESTINATION_ADDRESS.
        list.performItemClick(null, 0, 0);
        assertTrue(favourites.isFinishing());
        DestinationAddress chosen = new Gson().fromJson(shadowOf(favourites).getResultIntent()
                .getStringExtra(DestinationAddressActivity.DESTINATION_ADDRESS), DestinationAddress.class);
        assertEquals("Mi casa", chosen.getDescription());
        shadowOf(select).receiveResult(toFavourites, shadowOf(favourites).getResultCode(), shadowOf(favourites).getResultIntent());
        routed(select, "Av. Rivadavia 1234, CABA, Argentina");

        // A fresh list screen is opened straight from an intent to delete the entry with item id
        // Menu.NONE. Both the list and the application's stored list must then be empty.
        favourites = open(DestinationAddressActivity.class, new Intent(select, DestinationAddressActivity.class));
        favourites.onContextItemSelected(menuItem(Menu.NONE));
        assertEquals(0, ((ListView) favourites.findViewById(R.id.listAddresses)).getAdapter().getCount());
        assertTrue(RenvaTroApplication.getAppContext().getDestinationAddressList().isEmpty());
    }

    /** The context menu's item on the first row of the list. */
    private static MenuItem menuItem(int id) {
        // The override supplies an AdapterContextMenuInfo with position 0 and no view, so the
        // handler acts on the first row of the list.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        };
    }

    /**
     * Fills the naming dialog's field and accepts it, then idles the main looper so whatever the
     * accept posted has run before the caller checks the result.
     */
    private static void name(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.inputName)).setText(name);
        dialog.findViewById(R.id.buttonAccept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From home, "on my way" in tracking mode: the screen takes the GPS fix as start and destination. */
    private SelectAddressActivity selectAddress(HomeActivity home) {
        press(home, 3);
        Dialog mode = ShadowDialog.getLatestDialog();
        mode.findViewById(R.id.buttonTrackingMode).performLongClick();
        SelectAddressActivity select = open(SelectAddressActivity.class, next(home));
        // The fix is given only after the screen is open, and routed then waits for the address
        // text that this position is expected to show.
        fix(-34.6083, -58.3712);
        routed(select, "Av. Rivadavia 1234, CABA, Argentina");
        return select;
    }

    /** The map settled: its centre was named and a route to it found. */
    private static void routed(SelectAddressActivity select, String address) {
        // Each poll advances the main looper by 500 ms before checking, giving delayed map work
        // time to run; the accept button must be enabled and the address text must match, both in
        // the same poll.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return select.findViewById(R.id.buttonAccept).isEnabled()
                    && ((TextView) select.findViewById(R.id.textViewAddress)).getText().toString().equals(address);
        });
    }
}
