/*
 * Checks the location map's filter screen for a group member. Choosing the last option, a date
 * range, with only its start set is refused with a toast and the screen stays open. Once the end
 * is set too, the filter is handed back to the map. The map's caption then shows the range with
 * the end stretched to 23:59 of the chosen day, and the map keeps only the positions inside it.
 */
package com.renvatro.android.smartpanicsNG.features.tgroup.location;

import android.view.ViewGroup;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.home.fragments.HomeTabSteps;
import com.renvatro.android.smartpanicsNG.features.tgroup.GroupMemberActivity;
import com.renvatro.android.smartpanicsNG.features.view.FilterOptionDate;

import org.junit.Test;
import org.osmdroid.views.MapView;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class FiltroUbicacionTest extends HomeTabSteps {

    @Test
    public void betweenDatesNeedsBothEndsAndRunsToTheEndOfTheLastDay() {
        groupList();
        GroupMemberActivity tomas = member("Tomás Gómez");
        UbicacionFragment map = page(tomas, 0, UbicacionFragment.class);
        map.getView().findViewById(R.id.fra_mov_lay_bar_filter).performClick();
        FiltroUbicacionActivity filter = open(tomas, FiltroUbicacionActivity.class);
        ViewGroup options = filter.findViewById(R.id.layout_type);
        // The between-dates option is found as the last child of layout_type, so an option added
        // after it would change what this lookup returns.
        FilterOptionDate between = (FilterOptionDate) options.getChildAt(options.getChildCount() - 1);
        between.performClick();
        between.findViewById(R.id.date_from).performClick();
        // Only the start is set here, so pressing filter must show range_invalid_android and leave
        // the screen open.
        pick(2025, 6, 2, 16, 30);
        filter.findViewById(R.id.button_filter).performClick();
        assertEquals(filter.getString(R.string.range_invalid_android), ShadowToast.getTextOfLatestToast());
        assertFalse(filter.isFinishing());

        between.findViewById(R.id.date_to).performClick();
        // The end is picked as 16:00, earlier than the start's 16:30, yet the caption ends at
        // 23:59 of that day, so only the end's day counts.
        pick(2025, 6, 2, 16);
        filter.findViewById(R.id.button_filter).performClick();
        back(filter);
        assertEquals(between.getTitle() + ", 02-06-2025 16:30 - 02-06-2025 23:59",
                ((TextView) map.getView().findViewById(R.id.frag_ubi_txt_filter)).getText().toString());
        // the positions of 16:30 and 17:00, not the one of 16:00
        MapView mapView = map.getView().findViewById(R.id.fra_mov_mapview);
        // The markers appear only after the map reloads, so the count is polled until it settles
        // at two.
        settle(() -> markers(mapView).size() == 2);
    }
}
