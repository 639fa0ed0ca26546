/*
 * Reads the body straight from the codec's source until the source reports end of stream, then
 * completes the body once. Close completes it early when the end was never seen.
 */
package app.http;

import java.io.IOException;

import okio.Buffer;

/**
 * A response body with neither a length nor chunks: it lasts until the peer closes the stream.
 */
public final class UnknownLengthSource extends ResponseBodySource {
    private boolean inputExhausted;

    public UnknownLengthSource(Http1Codec codec) {
        super(codec);
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        checkRead(byteCount);
        if (inputExhausted) {
            return -1L;
        }
        long read = super.read(sink, byteCount);
        if (read == -1L) {
            // Remembered so later reads return -1 at once without touching the source.
            inputExhausted = true;
            responseBodyComplete();
            return -1L;
        }
        return read;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (!inputExhausted) {
            responseBodyComplete();
        }
        closed = true;
    }
}
