/*
 * Checks the inbox against the server's messages table. Once the count loads, the drawer label
 * shows the number of unread messages, and opening the inbox and tapping a message shows its
 * detail and sets its Status to "1" on the server. A notification tap, with the INBOX_MESSAGE
 * action and a message id, passes through splash and home and opens that message directly.
 */
package com.renvatro.android.smartpanicsNG.features.inbox;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.connection.FirstRun;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.settings.HomeDrawer;
import com.renvatro.android.smartpanicsNG.testsupport.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class InboxTest extends AppTest {

    /**
     * Finds the message with this Id among the server's rows and gives its Status; get() throws if
     * no row has that Id.
     */
    private String status(String id) {
        return server.rows("messages").stream().filter(m -> m.get("Id").getAsString().equals(id))
                .findFirst().get().get("Status").getAsString();
    }

    @Test
    public void drawerCountsTheUnreadAndOpeningAMessageMarksItReadOnTheServer() {
        loggedIn();
        HomeActivity home = HomeDrawer.home(null, true);
        // The unread count loads asynchronously; the label ends in " (1)" once exactly one message
        // counts as unread.
        waitUntil(() -> HomeDrawer.text(home, R.string.my_messages).endsWith(" (1)"));

        InboxActivity inbox = HomeDrawer.open(home, R.string.my_messages, InboxActivity.class);
        ListView list = inbox.findViewById(R.id.list);
        waitUntil(() -> list.getCount() == 2);
        list.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.layout_detail).getVisibility());
        assertEquals("Bienvenida", ((TextView) inbox.findViewById(R.id.labelSubject)).getText().toString());
        // Marking a message read is a server call made after the tap, so the test polls; message 2
        // must also read "1".
        waitUntil(() -> status("1").equals("1"));
        assertEquals("1", status("2"));
    }

    @Test
    public void tappedMessageNotificationOpensThatMessage() {
        loggedIn();
        // A notification tap arrives as the launcher intent carrying these extras.
        Intent push = FirstRun.launcher().putExtra("action", "INBOX_MESSAGE").putExtra("message_id", "1");
        HomeActivity home = HomeDrawer.home(HomeDrawer.splash(push), false);
        // Home starts InboxActivity from those extras; the test builds it from home's next started
        // intent.
        InboxActivity inbox = HomeDrawer.start(shadowOf(home).getNextStartedActivity(), InboxActivity.class);
        TextView body = inbox.findViewById(R.id.labelBody);
        waitUntil(() -> body.getText().toString().startsWith("Bienvenida al servicio"));
        waitUntil(() -> status("1").equals("1"));
    }
}
