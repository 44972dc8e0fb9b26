package com.renvatro.android.smartpanicsNG.helper;

/**
 * What a VideoHelper reports to the view that shows its camera.
 */
public interface VideoHelperInterface {

    /**
     * The stream is playing.
     */
    void onVideoLoaded();

    /**
     * The stream could not be opened or broke off.
     */
    void onMediaError();

    /**
     * Each player event (LibVLC's MediaPlayer.Event type), plus VideoHelper.EVENT_SURFACES_READY
     * once the surfaces from initSurfaces can take a stream.
     */
    void onMediaEvent(int event);
}
