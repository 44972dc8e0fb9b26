/*
 * Opens the extra-alerts tab from the home drawer for a seeded account and checks its configured
 * alerts. Only the first two option slots are filled: the first opens the compose screen with its
 * alert code, and sending files that code as the event; the second opens a web page whose URL
 * keeps its placeholders. The second test starts the camera from compose, cancels it, and checks
 * that the alert is still sent. Both set a GPS fix before opening the tab.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments.alerts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.MainMenuOption;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeTest;
import com.renvatro.android.smartpanicsNG.features.talerts.AlertaComposeActivity;
import com.renvatro.android.smartpanicsNG.features.talerts.ShowWebViewActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AlertsFragmentTest extends HomeTest {

    @Test
    public void theExtraAlertsTabShowsTheConfiguredAlertsThatSendTheirCodeOrOpenTheirPage() {
        HomeActivity home = home(CARLA_IMEI, CARLA, CARLA_PHONE);
        fix(-34.6040, -58.3960);
        drawer(home, MainMenuOption.MIS_ALERTAS_INDEX);
        // Lets the tab lay out its options after the drawer tap.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup first = home.findViewById(R.id.option1);
        // In each option, child 1 is the label and child 0 is the view that takes the tap.
        assertEquals("Vecino sospechoso", ((TextView) first.getChildAt(1)).getText().toString());
        assertEquals("Guía de seguridad", ((TextView) ((ViewGroup) home.findViewById(R.id.option2)).getChildAt(1)).getText().toString());
        // Spot-checks some unconfigured slots, which stay GONE.
        for (int id : new int[]{R.id.option3, R.id.option8, R.id.option12}) {
            assertEquals(View.GONE, home.findViewById(id).getVisibility());
        }

        first.getChildAt(0).performClick();
        Intent compose = next(home);
        // The code reaches the compose screen as an extra, and the server shows the same code as
        // the event code.
        assertEquals("SPVS", compose.getStringExtra(AlertaComposeActivity.EXTRA_ALERT_CODE));
        open(AlertaComposeActivity.class, compose).findViewById(R.id.buttonSend).performClick();
        assertEquals("SPVS", field(event(CARLA_IMEI, 1), "rxt_cEvento"));

        ((ViewGroup) home.findViewById(R.id.option2)).getChildAt(0).performClick();
        // Only the intent is checked; the page itself is not opened.
        Intent page = next(home);
        assertEquals(ShowWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The URL is passed with its placeholders unfilled.
        assertEquals("https://portal.example/guia?usuario={username}&lat={latitud}&lon={longitud}", page.getStringExtra("EXTRA_URL"));
    }

    @Test
    public void anAlertWhosePhotoWasCancelledIsSentWithoutIt() {
        HomeActivity home = home(CARLA_IMEI, CARLA, CARLA_PHONE);
        fix(-34.6040, -58.3960);
        drawer(home, MainMenuOption.MIS_ALERTAS_INDEX);
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) home.findViewById(R.id.option1)).getChildAt(0).performClick();
        AlertaComposeActivity compose = open(AlertaComposeActivity.class, next(home));
        // Registers a camera app in Robolectric's package manager so that an ACTION_IMAGE_CAPTURE
        // intent resolves to an activity.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.example";
        camera.activityInfo.name = "Camera";
        shadowOf(compose.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        compose.findViewById(R.id.buttonCamera).performClick();
        // Hands compose a cancelled result with no data for the intent it started, as when the
        // user backs out of the camera.
        shadowOf(compose).receiveResult(next(compose), Activity.RESULT_CANCELED, null);
        compose.findViewById(R.id.buttonSend).performClick();
        // The cancelled photo does not block the send, and the event carries the alert's code.
        assertEquals("SPVS", field(event(CARLA_IMEI, 1), "rxt_cEvento"));
    }
}
