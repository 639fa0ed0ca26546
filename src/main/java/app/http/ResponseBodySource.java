package app.http;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.Util;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.http.ExchangeCodec;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingTimeout;
import okio.Source;
import okio.Timeout;

/**
 * The common part of the response bodies that {@link Http1Codec} opens: reads go to the codec's
 * source under a timeout of their own, a read that fails keeps the connection from further
 * exchanges, and the end of the body moves the codec from state 5 to 6.
 */
abstract class ResponseBodySource implements Source {
    final Http1Codec codec;
    final ForwardingTimeout timeout;
    boolean closed;

    ResponseBodySource(Http1Codec codec) {
        this.codec = codec;
        this.timeout = new ForwardingTimeout(((BufferedSource) codec.source).timeout());
    }

    @Override
    public Timeout timeout() {
        return timeout;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        try {
            return ((BufferedSource) codec.source).read(sink, byteCount);
        } catch (IOException e) {
            ((RealConnection) codec.connection).noNewExchanges$okhttp();
            responseBodyComplete();
            throw e;
        }
    }

    /** Ends the body: state 5 moves to 6 and the timeout is detached; a closed codec stays as it is. */
    final void responseBodyComplete() {
        if (codec.state == 6) {
            return;
        }
        if (codec.state != 5) {
            throw new IllegalStateException("state: " + codec.state);
        }
        Http1Codec.detachTimeout(timeout);
        codec.state = 6;
    }

    /** The checks every read makes first: a count that is not negative, a body not yet closed. */
    final void checkRead(long byteCount) {
        if (byteCount < 0L) {
            throw new IllegalArgumentException("byteCount < 0: " + byteCount);
        }
        if (closed) {
            throw new IllegalStateException("closed");
        }
    }

    /** The body ended before its framing said: the connection takes no further exchange. */
    final ProtocolException unexpectedEnd() {
        ((RealConnection) codec.connection).noNewExchanges$okhttp();
        ProtocolException e = new ProtocolException("unexpected end of stream");
        responseBodyComplete();
        return e;
    }

    /**
     * Skips what is left of the body so the connection can serve the next exchange; if that can't
     * be done in time, the connection takes no further exchange.
     */
    final void discardRest() {
        if (!Util.discard(this, ExchangeCodec.DISCARD_STREAM_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)) {
            ((RealConnection) codec.connection).noNewExchanges$okhttp();
            responseBodyComplete();
        }
    }
}
