// Stand-in for ExoPlayer's AdaptiveTrackSelection, whose Factory(BandwidthMeter) the served
// ExoPlayer 2.14.2 lacks. This class replaces 2.14.2's: DefaultTrackSelector still builds it with
// Factory(), and a selection plays the highest bitrate that fits 70% of the bandwidth estimate.
package com.google.android.exoplayer2.trackselection;

import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.chunk.MediaChunk;
import com.google.android.exoplayer2.source.chunk.MediaChunkIterator;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

import java.util.List;

public class AdaptiveTrackSelection extends BaseTrackSelection {

    private static final float BANDWIDTH_FRACTION = 0.7f;

    private final BandwidthMeter bandwidthMeter;
    private int selectedIndex;
    private int reason = C.SELECTION_REASON_INITIAL;

    AdaptiveTrackSelection(TrackGroup group, int[] tracks, int type, BandwidthMeter bandwidthMeter) {
        super(group, tracks, type);
        this.bandwidthMeter = bandwidthMeter;
        selectedIndex = idealIndex(SystemClock.elapsedRealtime());
    }

    @Override
    public void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs,
            List<? extends MediaChunk> queue, MediaChunkIterator[] mediaChunkIterators) {
        // The ideal index is taken again on each call and switched to at once, ignoring
        // bufferedDurationUs, unlike ExoPlayer's, which keeps the current track when going up with
        // too little buffered or going down with enough buffered.
        int previousIndex = selectedIndex;
        selectedIndex = idealIndex(SystemClock.elapsedRealtime());
        if (selectedIndex != previousIndex) {
            reason = C.SELECTION_REASON_ADAPTIVE;
        }
    }

    /**
     * Tracks are sorted by decreasing bitrate: the first one allowed that fits, else the lowest
     * one allowed.
     */
    private int idealIndex(long nowMs) {
        long allowedBitrate = (long) (bandwidthMeter.getBitrateEstimate() * BANDWIDTH_FRACTION);
        int lowestAllowed = 0;
        for (int i = 0; i < length; i++) {
            if (!isBlacklisted(i, nowMs)) {
                // The bitrate is compared as it stands, unlike ExoPlayer's, which scales it by the
                // playback speed first.
                if (getFormat(i).bitrate <= allowedBitrate) {
                    return i;
                }
                lowestAllowed = i;
            }
        }
        return lowestAllowed;
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int getSelectionReason() {
        return reason;
    }

    @Override
    public Object getSelectionData() {
        return null;
    }

    public static class Factory implements ExoTrackSelection.Factory {

        private final BandwidthMeter bandwidthMeter;

        /**
         * Selections follow the player's bandwidth meter.
         */
        public Factory() {
            this(null);
        }

        /**
         * Selections follow the given bandwidth meter.
         */
        public Factory(BandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }

        @Override
        public final ExoTrackSelection[] createTrackSelections(ExoTrackSelection.Definition[] definitions,
                BandwidthMeter playerBandwidthMeter, MediaSource.MediaPeriodId mediaPeriodId, Timeline timeline) {
            final BandwidthMeter meter = bandwidthMeter != null ? bandwidthMeter : playerBandwidthMeter;
            return TrackSelectionUtil.createTrackSelectionsForDefinitions(definitions,
                    new TrackSelectionUtil.AdaptiveTrackSelectionFactory() {
                        @Override
                        public ExoTrackSelection createAdaptiveTrackSelection(ExoTrackSelection.Definition definition) {
                            return new AdaptiveTrackSelection(definition.group, definition.tracks, definition.type, meter);
                        }
                    });
        }
    }
}
