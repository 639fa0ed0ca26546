/*
 * Copies ExoPlayer analytics callbacks into fields on the owning PlayerDiagnostics so the
 * diagnostics report can read the latest state. Format, decoder name, decoder setup time,
 * bandwidth and audio session values are overwritten by the newest event. Dropped frames and audio
 * underruns are instead added to running counters. The listener keeps no state of its own.
 */
package app.diagnostics;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

/**
 * Listens to ExoPlayer analytics events and keeps track of the active
 * video/audio formats, decoder names, dropped frames, and bandwidth.
 */
public final class FormatTrackingListener implements AnalyticsListener {

    public final PlayerDiagnostics owner;

    public FormatTrackingListener(PlayerDiagnostics owner) {
        this.owner = owner;
    }

    /**
     * The decoder reuse evaluation is ignored; only the new input format is kept.
     */
    @Override
    public void onVideoInputFormatChanged(AnalyticsListener.EventTime eventTime, Format format,
                                          DecoderReuseEvaluation decoderReuseEvaluation) {
        owner.lastVideoFormat = format;
    }

    @Override
    public void onAudioInputFormatChanged(AnalyticsListener.EventTime eventTime, Format format,
                                          DecoderReuseEvaluation decoderReuseEvaluation) {
        owner.lastAudioFormat = format;
    }

    /**
     * Only how long initialization took is stored, not the moment it finished.
     */
    @Override
    public void onVideoDecoderInitialized(AnalyticsListener.EventTime eventTime, String decoderName,
                                          long initializedTimestampMs, long initializationDurationMs) {
        owner.videoDecoderName = decoderName;
        owner.videoInitTimeMs = initializationDurationMs;
    }

    @Override
    public void onAudioDecoderInitialized(AnalyticsListener.EventTime eventTime, String decoderName,
                                          long initializedTimestampMs, long initializationDurationMs) {
        owner.audioDecoderName = decoderName;
        owner.audioInitTimeMs = initializationDurationMs;
    }

    @Override
    public void onDroppedVideoFrames(AnalyticsListener.EventTime eventTime, int droppedFrameCount,
                                     long elapsedMs) {
        // Zero counts are skipped; positive counts accumulate through addAndGet rather than
        // replacing the previous total.
        if (droppedFrameCount > 0) {
            owner.droppedFrames.addAndGet(droppedFrameCount);
        }
    }

    @Override
    public void onBandwidthEstimate(AnalyticsListener.EventTime eventTime, int totalLoadTimeMs,
                                    long totalBytesLoaded, long bitrateEstimate) {
        // Only the estimate in bits per second is kept; the load time and byte totals are
        // discarded.
        owner.bandwidthEstimate = bitrateEstimate;
    }

    @Override
    public void onAudioSessionIdChanged(AnalyticsListener.EventTime eventTime, int audioSessionId) {
        owner.audioSessionId = audioSessionId;
    }

    @Override
    public void onAudioUnderrun(AnalyticsListener.EventTime eventTime, int bufferSize,
                                long bufferDurationMs, long elapsedSinceLastFeedMs) {
        // Each underrun adds exactly one, whatever the buffer size or delay.
        owner.audioUnderruns.incrementAndGet();
    }
}
