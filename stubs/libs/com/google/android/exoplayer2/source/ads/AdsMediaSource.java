// Stand-in for ExoPlayer's AdsMediaSource that keeps only the old nested MediaSourceFactory, which
// the served ExoPlayer 2.14.2 lacks. This class replaces 2.14.2's AdsMediaSource, so ads can't be
// inserted: ExoPlayer builds one only for a MediaItem with an ad tag, and the app makes none.
package com.google.android.exoplayer2.source.ads;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;

public final class AdsMediaSource {

    private AdsMediaSource() {
    }

    /**
     * Builds the media sources that play the content and the ads.
     */
    public interface MediaSourceFactory {

        MediaSource createMediaSource(Uri uri);

        int[] getSupportedTypes();
    }
}
