package app.http;

import java.io.IOException;

import okio.Buffer;

/**
 * A response body of a known length (Content-Length): it ends after that many bytes, and one that
 * ends sooner is a protocol error.
 */
public final class ChannelLogos extends ResponseBodySource {
    private long bytesRemaining;

    public ChannelLogos(Http1Codec codec, long bytesRemaining) {
        super(codec);
        this.bytesRemaining = bytesRemaining;
        if (bytesRemaining == 0L) {
            responseBodyComplete();
        }
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        checkRead(byteCount);
        if (bytesRemaining == 0L) {
            return -1L;
        }
        long read = super.read(sink, Math.min(bytesRemaining, byteCount));
        if (read == -1L) {
            throw unexpectedEnd();
        }
        bytesRemaining -= read;
        if (bytesRemaining == 0L) {
            responseBodyComplete();
        }
        return read;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (bytesRemaining != 0L) {
            discardRest();
        }
        closed = true;
    }
}
