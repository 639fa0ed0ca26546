/*
 * Wraps a transport-stream extractor so that every track it opens goes through a
 * CaptionExtractorOutput, and clears the caption probes' pending bytes and decoders on seek and on
 * release. Clearing on seek stops bytes from before the seek from being joined with samples after
 * it.
 */
package app.net;

import androidx.media3.common.util.UnstableApi;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.ForwardingExtractor;

@UnstableApi
public final class CaptionTsExtractor extends ForwardingExtractor {
    public CaptionExtractorOutput captionOutput;

    @Override
    public void init(ExtractorOutput output) {
        captionOutput = new CaptionExtractorOutput(output);
        super.init(captionOutput);
    }

    @Override
    public void release() {
        // captionOutput is null until init has run, so a seek or release before init reaches only
        // the delegate.
        if (captionOutput != null) {
            captionOutput.resetCaptionTracks();
        }
        super.release();
    }

    @Override
    public void seek(long position, long timeUs) {
        if (captionOutput != null) {
            captionOutput.resetCaptionTracks();
        }
        super.seek(position, timeUs);
    }

    public CaptionTsExtractor(Extractor delegate) {
        super(delegate);
    }
}
