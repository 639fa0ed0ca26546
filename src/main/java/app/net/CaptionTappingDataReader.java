/*
 * Wraps a data reader so that the bytes it delivers are also copied into a caption track's
 * pending-sample buffer, letting that track inspect sample data the extractor streams straight
 * from input.
 */
package app.net;

import androidx.media3.common.DataReader;
import androidx.media3.common.util.UnstableApi;

import java.io.IOException;

@UnstableApi
public final class CaptionTappingDataReader implements DataReader {
    public final CaptionTrackOutput captionTrack;
    public final DataReader delegate;

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int bytesRead = delegate.read(buffer, offset, readLength);
        // Zero-byte reads and negative end-of-input results copy nothing, and the delegate's
        // result is returned unchanged either way.
        if (bytesRead > 0) {
            captionTrack.appendToBuffer(buffer, offset, bytesRead);
        }
        return bytesRead;
    }

    public CaptionTappingDataReader(CaptionTrackOutput captionTrack, DataReader delegate) {
        this.captionTrack = captionTrack;
        this.delegate = delegate;
    }
}
