/*
 * Plays a video from the EXTRA_MULTI_URL extra through VideoPlayerManager and ties the player to
 * the activity lifecycle. onResume builds a new player bound to the view, onPause saves the
 * position and releases it, and onDestroy releases whatever remains. Playback therefore resumes
 * where it stopped when the activity returns to the foreground.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ui.PlayerView;
import com.renvatro.android.smartpanicsNG.R;

public class VideoPlayerActivity extends AppCompatActivity {

    private final static String TAG = VideoPlayerActivity.class.getSimpleName();

    private VideoPlayerManager mPlayer;
    private PlayerView mPlayerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        Log.d(TAG, "onCreate");
        final String url = getIntent().getStringExtra("EXTRA_MULTI_URL");
        mPlayerView = findViewById(R.id.act_video_player_view);
        mPlayer = new VideoPlayerManager(this, Uri.parse(url));
    }

    @Override
    public void onResume() {
        super.onResume();
        mPlayer.init(this, mPlayerView);
    }

    @Override
    public void onPause() {
        super.onPause();
        mPlayer.reset();
    }

    @Override
    public void onDestroy() {
        mPlayer.release();
        super.onDestroy();
    }

}
