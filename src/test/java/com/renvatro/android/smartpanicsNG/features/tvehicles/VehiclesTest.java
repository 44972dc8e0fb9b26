/*
 * Drives the vehicles tab of the home screen through its views and checks what the map, the filter
 * bar count and the vehicle detail screen show. vehiclesTab opens the tab and keeps the filter bar
 * in a field, so each test calls it before reading that bar. The tests move between screens with
 * the inherited open and back helpers, read map pins through markers, and use settle with a
 * condition on the views before asserting on data that loads later. clickRow lets a test tap a row
 * of the filter lists, which are RecyclerViews.
 */
package com.renvatro.android.smartpanicsNG.features.tvehicles;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.Evento;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;
import com.renvatro.android.smartpanicsNG.features.home.activities.FragmentHolderActivity;
import com.renvatro.android.smartpanicsNG.features.home.fragments.HomeTabSteps;
import com.renvatro.android.smartpanicsNG.features.taccount.events.FiltroEventosCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.tvehicles.detail.VehicleDetailActivity;
import com.renvatro.android.smartpanicsNG.features.view.FilterOption;
import com.renvatro.android.smartpanicsNG.features.view.FilterOptionDate;

import org.junit.Test;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class VehiclesTest extends HomeTabSteps {

    /**
     * Filter bar text set by vehiclesTab; it reads shown/total vehicles, so "1/2" means one of the
     * two counted vehicles is on the map.
     */
    private TextView bar;

    private void vehiclesTab() {
        home = homeTab(FragmentHolderActivity.MOVILES_FRAGMENT);
        bar = home.findViewById(R.id.fra_mov_txt_bar_filter);
        // The tab only counts as ready once both vehicles are counted, so the assertions below
        // never run against a half-loaded list.
        settle(() -> bar.getText().toString().equals("2/2"));
    }

    /**
     * Clicks one row by adapter position; row must fall inside the laid-out area or its holder
     * stays null.
     */
    private static void clickRow(RecyclerView list, int row) {
        // A RecyclerView creates no view holders until it is measured and laid out; without these
        // two calls findViewHolderForAdapterPosition returns null and the click throws a
        // NullPointerException.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    @Test
    public void vehiclesMapShowsTheChosenVehiclesInTheChosenStates() {
        vehiclesTab();
        MapView map = home.findViewById(R.id.fra_mov_mapview);
        // the pet (tip_nTipo 3) is left out
        assertEquals(2, markers(map).size());

        // Tapping the bar opens the device filter; tapping row 0 there and accepting drops one
        // vehicle from the map.
        bar.performClick();
        FiltroMovilesCuentaActivity devices = open(home, FiltroMovilesCuentaActivity.class);
        clickRow(devices.findViewById(R.id.listMoviles), 0);
        devices.findViewById(R.id.buttonAccept).performClick();
        back(devices);
        assertEquals("1/2", bar.getText().toString());
        // a refresh keeps the vehicle hidden
        home.findViewById(R.id.fra_mov_btn_refresh).performClick();
        settle(() -> home.findViewById(R.id.view_loading).getVisibility() == View.GONE);
        assertEquals("1/2", bar.getText().toString());
        List<Marker> shown = markers(map);
        assertEquals(1, shown.size());
        // The pin left is AC456EF, so row 0 of the device list was the other vehicle.
        assertEquals("AC456EF", ((Movil) shown.get(0).getRelatedObject()).getPatente());

        // the seeded fixes are old: leaving "old" out hides every vehicle
        home.findViewById(R.id.fra_mov_lay_filter).performClick();
        FiltroEstadoMovilesCuentaActivity states = open(home, FiltroEstadoMovilesCuentaActivity.class);
        // State rows are laid out in the order of the Movil state constants, so Movil.OLD doubles
        // as the row position.
        clickRow(states.findViewById(R.id.listMoviles), Movil.OLD);
        states.findViewById(R.id.buttonAccept).performClick();
        back(states);
        assertEquals("0/2", bar.getText().toString());
        assertEquals(0, markers(map).size());
        // The legend icons follow the chosen states: the old icon hides once "old" is left out,
        // while "moving" is still chosen.
        assertEquals(View.GONE, home.findViewById(R.id.fra_mov_icon_old).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.fra_mov_icon_moving).getVisibility());
    }

    @Test
    public void aStoppedVehicleWithAFreshAlarmIsShownInAlarm() throws IOException {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        long now = System.currentTimeMillis();
        // centre edits the seeded data before the tab loads it, so it has to run before
        // vehiclesTab.
        centre(root -> {
            JsonObject fix = root.getAsJsonArray("vehiclePositions").get(0).getAsJsonObject();
            fix.addProperty("gps_isofechahora", iso.format(new Date(now)) + ".000");
            fix.addProperty("gps_isorawfechahora", iso.format(new Date(now)));
            root.getAsJsonArray("vehicles").get(0).getAsJsonObject()
                    .addProperty("sta_dfechaultimaalerta", iso.format(new Date(now - 60000)));
        });
        vehiclesTab();
        home.findViewById(R.id.fra_mov_lay_filter).performClick();
        FiltroEstadoMovilesCuentaActivity states = open(home, FiltroEstadoMovilesCuentaActivity.class);
        // Each tap leaves out one state, as the first test's tap on "old" did; with moving,
        // stopped and old all left out, only the alarm state remains, and only AB123CD shows.
        for (int state : new int[]{Movil.MOVING, Movil.STOPPED, Movil.OLD}) {
            clickRow(states.findViewById(R.id.listMoviles), state);
        }
        states.findViewById(R.id.buttonAccept).performClick();
        back(states);
        List<Marker> shown = markers(home.findViewById(R.id.fra_mov_mapview));
        assertEquals(1, shown.size());
        assertEquals("AB123CD", ((Movil) shown.get(0).getRelatedObject()).getPatente());
    }

    @Test
    public void vehicleDetailStepsThroughItsRouteAndListsItsEvents() {
        vehiclesTab();
        // The first pin is the AB123CD truck, as the detail title below confirms.
        Marker truck = markers(home.findViewById(R.id.fra_mov_mapview)).get(0);
        truck.showInfoWindow();
        truck.getInfoWindow().getView().findViewById(R.id.bubble_layout).performClick();
        VehicleDetailActivity detail = open(home, VehicleDetailActivity.class);
        assertEquals("Camioneta AB123CD - AB123CD", ((TextView) detail.findViewById(R.id.text_title)).getText().toString());

        // route of the 1st of June 2025
        detail.findViewById(R.id.button_dateFrom).performClick();
        // With 1 June 2025 chosen, that day's route has four points and the indicator starts on
        // the last one.
        pick(2025, 6, 1, 0);
        TextView position = detail.findViewById(R.id.positionIndicatorText);
        settle(() -> position.getText().toString().startsWith("4/4"));
        // Indicator layout: point/total, date and time, address, speed.
        assertEquals("4/4\n01/06/2025 10:35\nAv. Córdoba 1200\n30Km/h", position.getText().toString());
        // Previous steps back one point to 10:20; next returns to 4/4, so stepping is symmetric.
        detail.findViewById(R.id.buttonPrevio).performClick();
        assertTrue(position.getText().toString().startsWith("3/4\n01/06/2025 10:20"));
        detail.findViewById(R.id.buttonSiguiente).performClick();
        assertTrue(position.getText().toString().startsWith("4/4"));

        // events of the same day, chosen with the filter
        ((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(1);
        settle(() -> detail.findViewById(R.id.labelNoEvents).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.fra_mov_lay_bar_filter).performClick();
        FiltroEventosCuentaActivity filter = open(detail, FiltroEventosCuentaActivity.class);
        ((View) find(filter.findViewById(R.id.layout_type), FilterOption.class)).performClick();
        FilterOptionDate between = find(filter.findViewById(R.id.layout_date), FilterOptionDate.class);
        between.performClick();
        between.findViewById(R.id.date_from).performClick();
        pick(2025, 6, 1, 0);
        between.findViewById(R.id.date_to).performClick();
        // A range from 1 June to 2 June covers the whole route day.
        pick(2025, 6, 2, 0);
        filter.findViewById(R.id.button_filter).performClick();
        back(filter);
        ListView events = detail.findViewById(R.id.listEventos);
        // Two items means one day header plus one event.
        settle(() -> events.getAdapter() != null && events.getAdapter().getCount() == 2);
        assertTrue(((Evento) events.getAdapter().getItem(0)).isHeader());
        assertEquals("Exceso de velocidad", ((Evento) events.getAdapter().getItem(1)).getDescripcion());

        ((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(2);
        // Page 2 is built when it is shown, so textMarca is null until then.
        settle(() -> detail.findViewById(R.id.textMarca) != null);
        assertEquals(detail.getString(R.string.brand) + ": Ford", ((TextView) detail.findViewById(R.id.textMarca)).getText().toString());
    }
}
