/*
 * Binds one Video to its on-screen tile, which has a frame, a TextureView or ViewStub, a spinner,
 * a retry button and a name label, and drives a VideoHelper for it. Construction shows the
 * spinner, builds the callback listener, creates the helper and sets up its surfaces. The helper
 * then reports back through the listener: event 10 starts playback of the stream URL, other events
 * become the current status, and errors reveal the retry button. A tap on the tile opens the
 * full-screen camera activity, but only while the status is playing.
 */
package com.renvatro.android.smartpanicsNG.domain.video;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.renvatro.android.smartpanicsNG.features.taccount.cameras.VideoCameraActivity;
import com.renvatro.android.smartpanicsNG.helper.VideoHelper;
import com.renvatro.android.smartpanicsNG.helper.VideoHelperInterface;

public class VideoView {
    private static final String TAG = "@-" + VideoView.class.getSimpleName();

    private Video video;
    private FrameLayout frmLy;
    private TextView camName;
    private ViewStub stub;
    private TextureView mTextureView;
    private ProgressBar pb;
    private LinearLayout llView;
    private AppCompatImageButton retry;
    private Context ctx;
    private VideoHelper vh;
    private VideoHelperInterface mListener;

    public static final int V_STATUS_IDLE = 0;
    public static final int V_STATUS_OPENING = 258;
    public static final int V_STATUS_BUFFERING = 259;
    public static final int V_STATUS_PLAYING = 260;
    public static final int V_STATUS_PAUSED = 261;
    public static final int V_STATUS_STOPPED = 262;
    public static final int V_STATUS_END = 265;
    public static final int V_STATUS_ERROR = 266;
    /**
     * Holds the last event value the helper reported, which is not limited to the constants above.
     */
    private int videoStatus = V_STATUS_IDLE;
    /**
     * Set by onMediaError; nothing in this class sets it back to false.
     */
    private boolean hasError = false;
    private int cols;

    /**
     * Constructor for the TextureView path; it passes no stub and calls initVideoHelper with
     * stubUsed false.
     */
    public VideoView(FrameLayout frLy, TextureView tV, ProgressBar progressBar, AppCompatImageButton pRetry, TextView pCamName, Context pCtx, Video pVideo, LinearLayout pLlView, int pCols) {
        this.frmLy = frLy;
        this.mTextureView = tV;
        this.pb = progressBar;
        this.retry = pRetry;
        this.video = pVideo;
        this.camName = pCamName;
        camName.setText(pVideo.name);
        this.llView = pLlView;
        this.ctx = pCtx;
        this.cols = pCols;
        retry.setVisibility(View.GONE);
        pb.setVisibility(View.VISIBLE);
        // Instantiate VideoHelper
        setListener();
        // mListener must already be assigned by setListener above, or the helper would receive
        // null.
        vh = new VideoHelper(ctx, mListener);
        initVideoHelper(cols, false);
    }

    /**
     * Constructor for the ViewStub path; it leaves mTextureView null and calls initVideoHelper
     * with stubUsed true.
     */
    public VideoView(FrameLayout frLy, ViewStub vStub, ProgressBar progressBar, AppCompatImageButton pRetry, TextView pCamName, Context pCtx, Video pVideo, LinearLayout pLlView, int pCols) {
        this.frmLy = frLy;
        this.stub = vStub;
        this.pb = progressBar;
        this.retry = pRetry;
        this.video = pVideo;
        this.camName = pCamName;
        camName.setText(pVideo.name);
        this.llView = pLlView;
        this.ctx = pCtx;
        this.cols = pCols;
        retry.setVisibility(View.GONE);
        pb.setVisibility(View.VISIBLE);
        // Instantiate VideoHelper
        setListener();
        vh = new VideoHelper(ctx, mListener);
        initVideoHelper(cols, true);
    }

    /**
     * A single column makes the surface VISIBLE, and any other column count makes it INVISIBLE. On
     * the stub path, the two boolean flags passed to initSurfaces also flip between the one-column
     * case and the multi-column case.
     */
    private void initVideoHelper(int pCols, boolean stubUsed) {
        // Init surfaces
        if (stubUsed)
            if (pCols == 1)
                vh.initSurfaces(frmLy, null, stub, true, false, View.VISIBLE);
            else
                vh.initSurfaces(frmLy, null, stub, false, true, View.INVISIBLE);
        else {
            if (pCols == 1)
                vh.initSurfaces(frmLy, mTextureView, null, false, false, View.VISIBLE);
            else
                vh.initSurfaces(frmLy, mTextureView, null, false, false, View.INVISIBLE);
        }
    }

    /**
     * Creates the helper callbacks and wires the retry button and the tile click. It must run
     * before the VideoHelper is constructed.
     */
    private void setListener() {
        mListener = new VideoHelperInterface() {
            @Override
            public void onVideoLoaded() {
                pb.setVisibility(View.GONE);
                retry.setVisibility(View.GONE);
            }

            @Override
            public void onMediaError() {
                pb.setVisibility(View.GONE);
                retry.setVisibility(View.VISIBLE);
                // Marks the tile as failed, so tile taps are ignored until a later event changes
                // the status.
                videoStatus = V_STATUS_ERROR;
                hasError = true;
            }

            @Override
            public void onMediaEvent(int event) {
                // The log shows the status from before this event is applied.
                Log.d(TAG, "Status(" + video.getVideoUid() + ") -  status=" + videoStatus);
                // Event 10 starts playback; any other event becomes the current status
                if (event != 10) {
                    videoStatus = event;
                } else {
                    initPlay();
                }
            }
        };

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying restarts the full setup cycle rather than calling playback directly.
                startCam();
            }
        });

        llView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps in any other status, including buffering or error, do nothing.
                if (videoStatus == V_STATUS_PLAYING) {
                    showVideo();
                }
            }
        });
    }

    /**
     * Passes the stream URL and a title built as name plus " - " plus description; for example,
     * "Door" and "Front" give "Door - Front".
     */
    private void showVideo() {
        Intent i = new Intent(ctx, VideoCameraActivity.class);
        i.putExtra("EXTRA_LINK_RTSP", video.getStream());
        i.putExtra("EXTRA_CAMERA_NAME", video.getName() + " - " + video.getDescription());
        ctx.startActivity(i);
    }

    /**
     * Shows the spinner and repeats surface setup with stubUsed false; playback starts later, when
     * the helper reports event 10.
     */
    public void startCam() {
        pb.setVisibility(View.VISIBLE);
        retry.setVisibility(View.GONE);
        initVideoHelper(cols, false);
    }

    /**
     * Runs on event 10 and hands the Video's stream URL to the helper.
     */
    private void initPlay() {
        pb.setVisibility(View.VISIBLE);
        retry.setVisibility(View.GONE);
        vh.startCam(video.getStream());
    }

    public void stopCam() {
        if (vh != null)
            vh.stopCam();
    }

    public void releaseCam() {
        if (vh != null)
            vh.releaseCam();
    }

    /**
     * May return any event value reported by the helper, not only the V_STATUS constants.
     */
    public int getStatus() {
        return videoStatus;
    }

    public boolean hasError() {
        return hasError;
    }
}
