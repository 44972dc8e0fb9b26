/*
 * Checks the home tracking bar for a seeded phone whose account shows tracking. The bar starts
 * visible with the medium-frequency label. A long press opens its options, where hide mode is
 * stored in the tracking preferences, switches the icon and the button text, and closes the
 * options. A second long press and the update-position button make the app ask Android to start
 * SendMyLocationService.
 */
package com.renvatro.android.smartpanicsNG.features.home;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.service.impl.SendMyLocationService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceRepository;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrackingBarTest extends HomeTest {

    @Test
    public void theTrackingBarTogglesHideModeAndForcesAPositionUpdate() {
        // home(imei, name, phone) logs in with the app's own login call, so the tracking settings
        // come from this account.
        HomeActivity home = home(CARLA_IMEI, CARLA, CARLA_PHONE);
        View bar = home.findViewById(R.id.layout_tracking);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(home.getString(R.string.medium_frequency), ((TextView) home.findViewById(R.id.labelTrackingDistance)).getText().toString());

        bar.performLongClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layoutTrackingOptions).getVisibility());
        home.findViewById(R.id.btnHideMode).performClick();
        assertTrue(TrackingSharedPreferenceRepository.getTrackingHideMode());
        // getCreatedFromResId is Robolectric's record of the resource a drawable was built from,
        // so the test can tell which icon is set.
        assertEquals(R.drawable.icon_tracking_off, shadowOf(((ImageView) home.findViewById(R.id.ivTracking)).getDrawable()).getCreatedFromResId());
        assertEquals(home.getString(R.string.deactivate_hide_mode_ios), ((Button) home.findViewById(R.id.btnHideMode)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.layoutTrackingOptions).getVisibility());

        // The options closed after hide mode was chosen, so the bar needs a second long press to
        // reopen them.
        bar.performLongClick();
        home.findViewById(R.id.btnUpdatePos).performClick();
        boolean sent = false;
        // Drains every queued service start, because other services may have been queued earlier;
        // sent becomes true if any of them is SendMyLocationService.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            sent |= started.getComponent().getClassName().equals(SendMyLocationService.class.getName());
        }
        assertTrue(sent);
    }
}
