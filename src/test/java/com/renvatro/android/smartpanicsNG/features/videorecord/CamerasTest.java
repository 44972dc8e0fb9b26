/*
 * Drives the cameras tab of home. It covers watching one camera live, the retry offered when a
 * stream cannot be shown, and a camera group's life from creation through grid viewing, renaming
 * and deletion. Robolectric's media player shadow is given the two RTSP streams, and every player
 * the app creates is recorded so playing() can count the started ones. Groups are checked through
 * VideogroupSharedPreferenceRepository, which is where the manager screen's save lands.
 */
package com.renvatro.android.smartpanicsNG.features.videorecord;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.video.VideoGroup;
import com.renvatro.android.smartpanicsNG.features.home.activities.FragmentHolderActivity;
import com.renvatro.android.smartpanicsNG.features.home.fragments.HomeTabSteps;
import com.renvatro.android.smartpanicsNG.features.taccount.cameras.VideoCameraActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.cameras.VideoCameraViewsActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.videogrouppref.VideogroupSharedPreferenceRepository;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class CamerasTest extends HomeTabSteps {

    /**
     * camerasTab registers each of these addresses with a 600000 ms media entry; other addresses
     * get no entry.
     */
    private static final String LIVING = "rtsp://127.0.0.1:8554/casa/living";
    private static final String PRINCIPAL = "rtsp://127.0.0.1:8554/casa/principal";

    /**
     * The home's camera list, set by camerasTab; tapCamera reads it, so camerasTab must run first
     * in each test.
     */
    private ListView cameras;
    /** The platform players the camera player stand-in made, with their shadows. */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** The cameras tab, with the streams of the two generic cameras served. */
    private void camerasTab() {
        // The media entries and the create listener must be in place before the app makes its
        // players, which is why both come before homeTab.
        for (String stream : new String[]{LIVING, PRINCIPAL}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(stream)),
                    new ShadowMediaPlayer.MediaInfo(600000, 0));
        }
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));
        home = homeTab(FragmentHolderActivity.VIDEOS_FRAGMENT);
        cameras = home.findViewById(R.id.listVideos);
        // The list is awaited until it holds four rows, because the tests tap rows 1 and 2 by
        // position.
        settle(() -> cameras.getAdapter() != null && cameras.getAdapter().getCount() == 4);
    }

    /**
     * Counts only recorded players in the STARTED state; paused or stopped ones are left out.
     */
    private int playing() {
        int n = 0;
        for (ShadowMediaPlayer p : players) if (p.getState() == ShadowMediaPlayer.State.STARTED) n++;
        return n;
    }

    /**
     * A RecyclerView binds rows only after measure and layout, so the list is laid out at
     * 1000×4000 px before asking for the holder. For a row that is not laid out,
     * findViewHolderForAdapterPosition returns null and itemView then throws.
     */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tapCamera(int row) {
        // Each row is built from the adapter with no convert view and clicked as the ListView
        // would be, with its position also used as the id.
        cameras.performItemClick(cameras.getAdapter().getView(row, null, cameras), row, row);
    }

    @Test
    public void cameraIsWatchedLiveAndAStreamThatFailsOffersRetry() {
        camerasTab();
        tapCamera(2);
        VideoCameraActivity living = open(home, VideoCameraActivity.class);
        // Row 2 is the living camera; the title joins the two names with " - ".
        assertEquals("Casa Gómez - Living", ((TextView) living.findViewById(R.id.text_title)).getText().toString());
        settle(() -> living.findViewById(R.id.progress).getVisibility() == View.GONE);
        // Once progress is gone, exactly one player is playing and no retry button shows.
        assertEquals(1, playing());
        assertEquals(View.GONE, living.findViewById(R.id.btn_retry).getVisibility());
        back(living);

        // the D-Guard camera's snapshot address is not served here
        tapCamera(1);
        VideoCameraActivity dguard = open(home, VideoCameraActivity.class);
        settle(() -> dguard.findViewById(R.id.btn_retry).getVisibility() == View.VISIBLE);
    }

    @Test
    public void cameraGroupIsCreatedWatchedAsAGridEditedAndDeleted() {
        camerasTab();
        home.findViewById(R.id.ibCamsGroup).performClick();
        home.findViewById(R.id.btnNewGroup).performClick();
        VideoGroupManagerActivity manager = open(home, VideoGroupManagerActivity.class);
        RecyclerView choices = manager.findViewById(R.id.listVideos);
        settle(() -> choices.getAdapter() != null);
        ((TextView) manager.findViewById(R.id.tietGroupName)).setText("Casa");
        // ib2Col sets two columns, which is saved as viewType 2 and comes back as the grid's span
        // count.
        manager.findViewById(R.id.ib2Col).performClick();
        // Switching on rows 0 and 2 puts two cameras in the group.
        row(choices, 0).findViewById(R.id.swVideoAdd).performClick();
        row(choices, 2).findViewById(R.id.swVideoAdd).performClick();
        manager.findViewById(R.id.btnNewGroup).performClick();
        settle(manager::isFinishing);
        VideoGroup saved = VideogroupSharedPreferenceRepository.getVideoGroups().get(0);
        assertEquals("Casa", saved.getGroupName());
        assertEquals(2, saved.getViewType());
        assertEquals(2, saved.getGroup().size());
        back(manager);

        ListView groups = home.findViewById(R.id.listGroups);
        View row = groups.getAdapter().getView(0, null, groups);
        row.findViewById(R.id.ibViewGroup).performClick();
        VideoCameraViewsActivity grid = open(home, VideoCameraViewsActivity.class);
        RecyclerView tiles = grid.findViewById(R.id.rv_video_views);
        assertEquals(2, ((GridLayoutManager) tiles.getLayoutManager()).getSpanCount());
        // Both of the group's cameras play at the same time in the grid.
        settle(() -> playing() == 2);
        // leaving the screen stops the streams it shows
        controller(grid).pause();
        settle(() -> playing() == 0);
        // Resuming starts both streams again.
        controller(grid).resume();
        settle(() -> playing() == 2);
        back(grid);

        row.findViewById(R.id.ivEditGroup).performClick();
        VideoGroupManagerActivity edit = open(home, VideoGroupManagerActivity.class);
        // The edit screen fills in the saved name only after it opens, so the test waits for the
        // name before overwriting it.
        settle(() -> ((TextView) edit.findViewById(R.id.tietGroupName)).getText().toString().equals("Casa"));
        ((TextView) edit.findViewById(R.id.tietGroupName)).setText("Casa y living");
        edit.findViewById(R.id.btnNewGroup).performClick();
        settle(edit::isFinishing);
        assertEquals("Casa y living", VideogroupSharedPreferenceRepository.getVideoGroups().get(0).getGroupName());
        back(edit);

        // The count is checked right after the click, so deleting takes effect at once, with no
        // confirmation step.
        groups.getAdapter().getView(0, null, groups).findViewById(R.id.ibDelete).performClick();
        assertEquals(0, VideogroupSharedPreferenceRepository.getVideoGroups().size());
    }
}
