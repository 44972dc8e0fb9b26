/*
 * Shows the cameras of one stored video group in a RecyclerView. The intent extra KEY_POSITION
 * picks the group from VideogroupSharedPreferenceRepository. The group's view type sets the layout
 * manager, and the adapter receives that view type along with the group's videos. onPause stops
 * the visible streams through the adapter. The next onResume sets a fresh adapter, so the rows
 * bind again and restart. Without a valid position, onCreate returns before setting any content,
 * and the later lifecycle methods guard against the null views.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.cameras;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.video.VideoGroup;
import com.renvatro.android.smartpanicsNG.domain.video.VideoView;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.videogrouppref.VideogroupSharedPreferenceRepository;

import java.util.ArrayList;

public class VideoCameraViewsActivity extends RenvaTroActivity {

    /**
     * Nine view ids, one per numbered slot from 1 to 9. The id tables below use the same order, so
     * one index picks matching views in every table.
     */
    private static int[] frameLayoutsIds = {
            R.id.video_surface_frame1,
            R.id.video_surface_frame2,
            R.id.video_surface_frame3,
            R.id.video_surface_frame4,
            R.id.video_surface_frame5,
            R.id.video_surface_frame6,
            R.id.video_surface_frame7,
            R.id.video_surface_frame8,
            R.id.video_surface_frame9,
    };

    private static int[] viewStubsIds = {
            R.id.surface_stub1,
            R.id.surface_stub2,
            R.id.surface_stub3,
            R.id.surface_stub4,
            R.id.surface_stub5,
            R.id.surface_stub6,
            R.id.surface_stub7,
            R.id.surface_stub8,
            R.id.surface_stub9
    };

    private static int[] tvsCamNameIds = {
            R.id.tvVid1,
            R.id.tvVid2,
            R.id.tvVid3,
            R.id.tvVid4,
            R.id.tvVid5,
            R.id.tvVid6,
            R.id.tvVid7,
            R.id.tvVid8,
            R.id.tvVid9
    };

    private static int[] pbsIds = {
            R.id.progress1,
            R.id.progress2,
            R.id.progress3,
            R.id.progress4,
            R.id.progress5,
            R.id.progress6,
            R.id.progress7,
            R.id.progress8,
            R.id.progress9
    };

    private static int[] retryIds = {
            R.id.btn_retry_1,
            R.id.btn_retry_2,
            R.id.btn_retry_3,
            R.id.btn_retry_4,
            R.id.btn_retry_5,
            R.id.btn_retry_6,
            R.id.btn_retry_7,
            R.id.btn_retry_8,
            R.id.btn_retry_9
    };

    private static int[] llViewIds = {
            R.id.llView1,
            R.id.llView2,
            R.id.llView3,
            R.id.llView4,
            R.id.llView5,
            R.id.llView6,
            R.id.llView7,
            R.id.llView8,
            R.id.llView9
    };

    /**
     * Int extra that indexes the stored video group list; if it is missing or -1, the screen stays
     * empty.
     */
    public static final String KEY_POSITION = "position";

    private VideoCameraViewAdapter adapter;
    private RecyclerView rv;
    private VideoGroup vg;
    /**
     * Created empty in findAndInitViews and stays null when onCreate returns early. onDestroy
     * stops every VideoView it holds.
     */
    private ArrayList<VideoView> videoViews;
    private int viewtype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int position = -1;
        if (getIntent().hasExtra(KEY_POSITION)){
            position = getIntent().getIntExtra(KEY_POSITION,-1);
        }
        if (position == -1){
            return;
        }
        // The position must be within the stored group list, and that entry must be a VideoGroup
        // for the cast.
        vg = (VideoGroup) VideogroupSharedPreferenceRepository.getVideoGroups().get(position);
        findAndInitViews();
        setBackgroundImage();
    }

    @Override
    protected void findAndInitViews() {
        setContentView(R.layout.activity_video_camera_views_lista);
        rv = findViewById(R.id.rv_video_views);
        TextView title = findViewById(R.id.text_title);
        title.setText(getString(R.string.my_camera_ios));
        title.setVisibility(View.VISIBLE);
        TextView tvGroupName = findViewById(R.id.tvGroupName);
        tvGroupName.setText(vg.getGroupName());
        videoViews = new ArrayList<>();
        viewtype = vg.getViewType();
        // 1: list, 2: two columns, 3: three columns
        switch (viewtype){
            case 1:
                rv.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
                break;
            case 2:
                rv.setLayoutManager(new GridLayoutManager(this,2));
                break;
            case 3:
                rv.setLayoutManager(new GridLayoutManager(this,3));
                break;
        }
        adapter = new VideoCameraViewAdapter(this,vg.getGroup(),vg.getViewType());
        // No spare holders are kept for view type 0. Since the adapter uses the position as the
        // view type, this covers only the row at position 0.
        rv.getRecycledViewPool().setMaxRecycledViews(0,0);
        rv.setAdapter(adapter);
    }

    /**
     * Set in onPause, so onResume can tell a return from the background apart from the first
     * resume after onCreate.
     */
    private boolean isPaused = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (isPaused){
            // rv is null when onCreate returned without a position. The fresh adapter drops the
            // old one's stored VideoViews and visibility list. Its rows rebind and reattach, and
            // attach starts their streams.
            if (rv != null && rv.getAdapter() != null){
                adapter = new VideoCameraViewAdapter(this,vg.getGroup(),vg.getViewType());
                rv.setAdapter(adapter);
            }
        }
        isPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The visible streams stop while the screen is in the background; onResume binds them
        // anew.
        if (rv != null && rv.getAdapter() != null){
            ((VideoCameraViewAdapter)rv.getAdapter()).pauseVisibleCams();
        }
        isPaused = true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Still null when onCreate returned before findAndInitViews.
        if (videoViews == null) {
            return;
        }
        for (
                VideoView videoView :videoViews
             ) {
            videoView.stopCam();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
