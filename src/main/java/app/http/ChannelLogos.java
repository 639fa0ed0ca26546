package app.http;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.Util;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.http.ExchangeCodec;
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
        if (byteCount < 0L) {
            throw new IllegalArgumentException("byteCount < 0: " + byteCount);
        }
        if (closed) {
            throw new IllegalStateException("closed");
        }
        if (bytesRemaining == 0L) {
            return -1L;
        }
        long read = super.read(sink, Math.min(bytesRemaining, byteCount));
        if (read == -1L) {
            ((RealConnection) codec.connection).noNewExchanges$okhttp();
            ProtocolException e = new ProtocolException("unexpected end of stream");
            responseBodyComplete();
            throw e;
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
        // What is left of the body is skipped so the connection can serve the next exchange; if
        // that can't be done in time, the connection takes no further exchange.
        if (bytesRemaining != 0L
                && !Util.discard(this, ExchangeCodec.DISCARD_STREAM_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)) {
            ((RealConnection) codec.connection).noNewExchanges$okhttp();
            responseBodyComplete();
        }
        closed = true;
    }
}
