/*
 * Creates and tears down an ExoPlayer for one URI, choosing the media source type from the URI and
 * keeping the playback position across player instances. init can run repeatedly: each call builds
 * a new player, seeks to the saved position and starts playing automatically. reset records the
 * position before releasing, so the next init resumes there. The class also acts as a media-source
 * factory for ad insertion through createMediaSource.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.renvatro.android.smartpanicsNG.R;

final class VideoPlayerManager implements AdsMediaSource.MediaSourceFactory {

    private Uri mUri;
    /**
     * Starts at 0, so the first init plays from the beginning; only reset updates it.
     */
    private long mContentPosition;

    private final DataSource.Factory mMediaDataSourceFactory;
    private final DataSource.Factory mManifestDataSourceFactory;

    private SimpleExoPlayer mPlayer;

    public VideoPlayerManager(Context context, Uri uri) {
        mUri = uri;

        // Manifests are fetched without a bandwidth meter, while the media factory reports segment
        // transfers to its meter.
        mManifestDataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, context.getString(R.string.app_name)));
        mMediaDataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, context.getString(R.string.app_name)), new DefaultBandwidthMeter());
    }

    public void init(Context context, PlayerView playerView) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);

        mPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
        playerView.setPlayer(mPlayer);

        MediaSource mediaSource = buildMediaSource(mUri);

        // The saved position is set before prepare so playback begins there rather than at 0.
        mPlayer.seekTo(mContentPosition);
        mPlayer.prepare(mediaSource);
        mPlayer.setPlayWhenReady(true);
    }

    public void reset() {
        if (null != mPlayer) {
            mContentPosition = mPlayer.getContentPosition();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Unlike reset, this discards the position. Both methods do nothing when no player exists, so
     * calling either twice is harmless.
     */
    public void release() {
        if (null != mPlayer) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public MediaSource createMediaSource(Uri uri) {
        return buildMediaSource(uri);
    }

    @Override
    public int[] getSupportedTypes() {
        return new int[]{C.TYPE_DASH, C.TYPE_HLS, C.TYPE_OTHER};
    }

    private MediaSource buildMediaSource(Uri uri) {
        // inferContentType decides by the URI's path extension: for example, a path ending in
        // .m3u8 gives HLS and .mpd gives DASH. Anything not recognized as DASH, Smooth Streaming
        // or HLS counts as other and goes to the extractor source.
        int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_DASH:
                // Both streaming variants use the manifest factory for the manifest and the
                // metered factory, wrapped in a chunk source, for segments.
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(mMediaDataSourceFactory),
                        mManifestDataSourceFactory).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(mMediaDataSourceFactory),
                        mManifestDataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mMediaDataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(mMediaDataSourceFactory).createMediaSource(uri);
            default:
                // Any type outside the four cases throws here, which makes init fail.
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

}
