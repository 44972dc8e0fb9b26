package com.renvatro.android.smartpanicsNG.helper;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

import java.util.ArrayList;

/**
 * Plays one camera stream (RTSP or HTTP) with LibVLC on a TextureView or SurfaceView. The owner
 * first calls initSurfaces, waits for EVENT_SURFACES_READY, then calls startCam with the stream;
 * player events reach the VideoHelperInterface on the main thread.
 */
public class VideoHelper implements MediaPlayer.EventListener {
    private static final String TAG = VideoHelper.class.getSimpleName();

    /**
     * Sent by this class, not by the player: the surfaces are set and startCam may run.
     */
    public static final int EVENT_SURFACES_READY = 10;

    /**
     * Aliases of LibVLC's event types; onEvent compares against them.
     */
    private static final int EVENT_PLAYING = MediaPlayer.Event.Playing;
    private static final int EVENT_ERROR = MediaPlayer.Event.EncounteredError;

    private final Context context;
    private final VideoHelperInterface listener;
    /**
     * Main-looper handler, so EVENT_SURFACES_READY reaches the listener on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private View videoView;
    private LibVLC libVLC;
    private MediaPlayer mediaPlayer;

    public VideoHelper(Context context, VideoHelperInterface listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Sets the view the stream is drawn on: the given TextureView, or a view put in the place of
     * the ViewStub (a TextureView when useTextureView, else a SurfaceView). With neither, the view
     * of an earlier call is kept. The view gets the given visibility until the stream plays.
     * Subtitles are not drawn, whatever enableSubtitles says.
     */
    public void initSurfaces(FrameLayout frame, TextureView textureView, ViewStub stub,
                             boolean enableSubtitles, boolean useTextureView, int visibility) {
        if (textureView != null) {
            videoView = textureView;
        } else if (stub != null && stub.getParent() != null) {
            ViewGroup parent = (ViewGroup) stub.getParent();
            int index = parent.indexOfChild(stub);
            View view = useTextureView ? new TextureView(context) : new SurfaceView(context);
            // The new view takes the stub's layout params and its index, so it sits exactly where
            // the stub was.
            view.setLayoutParams(stub.getLayoutParams());
            parent.removeView(stub);
            parent.addView(view, index);
            videoView = view;
        }
        // With no view at all, startCam still plays but attaches no view.
        if (videoView != null)
            videoView.setVisibility(visibility);

        // Posted so the owner has finished its own setup before it starts the stream.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onMediaEvent(EVENT_SURFACES_READY);
            }
        });
    }

    /**
     * Plays the stream on the view from initSurfaces, replacing any stream playing before.
     */
    public void startCam(String url) {
        // Releasing first means a second startCam frees the old player and LibVLC instead of
        // leaving them running.
        releaseCam();
        // An empty options list gives LibVLC's defaults.
        libVLC = new LibVLC(context, new ArrayList<String>());
        mediaPlayer = new MediaPlayer(libVLC);
        mediaPlayer.setEventListener(this);

        IVLCVout vout = mediaPlayer.getVLCVout();
        if (videoView instanceof TextureView)
            vout.setVideoView((TextureView) videoView);
        else if (videoView instanceof SurfaceView)
            vout.setVideoView((SurfaceView) videoView);
        vout.attachViews();

        Media media = new Media(libVLC, Uri.parse(url));
        mediaPlayer.setMedia(media);
        // The player keeps its own reference to the media, so this one is released at once.
        media.release();
        mediaPlayer.play();
    }

    public void stopCam() {
        if (mediaPlayer != null)
            mediaPlayer.stop();
    }

    /**
     * Stops the stream and frees the player; startCam builds a new one.
     */
    public void releaseCam() {
        if (mediaPlayer != null) {
            // The listener is cleared first, so no event from the stopping player reaches the
            // owner.
            mediaPlayer.setEventListener(null);
            mediaPlayer.stop();
            mediaPlayer.getVLCVout().detachViews();
            // Views are detached before the player is released, and the player before the LibVLC
            // it was built on.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (libVLC != null) {
            libVLC.release();
            libVLC = null;
        }
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        Log.d(TAG, "event " + event.type);
        // Every event goes to onMediaEvent first; Playing and EncounteredError then get their own
        // callbacks.
        listener.onMediaEvent(event.type);
        if (event.type == EVENT_PLAYING) {
            // The visibility given to initSurfaces lasts only until here.
            if (videoView != null)
                videoView.setVisibility(View.VISIBLE);
            listener.onVideoLoaded();
        } else if (event.type == EVENT_ERROR) {
            listener.onMediaError();
        }
    }
}
