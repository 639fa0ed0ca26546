package app.http;

import okio.BufferedSink;
import okio.ForwardingTimeout;
import okio.Sink;
import okio.Timeout;

/**
 * The common part of the request bodies that {@link Http1Codec} opens: writes go to the codec's
 * sink under a timeout of their own, and the end of the body lets the codec read the response
 * headers (state 3).
 */
abstract class RequestBodySink implements Sink {
    final Http1Codec codec;
    final ForwardingTimeout timeout;
    boolean closed;

    RequestBodySink(Http1Codec codec) {
        this.codec = codec;
        this.timeout = new ForwardingTimeout(((BufferedSink) codec.sink).timeout());
    }

    @Override
    public Timeout timeout() {
        return timeout;
    }

    /** A write after the body was closed is refused. */
    final void checkWrite() {
        if (closed) {
            throw new IllegalStateException("closed");
        }
    }

    /** Ends the body: the timeout is detached and the codec moves to state 3. */
    final void requestBodyComplete() {
        Http1Codec.detachTimeout(timeout);
        codec.state = 3;
    }
}
