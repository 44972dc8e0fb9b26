/*
 * Takes the stream link and camera name from the intent, finds the views and creates one
 * VideoHelper. Each time the screen resumes, openStream shows the progress bar and asks the helper
 * to prepare its surfaces; when the helper reports them ready through onMediaEvent, playback of
 * the link starts, but only while the screen is still resumed. onPause releases the camera, so a
 * later resume builds everything again. Helper callbacks hide the progress bar once the video
 * loads, or show a retry button on an error, which reopens the stream.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.cameras;

import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.lifecycle.Lifecycle;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.helper.VideoHelper;
import com.renvatro.android.smartpanicsNG.helper.VideoHelperInterface;

/**
 * Shows one camera live. The stream link (RTSP, or HTTP for DGuard cameras) and the camera name
 * come in the intent; the stream plays while the screen is in front and stops when it leaves.
 */
public class VideoCameraActivity extends RenvaTroActivity implements VideoHelperInterface {
    private static final String TAG = VideoCameraActivity.class.getSimpleName();

    public static final String EXTRA_LINK_RTSP = "EXTRA_LINK_RTSP";
    public static final String EXTRA_CAMERA_NAME = "EXTRA_CAMERA_NAME";

    String link;
    String cameraName;

    FrameLayout frame;
    TextureView textureView;
    ProgressBar progress;
    AppCompatButton btnRetry;
    /**
     * One helper for the screen's whole life, created after the views are found, because
     * openStream hands it those views.
     */
    VideoHelper videoHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_camera);
        Log.d(TAG, "onCreate");

        link = getIntent().getStringExtra(EXTRA_LINK_RTSP);
        cameraName = getIntent().getStringExtra(EXTRA_CAMERA_NAME);

        findAndInitViews();
        setBackgroundImage();
    }

    @Override
    protected void findAndInitViews() {
        TextView title = findViewById(R.id.text_title);
        title.setText(cameraName);

        frame = findViewById(R.id.video_surface_frame);
        textureView = findViewById(R.id.vlc_texture_view);
        progress = findViewById(R.id.progress);
        btnRetry = findViewById(R.id.btn_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStream();
            }
        });

        videoHelper = new VideoHelper(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opened on every resume because onPause releases the camera each time the screen leaves.
        openStream();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoHelper.releaseCam();
    }

    /**
     * The stream starts once the helper reports its surface ready (onMediaEvent).
     */
    void openStream() {
        // Hides the retry button from an earlier error so that only the progress bar shows while
        // the stream opens.
        btnRetry.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        videoHelper.initSurfaces(frame, textureView, null, false, true, View.VISIBLE);
    }

    @Override
    public void onVideoLoaded() {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onMediaError() {
        progress.setVisibility(View.GONE);
        // Retry calls openStream again, which goes through surface setup and onMediaEvent as on
        // resume.
        btnRetry.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMediaEvent(int event) {
        // A surface that gets ready after the screen has left starts nothing.
        if (event == VideoHelper.EVENT_SURFACES_READY && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
            videoHelper.startCam(link);
    }
}
