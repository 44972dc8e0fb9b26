// Stand-in for LibVLC's MediaPlayer (see LibVLC.java in this folder). It plays the media through
// the platform player, android.media.MediaPlayer, on the view given to its IVLCVout, and reports
// the platform player's progress as LibVLC player events on the main thread.
package org.videolan.libvlc;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;

import org.videolan.libvlc.interfaces.IVLCVout;

/**
 * Unlike LibVLC, whose events come from its native player, this class derives them from
 * android.media.MediaPlayer callbacks: Opening at play(), Playing once prepared, Buffering only
 * when buffering starts. It has no pause(), so Paused is never posted.
 */
public class MediaPlayer {

    public static class Event {
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Context context;
    private final android.media.MediaPlayer player = new android.media.MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VideoOutput vout = new VideoOutput();
    private Media media;
    private EventListener listener;

    public MediaPlayer(LibVLC libVLC) {
        context = libVLC.context;
        player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                mp.start();
                post(Event.Playing);
            }
        });
        player.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START)
                    post(Event.Buffering);
                return false;
            }
        });
        player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                post(Event.EndReached);
            }
        });
        player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                post(Event.EncounteredError);
                return true;
            }
        });
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    /**
     * Opens the media and starts it once prepared; a stream the platform player cannot open ends
     * in EncounteredError.
     */
    public void play() {
        if (media == null)
            return;
        post(Event.Opening);
        try {
            player.reset();
            vout.attachTo(player);
            player.setDataSource(context, media.uri);
            player.prepareAsync();
        } catch (Exception e) {
            post(Event.EncounteredError);
        }
    }

    public void stop() {
        try {
            player.stop();
        } catch (IllegalStateException ignore) {
            // Not started yet: nothing to stop.
        }
        post(Event.Stopped);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void release() {
        listener = null;
        player.release();
    }

    private void post(final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onEvent(new Event(type));
            }
        });
    }

    /**
     * Hands the attached view's surface to the platform player; a TextureView whose surface is
     * not there yet hands it on when it appears.
     */
    private static class VideoOutput implements IVLCVout {
        private TextureView textureView;
        private SurfaceView surfaceView;
        private boolean attached;

        @Override
        public void setVideoView(TextureView textureView) {
            this.textureView = textureView;
            this.surfaceView = null;
        }

        @Override
        public void setVideoView(SurfaceView surfaceView) {
            this.surfaceView = surfaceView;
            this.textureView = null;
        }

        /**
         * Unlike LibVLC, which attaches the surface here, this stub only sets a flag. The view
         * reaches the platform player at the next play(), so views attached after play() show
         * nothing until play() runs again.
         */
        @Override
        public void attachViews() {
            attached = true;
        }

        @Override
        public void detachViews() {
            attached = false;
        }

        void attachTo(final android.media.MediaPlayer player) {
            if (!attached)
                return;
            if (surfaceView != null) {
                player.setDisplay(surfaceView.getHolder());
            } else if (textureView != null && textureView.isAvailable()) {
                player.setSurface(new Surface(textureView.getSurfaceTexture()));
            } else if (textureView != null) {
                textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        try {
                            player.setSurface(new Surface(surface));
                        } catch (IllegalStateException ignore) {
                            // The player was released before the view got its surface.
                        }
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        return true;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    }
                });
            }
        }
    }
}
