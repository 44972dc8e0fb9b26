package com.renvatro.android.smartpanicsNG.features.alarmiamhere;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.MainMenuOption;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.iamheredetail.IamHereDetailActivity;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.AudioActivity;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.ImageViewActivity;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.MultimediaListActivity;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.VideoPlayerActivity;
import com.renvatro.android.smartpanicsNG.features.common.gallery.GalleryActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeTest;
import com.renvatro.android.smartpanicsNG.features.talerts.AlertaComposeActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IamHereTest extends HomeTest {

    @Test
    public void iAmHereFromHomeSendsItsAlertWithTheMessageAndAPhoto() throws Exception {
        HomeActivity home = home();
        AlertaComposeActivity compose = send(home, "Llegué a la oficina");

        JsonObject here = event(LAURA_IMEI, 1);
        assertEquals("SPEA", field(here, "rxt_cEvento"));
        // The text reaches the event with a [SmartPanics] prefix.
        assertEquals("[SmartPanics] Llegué a la oficina", field(here, "rec_cObservaciones"));
        // This alert sends the latitude as given. The SOS event in MapAlarmsActivityTest pads it
        // to seven decimals.
        assertEquals("-34.6037", field(here, "gps_rLatitud"));
        // Uploaded files are named with the phone's IMEI and an underscore first.
        assertTrue(field(server.rows("uploads").get(0), "name").startsWith(LAURA_IMEI + "_"));
        // The compose screen finishes once the alert has gone out.
        assertTrue(compose.isFinishing());
    }

    @Test
    public void theSentIAmHereShowsItsMessageAndItsPhotoInItsDetail() throws Exception {
        HomeActivity home = home();
        send(home, "Estoy en la puerta del club");
        IamHereDetailActivity detail = firstDetail(home, 2);
        String text = ((TextView) detail.findViewById(R.id.txt_textouser)).getText().toString();
        // The detail puts something before " - " and the user's text, so only the ending is
        // checked.
        assertTrue(text, text.endsWith(" - Estoy en la puerta del club"));
        detail.findViewById(R.id.btn_img).performClick();
        ImageViewActivity photo = open(ImageViewActivity.class, next(detail));
        // The photo loads asynchronously. Once loading is hidden, a retry view that is still
        // hidden shows the download succeeded.
        settle(() -> photo.findViewById(R.id.view_loading).getVisibility() == View.GONE);
        assertEquals(View.GONE, photo.findViewById(R.id.view_retry).getVisibility());
    }

    /** Drawer, "I am here", the first of its rows once all show, and that event's detail. */
    private IamHereDetailActivity firstDetail(HomeActivity home, int rows) {
        drawer(home, MainMenuOption.ESTOY_AQUI);
        EventosEstoyAquiActivity events = open(EventosEstoyAquiActivity.class, next(home));
        RecyclerView list = events.findViewById(R.id.list_eventos_aqui);
        // The adapter fills in the background. After the count is reached, idling the looper lets
        // the RecyclerView lay out its children, so getChildAt(0) is not null.
        waitUntil(() -> list.getAdapter().getItemCount() == rows);
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).performClick();
        IamHereDetailActivity detail = open(IamHereDetailActivity.class, next(events));
        // lay_main becomes visible only once the detail has loaded its event.
        waitUntil(() -> detail.findViewById(R.id.lay_main).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Home's "I am here" button, the message and a gallery photo, sent until the centre holds it. */
    private AlertaComposeActivity send(HomeActivity home, String message) throws Exception {
        // The fix is set before the button press so the alert carries this position.
        fix(-34.6037, -58.3816);
        press(home, 4);
        Intent toCompose = next(home);
        assertEquals("SPEA", toCompose.getStringExtra(AlertaComposeActivity.EXTRA_ALERT_CODE));
        AlertaComposeActivity compose = open(AlertaComposeActivity.class, toCompose);
        ((EditText) compose.findViewById(R.id.inputMessage)).setText(message);
        // The gallery click starts an activity for a result. The test writes a real 640x480 JPEG
        // into the cache and answers that start with its path under GalleryActivity.PATH.
        compose.findViewById(R.id.buttonGallery).performClick();
        File picture = new File(app.getCacheDir(), "oficina.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(compose).receiveResult(next(compose), Activity.RESULT_OK, new Intent().putExtra(GalleryActivity.PATH, picture.getPath()));
        compose.findViewById(R.id.buttonSend).performClick();
        // Waiting for the first event before returning lets callers read it at once.
        event(LAURA_IMEI, 1);
        return compose;
    }

    @Test
    public void theIAmHereEventsOpenOneEventWithItsPicturesAudioAndVideo() {
        // the buttons are enabled from the start: the media are there once the main view shows
        IamHereDetailActivity detail = firstDetail(home(), 1);
        detail.findViewById(R.id.btn_img).performClick();
        MultimediaListActivity pictures = open(MultimediaListActivity.class, next(detail));
        RecyclerView urls = pictures.findViewById(R.id.list_multi);
        // This event has two picture URLs, and the second one is opened.
        assertEquals(2, urls.getAdapter().getItemCount());
        urls.getChildAt(1).performClick();
        Intent picture = next(pictures);
        assertEquals(ImageViewActivity.class.getName(), picture.getComponent().getClassName());
        // The URL joins the server address, the port and the gallery path ending in the picture's
        // name.
        assertEquals(serverIp() + ":" + server.port() + "/gallery/SharedImages/postimages/1717364405000",
                picture.getStringExtra(IamHereDetailActivity.EXTRA_MULTI_URL));
        open(ImageViewActivity.class, picture);

        detail.findViewById(R.id.btn_audio).performClick();
        AudioActivity audio = open(AudioActivity.class, next(detail));
        audio.findViewById(R.id.btn_play_pause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView playPause = audio.findViewById(R.id.btn_play_pause);
        // After the looper runs the play click, the button shows the pause drawable, so playback
        // started.
        assertEquals(R.drawable.ic_audio_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        detail.findViewById(R.id.btn_video).performClick();
        Intent video = next(detail);
        assertTrue(video.getStringExtra(IamHereDetailActivity.EXTRA_MULTI_URL).endsWith("/20250602_184020.mp4"));
        // The player is not finishing right after it opens with the mp4 URL.
        assertFalse(open(VideoPlayerActivity.class, video).isFinishing());
    }
}
