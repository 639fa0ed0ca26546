/*
 * Wraps a TextRenderer and forwards every Renderer call to it, so the inner renderer's own state
 * machine decides the state, readiness and end. Only the calls that carry a current playback
 * position pass it through shifted first: enable, render, resetPosition, getDurationToProgressUs
 * and supportsResetPositionWithoutKeyFrameReset. Stream start positions and stream offsets are
 * forwarded untouched. The offset lives in a volatile field, so a setter running on another thread
 * is picked up by the next shifted call without locking.
 */
package androidx.media3.exoplayer.text;

import android.os.Looper;

import androidx.media3.common.Format;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.MediaClock;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.RendererCapabilities;
import androidx.media3.exoplayer.RendererConfiguration;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.SampleStream;

import java.io.IOException;

/**
 * A text renderer whose subtitles are shifted in time: the wrapped TextRenderer is driven with the
 * playback position minus the offset, so a positive offset shows each cue that much later and a
 * negative one earlier. The offset is in microseconds and may be changed while playing; it takes
 * effect from the next render.
 */
public final class OffsetTextRenderer implements Renderer {
    /**
     * Created by the constructor and never replaced, so every forwarded call reaches the same
     * instance.
     */
    private final TextRenderer renderer;
    /**
     * Starts at zero, which means no shift until setSubtitleOffsetUs is called.
     */
    private volatile long subtitleOffsetUs;

    public OffsetTextRenderer(TextOutput output, Looper outputLooper) {
        this.renderer = new TextRenderer(output, outputLooper);
    }

    /**
     * Any long is accepted, negative included. Nothing is re-rendered here, so the new value
     * applies from the next position-bearing call.
     */
    public void setSubtitleOffsetUs(long offsetUs) {
        this.subtitleOffsetUs = offsetUs;
    }

    /**
     * Reads the volatile offset once per call. For example, position 10_000_000 with offset
     * 2_000_000 gives 8_000_000, so a cue timed at 8 s appears at 10 s of playback. Offset
     * -500_000 turns 10_000_000 into 10_500_000.
     */
    private long shifted(long positionUs) {
        return positionUs - subtitleOffsetUs;
    }

    @Override
    public String getName() {
        return renderer.getName();
    }

    @Override
    public int getTrackType() {
        return renderer.getTrackType();
    }

    @Override
    public RendererCapabilities getCapabilities() {
        return renderer.getCapabilities();
    }

    @Override
    public void init(int index, PlayerId playerId, Clock clock) {
        renderer.init(index, playerId, clock);
    }

    @Override
    public MediaClock getMediaClock() {
        return renderer.getMediaClock();
    }

    @Override
    public int getState() {
        return renderer.getState();
    }

    /**
     * Only positionUs is shifted. startPositionUs and offsetUs are passed as received.
     */
    @Override
    public void enable(RendererConfiguration configuration, Format[] formats, SampleStream stream, long positionUs,
            boolean joining, boolean mayRenderStartOfStream, long startPositionUs, long offsetUs,
            MediaSource.MediaPeriodId mediaPeriodId) throws ExoPlaybackException {
        renderer.enable(configuration, formats, stream, shifted(positionUs), joining, mayRenderStartOfStream,
                startPositionUs, offsetUs, mediaPeriodId);
    }

    @Override
    public void start() throws ExoPlaybackException {
        renderer.start();
    }

    @Override
    public void replaceStream(Format[] formats, SampleStream stream, long startPositionUs, long offsetUs,
            MediaSource.MediaPeriodId mediaPeriodId) throws ExoPlaybackException {
        // Nothing here is shifted, since no current playback position is passed.
        renderer.replaceStream(formats, stream, startPositionUs, offsetUs, mediaPeriodId);
    }

    @Override
    public SampleStream getStream() {
        return renderer.getStream();
    }

    @Override
    public boolean hasReadStreamToEnd() {
        return renderer.hasReadStreamToEnd();
    }

    /**
     * Returned exactly as the inner renderer reports it, with no offset added back.
     */
    @Override
    public long getReadingPositionUs() {
        return renderer.getReadingPositionUs();
    }

    /**
     * The position is shifted, so the wait is measured on the same time base that render uses.
     */
    @Override
    public long getDurationToProgressUs(long positionUs, long elapsedRealtimeUs) {
        return renderer.getDurationToProgressUs(shifted(positionUs), elapsedRealtimeUs);
    }

    @Override
    public void setCurrentStreamFinal() {
        renderer.setCurrentStreamFinal();
    }

    @Override
    public boolean isCurrentStreamFinal() {
        return renderer.isCurrentStreamFinal();
    }

    @Override
    public void maybeThrowStreamError() throws IOException {
        renderer.maybeThrowStreamError();
    }

    /**
     * A seek resets the inner renderer to the shifted position, keeping it aligned with later
     * render calls.
     */
    @Override
    public void resetPosition(long positionUs, boolean sampleStreamIsResetToKeyFrame) throws ExoPlaybackException {
        renderer.resetPosition(shifted(positionUs), sampleStreamIsResetToKeyFrame);
    }

    /**
     * Asked with the shifted position, matching what resetPosition would then pass.
     */
    @Override
    public boolean supportsResetPositionWithoutKeyFrameReset(long positionUs) {
        return renderer.supportsResetPositionWithoutKeyFrameReset(shifted(positionUs));
    }

    @Override
    public void setPlaybackSpeed(float currentPlaybackSpeed, float targetPlaybackSpeed) throws ExoPlaybackException {
        renderer.setPlaybackSpeed(currentPlaybackSpeed, targetPlaybackSpeed);
    }

    @Override
    public void enableMayRenderStartOfStream() {
        renderer.enableMayRenderStartOfStream();
    }

    @Override
    public void setTimeline(Timeline timeline) {
        renderer.setTimeline(timeline);
    }

    /**
     * Called repeatedly during playback. Each call applies the offset current at that moment, so a
     * changed offset takes effect here.
     */
    @Override
    public void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException {
        renderer.render(shifted(positionUs), elapsedRealtimeUs);
    }

    @Override
    public boolean isReady() {
        return renderer.isReady();
    }

    @Override
    public boolean isEnded() {
        return renderer.isEnded();
    }

    @Override
    public void stop() {
        renderer.stop();
    }

    @Override
    public void disable() {
        renderer.disable();
    }

    @Override
    public void reset() {
        renderer.reset();
    }

    @Override
    public void release() {
        renderer.release();
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        // Messages are forwarded unchanged, so output and option messages reach the inner renderer
        // directly.
        renderer.handleMessage(messageType, message);
    }
}
