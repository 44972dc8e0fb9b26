/*
 * Checks the polls entry of the home drawer. With the device id fixed, home is reached through the
 * splash screen and its drawer badge must read 1. Opening polls must then list one row. Tapping
 * that row starts the web view on the test server's poll page, with the poll id and the device id
 * in its query.
 */
package com.renvatro.android.smartpanicsNG.features.polls;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.connection.FirstRun;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.settings.HomeDrawer;
import com.renvatro.android.smartpanicsNG.features.talerts.ShowWebViewActivity;
import com.renvatro.android.smartpanicsNG.testsupport.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PollsTest extends AppTest {

    @Test
    public void drawerCountsPendingPollsAndOneOpensInTheWebView() {
        // The device id is stored before launch, so the poll lookup and the page URL both carry
        // it.
        HomeDrawer.useSeededDevice();
        loggedIn();
        // The intent the splash screen started is used as home's intent, and home is resumed so
        // its tabs load.
        HomeActivity home = HomeDrawer.home(HomeDrawer.splash(FirstRun.launcher()), true);
        // badge returns an empty string while the counter is hidden, so waiting for "1" also waits
        // for the pending count to load.
        waitUntil(() -> HomeDrawer.badge(home, R.string.encuestas).equals("1"));

        PollsActivity polls = HomeDrawer.open(home, R.string.encuestas, PollsActivity.class);
        RecyclerView list = polls.findViewById(R.id.listPolls);
        // The list must hold exactly one row before it is tapped.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        Intent page = shadowOf(polls).getNextStartedActivity();
        assertEquals(ShowWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("act_polls", page.getStringExtra("from_activity"));
        // Only the URL's prefix is checked: server address and port, the poll page, then the poll
        // id and the device id. The query goes on past the final ampersand. The full URL is the
        // failure message.
        assertTrue(page.getStringExtra("EXTRA_URL"), page.getStringExtra("EXTRA_URL").startsWith(
                serverIp() + ":" + server.port() + "/handler/EncuestaHTML?Id=31&imei=357715081358766&"));
    }
}
