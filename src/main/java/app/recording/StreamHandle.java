/*
 * Pairs an opened failover stream with a cleanup callback. Closing the handle closes only the
 * stream and does not invoke cleanup.
 */
package app.recording;

import java.io.Closeable;
import java.io.IOException;

import app.callbacks.DispatchingFunction0;

public final class StreamHandle implements Closeable {

    public final FailoverInputStream stream;
    public final DispatchingFunction0 cleanup;

    public StreamHandle(FailoverInputStream stream, DispatchingFunction0 cleanup) {
        this.stream = stream;
        this.cleanup = cleanup;
    }

    @Override
    public void close() throws IOException {
        this.stream.close();
    }
}
