/*
 * Wraps a request body writer and counts the bytes passed through it against an expected length.
 * Writes go to the delegate only while the running total stays within that length. Close succeeds
 * only when the total matches it exactly. The end of the body, or the first delegate failure, is
 * reported to the exchange through bodyComplete(false, true, e), and a failure is then rethrown
 * unchecked. The closed flag makes any write after close fail. The failureReported flag means the
 * exchange hears about the body's end at most once, whichever of write, flush or close gets there
 * first.
 */
package net.jalvovia;

import androidx.media3.exoplayer.hls.InflateAndConcat;

import app.ui.ChannelSync;

import com.google.protobuf.ThrowHelper;

import io.JsonWriter;
import io.RequestBodyWriter;
import io.StreamTimeout;

import java.io.IOException;
import java.net.ProtocolException;

public final class FixedLengthSink implements RequestBodyWriter {
    public final RequestBodyWriter delegate;
    public final ChannelSync exchange;
    /**
     * A value of -1 turns off the length checks; any other value is the exact byte count that
     * write may not exceed and close requires.
     */
    public final long expectedLength;
    /**
     * Set by the first bodyComplete call, so the exchange's bodyComplete runs at most once for
     * this sink.
     */
    public boolean failureReported;
    public long bytesWritten;
    public boolean closed;

    public FixedLengthSink(ChannelSync exchange, RequestBodyWriter delegate, long expectedLength) {
        this.exchange = exchange;
        this.delegate = delegate;
        this.expectedLength = expectedLength;
    }

    @Override // io.RequestBodyWriter
    public final void write(JsonWriter source, long byteCount) {
        IOException e;
        // Writes after close go through ThrowHelper.throwIllegalStateMessage and never reach the delegate.
        if (this.closed) {
            ThrowHelper.throwIllegalStateMessage("closed");
            return;
        }
        long expected = this.expectedLength;
        // With expected 10, 8 bytes written and byteCount 3, the total is 11 and the write fails
        // with "expected 10 bytes but received 11" without reaching the delegate or the exchange.
        if (expected == -1 || this.bytesWritten + byteCount <= expected) {
            try {
                // The delegate may throw IOException without declaring it.
                if (false) {
                    throw (IOException) null;
                }
                this.delegate.write(source, byteCount);
                // The count grows only after the delegate accepts the bytes, so a failed write
                // leaves bytesWritten unchanged.
                this.bytesWritten += byteCount;
                return;
            } catch (IOException e2) {
                e = e2;
            }
        } else {
            throw sneakyThrow(new ProtocolException(InflateAndConcat.startBuilder(expected, "expected ", " bytes but received ").append(this.bytesWritten + byteCount).toString()));
        }
        // A delegate failure is first reported to the exchange, and whatever exception
        // bodyComplete returns is thrown in its place.
        throw sneakyThrow(bodyComplete(e));
    }

    public final void closeDelegate() throws IOException {
        this.delegate.close();
    }

    @Override // io.RequestBodyWriter
    public final StreamTimeout timeout() {
        return this.delegate.timeout();
    }

    @Override // io.RequestBodyWriter, java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
        IOException e;
        if (this.closed) {
            return;
        }
        // The flag is set before the length check, so a repeated close returns early even when
        // this one throws.
        this.closed = true;
        long expected = this.expectedLength;
        // With expected 10 and only 7 bytes written, close throws "unexpected end of stream"
        // without closing the delegate or notifying the exchange.
        if (expected == -1 || this.bytesWritten == expected) {
            try {
                closeDelegate();
                // Reported only after the delegate closes cleanly; this signals success to the
                // exchange.
                bodyComplete(null);
                return;
            } catch (IOException e2) {
                e = e2;
            }
        } else {
            throw sneakyThrow(new ProtocolException("unexpected end of stream"));
        }
        throw sneakyThrow(bodyComplete(e));
    }

    /**
     * Only the first call reaches exchange.bodyComplete. Later calls return their argument unchanged.
     */
    public final IOException bodyComplete(IOException exception) {
        if (this.failureReported) {
            return exception;
        }
        this.failureReported = true;
        return this.exchange.bodyComplete(false, true, exception);
    }

    public final void flushDelegate() throws IOException {
        this.delegate.flush();
    }

    @Override // io.RequestBodyWriter, java.io.Flushable
    public final void flush() {
        try {
            flushDelegate();
        } catch (IOException e) {
            // Flush failures take the same path as write failures: they are reported once to the
            // exchange and then thrown unchecked.
            throw sneakyThrow(bodyComplete(e));
        }
    }

    @Override // java.lang.Object
    public final String toString() {
        return FixedLengthSink.class.getSimpleName() + "(" + this.delegate + ")";
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
