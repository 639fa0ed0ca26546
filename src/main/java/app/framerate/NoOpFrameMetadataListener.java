/*
 * VideoFrameMetadataListener whose callback ignores every frame, for places that need a listener
 * but no per-frame metadata.
 */
package app.framerate;

import android.media.MediaFormat;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.video.VideoFrameMetadataListener;

/**
 * Пустой listener: метаданные кадра не используются.
 */
public final class NoOpFrameMetadataListener implements VideoFrameMetadataListener {

    @Override
    public void onVideoFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs, Format format, MediaFormat mediaFormat) {
    }
}
