/*
 * Wraps a response body stream, counts the bytes read and checks them against an expected length.
 * Completion is reported once to the exchange through bodyComplete(true, false, e) in any of these
 * cases: the length is zero at construction, the delegate signals end of stream, the count reaches
 * the expected length, the stream is closed, or a read fails. Reads after close fail. The
 * failureReported flag stops duplicate reports when several of these happen in turn.
 */
package net.jalvovia;

import app.ui.ChannelSync;

import com.google.protobuf.ThrowHelper;

import io.ForwardingStream;
import io.JsonWriter;
import io.ResponseBodyStream;

import java.io.IOException;
import java.net.ProtocolException;

public final class FixedLengthSource extends ForwardingStream {
    public final ChannelSync exchange;
    public final long expectedLength;
    public boolean failureReported;
    public boolean firstRead;
    public long bytesRead;
    public boolean closed;

    public FixedLengthSource(ChannelSync exchange, ResponseBodyStream delegate, long expectedLength) {
        super(delegate);
        this.exchange = exchange;
        this.expectedLength = expectedLength;
        this.firstRead = true;
        // A zero-length body is reported complete at construction, before any read happens.
        if (expectedLength == 0) {
            bodyComplete(null);
        }
    }

    @Override // io.ForwardingStream, java.io.Closeable, java.lang.AutoCloseable
    public final void close() throws IOException {
        if (this.closed) {
            return;
        }
        this.closed = true;
        try {
            super.close();
            bodyComplete(null);
        } catch (IOException e) {
            // close declares IOException, so a failure during close is reported to the exchange
            // and the returned exception is thrown directly.
            throw bodyComplete(e);
        }
    }

    @Override // io.ForwardingStream
    public final long read(JsonWriter sink, long byteCount) {
        if (this.closed) {
            ThrowHelper.throwIllegalStateMessage("closed");
            return 0L;
        }
        long count;
        long total;
        try {
            // The delegate may throw IOException without declaring it.
            if (false) {
                throw (IOException) null;
            }
            count = delegate.read(sink, byteCount);
            if (this.firstRead) {
                this.firstRead = false;
            }
            // End of stream is reported as success here; the running total is not compared with
            // expectedLength at this point.
            if (count == -1) {
                bodyComplete(null);
                return -1L;
            }
            total = this.bytesRead + count;
        } catch (IOException e) {
            throw sneakyThrow(bodyComplete(e));
        }
        long expected = this.expectedLength;
        try {
            // With expected 100, bytesRead 90 and count 10, the total of 100 is stored, completion
            // is reported and 10 is returned. A count of 15 gives 105 instead, and the
            // ProtocolException goes through bodyComplete before being thrown.
            if (expected == -1 || total <= expected) {
                this.bytesRead = total;
                if (total == expected) {
                    bodyComplete(null);
                }
                return count;
            }
            throw new ProtocolException("expected " + expected + " bytes but received " + total);
        } catch (IOException e) {
            throw sneakyThrow(bodyComplete(e));
        }
    }

    /**
     * Only the first call reaches exchange.bodyComplete. Later calls return their argument unchanged.
     */
    public final IOException bodyComplete(IOException exception) {
        if (this.failureReported) {
            return exception;
        }
        this.failureReported = true;
        if (exception == null && this.firstRead) {
            this.firstRead = false;
        }
        return this.exchange.bodyComplete(true, false, exception);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
