/*
 * Drives the connection screen reached from Settings on an app that is already logged in. The
 * first test runs the connection test and waits for its success toast, then saves. It then opens
 * the QR share screen, decodes the drawn bitmap with ZXing and parses the text with LoginParams to
 * check the IP, port and phone. The second test disables a record on the local server through its
 * REST API first. It then checks that the test shows the no-account dialog, clears the stored IP,
 * and that confirming the dialog finishes both this screen and the Settings screen kept in a
 * field.
 */
package com.renvatro.android.smartpanicsNG.features.connection;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.LoginParams;
import com.renvatro.android.smartpanicsNG.features.connection.qr.QREncoderActivity;
import com.renvatro.android.smartpanicsNG.features.settings.SettingsActivity;
import com.renvatro.android.smartpanicsNG.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static com.renvatro.android.smartpanicsNG.features.connection.FirstRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServerActivityTest extends AppTest {

    /** Job 10: from Settings the connection is tested and saved, and shared as a QR the app reads back. */
    @Test
    public void testSaveAndShareConnection() throws Exception {
        ServerActivity screen = fromSettings();
        click(screen, R.id.buttonTest);
        String ok = screen.getString(R.string.login_ok);
        // The login_ok toast only appears after the network answer has been posted back, so
        // waitFor idles until it shows.
        waitFor(() -> ok.equals(ShadowToast.getTextOfLatestToast()));
        click(screen, R.id.buttonSave);
        assertEquals(screen.getString(R.string.data_saved_ok), ShadowToast.getTextOfLatestToast());

        click(screen, R.id.buttonShareQR);
        QREncoderActivity encoder = next(screen, QREncoderActivity.class);
        Bitmap qr = ((BitmapDrawable) ((ImageView) encoder.findViewById(R.id.image_view)).getDrawable()).getBitmap();
        // getPixels fills this array with ARGB ints row by row, with the bitmap width as the
        // stride, which is the layout RGBLuminanceSource expects.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The pixels are turned into luminance, then into black and white by HybridBinarizer, and
        // QRCodeReader reads the text back.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        LoginParams read = LoginParams.parseCode(text);
        // Once parsed from the QR, the IP has no scheme and the port is a string, unlike the
        // stored server data.
        assertEquals("127.0.0.1", read.getIp());
        assertEquals(String.valueOf(server.port()), read.getPort());
        assertEquals(PHONE, read.getPhone());
    }

    /** Job 11: a phone the centre has disabled answers no account: data cleared, every screen closed. */
    @Test
    public void noAccountClearsDataAndClosesScreens() throws Exception {
        ServerActivity screen = fromSettings();
        // Marks record 501 as disabled on the local server before the connection test is run
        // against it.
        HttpURLConnection put = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/rest/smartpanic/501").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write("{\"Enabled\":\"0\"}".getBytes(StandardCharsets.UTF_8));
        }
        // The server must accept the change first, or the later test would not be refused.
        assertEquals(200, put.getResponseCode());

        click(screen, R.id.buttonTest);
        String nak = screen.getString(R.string.nak_message);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && nak.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The IP is already null while the dialog is still showing, so the data is cleared before
        // the user confirms.
        assertNull(RenvaTroApplication.getAppServerData().getIp());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
        // Confirming closes not only this screen but also the Settings activity it was opened
        // from.
        assertTrue(settings.isFinishing());
    }

    /**
     * Kept from fromSettings so the no-account test can check that Settings finished too.
     */
    private SettingsActivity settings;

    /**
     * Starts Settings directly with an explicit intent after loggedIn(), then opens the connection
     * row and builds the screen it starts.
     */
    private ServerActivity fromSettings() {
        loggedIn();
        settings = start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        click(settings, R.id.viewConexion);
        return next(settings, ServerActivity.class);
    }
}
