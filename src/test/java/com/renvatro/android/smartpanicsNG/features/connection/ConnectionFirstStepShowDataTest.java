/*
 * Follows the QR route of the first connection step to a local test server whose port every QR
 * carries. Each test moves between screens with click, scan and next. The QR path varies between
 * an identity with account and group, another group, an empty path, and an identity only.
 */
package com.renvatro.android.smartpanicsNG.features.connection;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep.ConnectionFirstStepActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.TermsActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref.LoginSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.testsupport.AppTest;

import org.junit.Test;

import static com.renvatro.android.smartpanicsNG.features.connection.FirstRun.*;
import static org.junit.Assert.assertEquals;

public class ConnectionFirstStepShowDataTest extends AppTest {

    /** Job 4: a QR with identity and account/group logs in from the screen that shows it. */
    @Test
    public void scannedQrLogsIn() {
        ConnectionFirstStepActivity first = toFirstStep();
        click(first, R.id.rb_qr);
        scan(first, R.id.buttonReadQR, qr(server.port(), "/" + NAME + "/" + PHONE + "/1001/10"));
        ConnectionFirstStepShowDataActivity show = next(first, ConnectionFirstStepShowDataActivity.class);
        assertEquals("http://127.0.0.1", ((android.widget.TextView) show.findViewById(R.id.textIp)).getText().toString());
        click(show, R.id.buttonTest);
        next(show, TermsActivity.class);
        assertEquals("http://127.0.0.1", LoginSharedPreferenceRepository.getIp());
        assertEquals(NAME, RenvaTroApplication.getAppServerData().getName());
    }

    /**
     * A QR of another group is told there is no account; one with only the server tests it and
     * asks for the identity, whose screen reads a QR with identity and no account/group.
     */
    @Test
    public void noAccountServerOnlyAndIdentityOnlyQrs() {
        ConnectionFirstStepActivity first = toFirstStep();
        click(first, R.id.rb_qr);
        // This QR differs from the one that logs in only in its last path segment, 20 instead of
        // 10, and testing it shows the no-account message.
        scan(first, R.id.buttonReadQR, qr(server.port(), "/" + NAME + "/" + PHONE + "/1001/20"));
        ConnectionFirstStepShowDataActivity show = next(first, ConnectionFirstStepShowDataActivity.class);
        click(show, R.id.buttonTest);
        waitShown(show, R.id.txNoAccount);
        click(show, R.id.buttonCancel);

        first = next(show, ConnectionFirstStepActivity.class);
        click(first, R.id.rb_qr);
        // An empty path carries only the server; testing it stores the address and port and moves
        // to the second step for the identity.
        scan(first, R.id.buttonReadQR, qr(server.port(), ""));
        show = next(first, ConnectionFirstStepShowDataActivity.class);
        click(show, R.id.buttonTest);
        ConnectionSecondStepActivity second = next(show, ConnectionSecondStepActivity.class);
        assertEquals("http://127.0.0.1", RenvaTroApplication.getAppServerData().getIp());
        assertEquals(server.port(), RenvaTroApplication.getAppServerData().getPort());

        // The identity QR has no account or group segments and still reaches the terms screen.
        scan(second, R.id.buttonReadQR, qr(server.port(), "/" + NAME + "/" + PHONE));
        show = next(second, ConnectionFirstStepShowDataActivity.class);
        click(show, R.id.buttonTest);
        next(show, TermsActivity.class);
    }
}
