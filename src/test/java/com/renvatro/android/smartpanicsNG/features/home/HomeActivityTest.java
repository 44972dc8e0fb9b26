/*
 * Drives the home screen through HomeTest's launcher → splash → home steps and checks what the
 * first resume leaves behind: the pager tabs, the drawer order with its polls badge, the loaded
 * modules, mail parameters and geofences, and the hidden terms panel. The second test lowers the
 * stored accepted licence version so home asks again, then accepts on one launch and declines on a
 * fresh one. The third test points the app at a name and phone the server has no account for, so
 * home's login is refused. All three log in through loggedInHere before launching, and they read
 * process-wide state from RenvaTroApplication and the shared-preference repositories.
 */
package com.renvatro.android.smartpanicsNG.features.home;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.MainMenuOption;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.modulespref.ModulesSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref.ParametersSharedPreferenceRepository;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends HomeTest {

    @Test
    public void homeBuildsTabsAndDrawerFromTheLoginConfigAndLoadsModulesMailGeofencesAndPolls() {
        HomeActivity home = home();

        List<String> tabs = new ArrayList<>();
        // Titles are read from the adapter, so the list follows the adapter's page order; t()
        // upper-cases the expected resources to match.
        for (int i = 0; i < home.pagerAdapter.getCount(); i++) tabs.add(home.pagerAdapter.getPageTitle(i).toString());
        assertEquals(Arrays.asList(t(home, R.string.my_alarms), t(home, R.string.accounts), t(home, R.string.my_vehicles),
                t(home, R.string.groups), t(home, R.string.videos_android)), tabs);
        List<Integer> drawer = new ArrayList<>();
        String pollsBadge = null;
        // Collects option ids in drawer order and keeps the badge text of the polls entry; if no
        // ENCUESTAS option exists, pollsBadge stays null and the badge assert fails.
        for (MainMenuOption option : home.list) {
            drawer.add(option.getId());
            if (option.getId() == MainMenuOption.ENCUESTAS) pollsBadge = option.getTextbadge();
        }
        assertEquals(Arrays.asList(0, 1, 6, 4, 2, 11, 7, 9, 10, 12, 5, 3), drawer);
        assertEquals("1", pollsBadge);

        // the first resume logged in again and checked the licence
        assertTrue(RenvaTroApplication.getAppContext().getLasttimeTermsChecked() > 0);
        // These values come from what the first resume loaded from the server before launch()
        // returned.
        assertTrue(RenvaTroApplication.getAppGlobalData().isModulesLoaded());
        assertEquals(1, ModulesSharedPreferenceRepository.getAwccEnabled());
        assertEquals("monitoreo@example.com", ParametersSharedPreferenceRepository.getMailSenderName());
        assertEquals("Casa", RenvaTroApplication.getAppContext().getGeocercas().get(0).getNombre());
        // Hidden here because the stored accepted version is current, unlike the next test, which
        // stores "0" first.
        assertEquals(View.GONE, home.findViewById(R.id.rlTerms).getVisibility());
    }

    @Test
    public void aChangedLicenceIsAskedAgainAcceptingStoresItsVersionAndDecliningResetsTheApp() {
        loggedInHere();
        // "0" is older than the version the app offers (accepting below stores "1"), so launch
        // shows the terms panel.
        FirstConfigSharedPreferenceRepository.setLicenseVersionAccepted("0");
        HomeActivity home = launch();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlTerms).getVisibility());
        assertTrue(((TextView) home.findViewById(R.id.tvLicense)).getText().toString().startsWith("Términos y condiciones"));
        // Accepting stores the offered version and closes the panel.
        home.findViewById(R.id.btnOk).performClick();
        assertEquals("1", FirstConfigSharedPreferenceRepository.getLicenseVersionAccepted());
        assertEquals(View.GONE, home.findViewById(R.id.rlTerms).getVisibility());

        // Resets again and relaunches, so the decline path runs on a new HomeActivity.
        FirstConfigSharedPreferenceRepository.setLicenseVersionAccepted("0");
        home = launch();
        // Cancel does not reset at once: it shows the llAlertLicense confirmation, and btnYes
        // confirms the decline.
        home.findViewById(R.id.btn_cancel).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.llAlertLicense).getVisibility());
        home.findViewById(R.id.btnYes).performClick();
        // Declining files one event for the device; event() waits for the first one and destroys
        // services that stopped themselves.
        assertEquals("CLNA", field(event(LAURA_IMEI, 1), "rxt_cEvento"));
        HomeActivity declined = home;
        // The activity finishes asynchronously, so the test polls isFinishing before checking that
        // the server ip is cleared and first configuration is no longer marked finished.
        waitUntil(declined::isFinishing);
        assertNull(RenvaTroApplication.getAppServerData().getIp());
        assertFalse(FirstConfigSharedPreferenceRepository.isFirstConfigAppFinished());
    }

    @Test
    public void aPhoneTheServerNoLongerKnowsIsLoggedOutAtHome() {
        loggedInHere();
        // Same server address and port, but with a name and phone that match no account.
        RenvaTroApplication.getAppContext().setIpPort(serverIp(), String.valueOf(server.port()), "Nadie", "1100000000");
        // start() instead of launch(): launch() waits for the polls load, and this path is checked
        // on the login response instead.
        HomeActivity home = start();
        // The login response becoming null marks the logout; the latest dialog is then the notice
        // that was shown.
        waitUntil(() -> RenvaTroApplication.getmAppLoginResponse() == null);
        AlertDialog nak = (AlertDialog) ShadowDialog.getLatestDialog();
        nak.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted on the main looper, so the finish can be observed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    /**
     * The expected tab title: the string resource upper-cased with the default locale.
     */
    private static String t(HomeActivity home, int id) {
        return home.getString(id).toUpperCase();
    }
}
