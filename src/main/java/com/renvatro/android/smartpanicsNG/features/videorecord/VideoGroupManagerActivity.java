/*
 * Hosts the group editor fragment. It copies the launch intent's video list and new-group flag
 * into the fragment's arguments, plus the group and its position when they are present. The
 * fragment is added only on first creation; after recreation the fragment manager restores it with
 * its saved arguments.
 */
package com.renvatro.android.smartpanicsNG.features.videorecord;

import android.os.Bundle;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

public class VideoGroupManagerActivity  extends RenvaTroActivity {

    static final String TAG = VideoGroupManagerActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_group_manager);
        Log.d(TAG, "onCreate");
        findAndInitViews();
        setBackgroundImage();


        // Skipping this on recreation keeps a second fragment from being stacked into the
        // container.
        if(savedInstanceState == null) {
            VideoGroupManagerFragment fragment =  new VideoGroupManagerFragment();

            Bundle extras =  new Bundle();
            extras.putString("com.smartpanics.android.conecta2.videolist", getIntent().getStringExtra("com.smartpanics.android.conecta2.videolist"));
            // A missing flag defaults to true, so a launch without it opens a new group.
            extras.putBoolean(VideoGroupManagerFragment.KEY_NEW_GROUP, getIntent().getBooleanExtra(VideoGroupManagerFragment.KEY_NEW_GROUP, true));

            if (getIntent().hasExtra(VideoGroupManagerFragment.KEY_VIDEOGROUP)) {
                extras.putString(VideoGroupManagerFragment.KEY_VIDEOGROUP, getIntent().getStringExtra(VideoGroupManagerFragment.KEY_VIDEOGROUP));
            }

            // Copied only when present, so that the fragment's own default of -1 applies
            // otherwise.
            if (getIntent().hasExtra(VideoGroupManagerFragment.KEY_VG_POSITION)) {
                extras.putInt(VideoGroupManagerFragment.KEY_VG_POSITION, getIntent().getIntExtra(VideoGroupManagerFragment.KEY_VG_POSITION, -1));
            }

            fragment.setArguments(extras);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    protected void findAndInitViews() {

    }
}
