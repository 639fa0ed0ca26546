/*
 * Wraps an OkHttp response body as the InputStream handed to Glide, checking the body length
 * through Glide's ContentLengthInputStream. Reads are serialized on lock, any IOException closes
 * the stream, and close marks it closed once and schedules a DeferredTargetRunnable for it on the
 * given executor.
 */
package app.image.glide;

import app.epg3.DeferredTargetRunnable;
import app.recording.NamedThreadFactory;

import com.google.protobuf.ThrowHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import com.bumptech.glide.util.ContentLengthInputStream;

import okhttp3.ResponseBody;

public final class ResponseBodyStream extends InputStream {
    public static final ExecutorService closer = Executors.newSingleThreadExecutor(new NamedThreadFactory(9));
    public final ResponseBody response;
    public final InputStream limitedStream;
    public final Executor executor;
    public final Object lock = new Object();
    public final AtomicBoolean closed = new AtomicBoolean();

    public ResponseBodyStream(ResponseBody response, Executor executor) {
        this.response = response;
        // A body that ends before its declared length surfaces as an IOException instead of a
        // truncated image.
        this.limitedStream = ContentLengthInputStream.obtain(response.byteStream(), response.contentLength());
        this.executor = executor;
    }

    @Override
    public int read() throws IOException {
        synchronized (lock) {
            // Checked inside the lock on every operation, so no bytes are read after close; a read
            // already under way is not interrupted by this flag.
            checkNotClosed();
            try {
                return limitedStream.read();
            } catch (IOException error) {
                // Closing on a read error schedules the body's release without waiting for the
                // reader to call close.
                close();
                throw error;
            }
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        synchronized (lock) {
            checkNotClosed();
            try {
                return limitedStream.read(buffer, offset, length);
            } catch (IOException error) {
                close();
                throw error;
            }
        }
    }

    @Override
    public long skip(long bytes) throws IOException {
        synchronized (lock) {
            checkNotClosed();
            try {
                return limitedStream.skip(bytes);
            } catch (IOException error) {
                close();
                throw error;
            }
        }
    }

    @Override
    public int available() throws IOException {
        synchronized (lock) {
            checkNotClosed();
            try {
                return limitedStream.available();
            } catch (IOException error) {
                close();
                throw error;
            }
        }
    }

    @Override
    public void close() {
        // Only the first close schedules the release, off the calling thread
        if (closed.compareAndSet(false, true)) {
            executor.execute(new DeferredTargetRunnable(this, 22));
        }
    }

    public void checkNotClosed() {
        if (closed.get()) {
            ThrowHelper.throwIomError("Image response is closed");
        }
    }
}
