package com.renvatro.android.smartpanicsNG.features.talerts;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShowWebViewActivityTest extends HomeTest {

    @Test
    public void thePageGetsThePhonesDataAndPositionInItsPlaceholders() {
        HomeActivity home = home(CARLA_IMEI, CARLA, CARLA_PHONE);
        press(home, 1);
        WebView web = open(ShowWebViewActivity.class, next(home)).findViewById(R.id.fra_alerts_webview);
        // The loaded URL goes on past _dc=, so only the part up to it is compared. The imei value
        // comes from the phone the home was built for.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://portal.example/ayuda?imei=" + CARLA_IMEI + "&tel=31&_dc="));

        // A page opened directly with EXTRA_URL shows that {username}, {latitud} and {longitud}
        // are the placeholders that get replaced.
        Intent link = new Intent(app, ShowWebViewActivity.class)
                .putExtra("EXTRA_URL", "https://portal.example/guia?usuario={username}&lat={latitud}&lon={longitud}");
        WebView guide = open(ShowWebViewActivity.class, link).findViewById(R.id.fra_alerts_webview);
        // The position arrives only after the activity is open, and the last loaded URL then
        // carries it, so the URL checked is the one loaded once the position is known.
        fix(-34.604, -58.396);
        assertTrue(shadowOf(guide).getLastLoadedUrl().startsWith("https://portal.example/guia?usuario=" + CARLA + "&lat=-34.604&lon=-58.396&_dc="));
    }

    @Test
    public void callWhatsAppShareAndSkypeLinksLeaveThePageForTheirApps() {
        HomeActivity home = home(CARLA_IMEI, CARLA, CARLA_PHONE);
        press(home, 1);
        ShowWebViewActivity page = open(ShowWebViewActivity.class, next(home));
        WebView web = page.findViewById(R.id.fra_alerts_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A true return means the WebView does not load the link; next(page) then takes the
        // activity the page started instead.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:1143210000"));
        Intent dial = next(page);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1143210000", dial.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "tel://1143210000"));
        assertEquals("tel:1143210000", next(page).getDataString());

        assertTrue(client.shouldOverrideUrlLoading(web, "https://wa.me/5491155550101"));
        assertEquals("https://wa.me/5491155550101", next(page).getDataString());

        assertTrue(client.shouldOverrideUrlLoading(web, "share://Mi ubicación"));
        Intent share = next(page).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Mi ubicación", share.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(client.shouldOverrideUrlLoading(web, "skype://monitoreo"));
        assertEquals("skype:monitoreo", next(page).getDataString());

        // Other web pages return false, so they stay inside the WebView.
        assertEquals(false, client.shouldOverrideUrlLoading(web, "https://portal.example/otra"));
    }
}
