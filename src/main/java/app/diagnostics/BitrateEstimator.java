/*
 * Turns completed ExoPlayer media loads into per-track bitrate estimates for video, audio and
 * default-type tracks, held in three BitrateSample objects. A load only counts while player is
 * set, and only if it belongs to the period that is playing. Once estimates land, all three
 * samples are tied to one mediaPeriodId. They are wiped together when that period changes, when
 * playback goes idle or ends, when the position jumps or when the media item changes, and
 * release() unhooks the listener and clears everything.
 */
package app.diagnostics;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource;

import app.http.BitrateSample;

/**
 * Listens to ExoPlayer analytics events and keeps the latest bitrate
 * estimate per track type (video / audio / other), computed from the
 * {@code bytesLoaded} and media time window of completed load events.
 */
public final class BitrateEstimator implements AnalyticsListener {

    public final BitrateSample videoSample = new BitrateSample(5);
    public final BitrateSample audioSample = new BitrateSample(5);
    public final BitrateSample otherSample = new BitrateSample(5);

    public ExoPlayer player;
    public MediaSource.MediaPeriodId mediaPeriodId;

    /**
     * Prefers the declared average bitrate, then the peak bitrate, and returns -1 when neither is
     * positive.
     */
    public static long getBitrate(Format format) {
        if (format.averageBitrate > 0) return format.averageBitrate;
        return format.peakBitrate > 0 ? format.peakBitrate : -1;
    }

    /**
     * Leaves player untouched, so estimation resumes with the next qualifying load.
     */
    public void reset() {
        mediaPeriodId = null;
        videoSample.format = null;
        videoSample.bitrate = -1L;
        audioSample.format = null;
        audioSample.bitrate = -1L;
        otherSample.format = null;
        otherSample.bitrate = -1L;
    }

    /**
     * Clearing player before reset() makes any load event still being delivered return early
     * instead of refilling a sample.
     */
    public void release() {
        ExoPlayer current = player;
        player = null;
        reset();
        if (current != null) {
            current.removeAnalyticsListener(this);
        }
    }

    @Override
    public void onPlaybackStateChanged(AnalyticsListener.EventTime eventTime, int state) {
        if (state == Player.STATE_IDLE || state == Player.STATE_ENDED) {
            reset();
        }
    }

    @Override
    public void onPositionDiscontinuity(
            AnalyticsListener.EventTime eventTime,
            Player.PositionInfo oldPosition,
            Player.PositionInfo newPosition,
            int reason) {
        // Discard any in-flight estimates: the position has jumped and stale
        // per-track bitrate samples no longer apply.
        reset();
    }

    @Override
    public void onMediaItemTransition(
            AnalyticsListener.EventTime eventTime,
            MediaItem mediaItem,
            int reason) {
        reset();
    }

    @Override
    public void onLoadCompleted(AnalyticsListener.EventTime eventTime,
                                LoadEventInfo loadEventInfo,
                                MediaLoadData mediaLoadData) {
        ExoPlayer p = player;
        if (p == null || mediaLoadData.dataType != C.DATA_TYPE_MEDIA) {
            return;
        }
        // Ad loads, and loads for a period other than the one currently playing, are ignored.
        if (eventTime.mediaPeriodId == null
                || eventTime.mediaPeriodId.isAd()
                || !eventTime.mediaPeriodId.equals(eventTime.currentMediaPeriodId)) {
            return;
        }
        BitrateSample sample;
        switch (mediaLoadData.trackType) {
            case C.TRACK_TYPE_VIDEO:
                sample = videoSample;
                break;
            case C.TRACK_TYPE_AUDIO:
                sample = audioSample;
                break;
            case C.TRACK_TYPE_DEFAULT:
                sample = otherSample;
                break;
            default:
                return;
        }

        long mediaStart = mediaLoadData.mediaStartTimeMs;
        long mediaEnd = mediaLoadData.mediaEndTimeMs;
        long bytesLoaded = loadEventInfo.bytesLoaded;
        // Rejects empty loads and windows with an unknown start or a zero or negative length; this
        // also keeps the division below away from zero.
        if (bytesLoaded <= 0 || mediaStart < 0 || mediaEnd <= mediaStart) {
            return;
        }
        // Bits per second from bytes over a millisecond window: 250,000 bytes spanning 2,000 ms
        // gives 8000 / 2000 * 250000 = 1,000,000.
        double bitrateEstimate = 8000.0 / (mediaEnd - mediaStart) * bytesLoaded;
        if (bitrateEstimate < 1D || bitrateEstimate >= Long.MAX_VALUE) {
            return;
        }
        // A load from a new period clears all three samples first, so the samples never mix
        // periods.
        if (!eventTime.mediaPeriodId.equals(mediaPeriodId)) {
            reset();
            mediaPeriodId = eventTime.mediaPeriodId;
        }
        sample.format = mediaLoadData.trackFormat;
        sample.bitrate = Math.round(bitrateEstimate);
    }
}
