/*
 * Checks the download of the centre's images. The centre config gets an extra button named Vecinos
 * and the phone config sets btnExtras to 1, and after login that button's picture must appear
 * under PATH_EXTRA_BUTTONS. downloadAppImages is then run to its callback, after which both
 * background files and a logo bitmap must exist and four notification channels must be registered.
 * Native graphics mode lets real bitmaps be decoded.
 */
package com.renvatro.android.smartpanicsNG.utils;

import android.app.NotificationManager;
import android.content.Context;

import com.renvatro.android.smartpanicsNG.service.impl.BackgroundTest;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageDownloadAsyncTaskTest extends BackgroundTest {

    @Test
    public void theDealersPicturesAndTheExtraButtonsAreDownloadedAndTheChannelsExist() throws Exception {
        centre(root -> {
            root.getAsJsonObject("config").addProperty("btn-nombre-1", "Vecinos");
            phoneConfig(root, "btnExtras", 1);
        });
        loggedIn();
        waitUntil(() -> new File(AppParams.PATH_EXTRA_BUTTONS, "Vecinos.png").exists());

        // A one-element array, since the lambda can't assign a local; the callback sets it and
        // waitUntil waits on it.
        boolean[] done = {false};
        app.downloadAppImages(() -> done[0] = true);
        waitUntil(() -> done[0]);
        assertTrue(new File(AppParams.PATH_IMAGE_BACKGROUND).exists() && new File(AppParams.PATH_IMAGE_BACKGROUND_OLD).exists());
        assertNotNull(app.getLogoImageBitmap());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(4, notifications.getNotificationChannels().size());
    }
}
