/*
 * Each write and flush first calls the token's throwIfCancelled, and only then forwards to the
 * wrapped stream.
 */
package app.core;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Passes writes through to the wrapped stream, failing once the backup's cancellation token is cancelled. */
public final class GuardedOutputStream extends FilterOutputStream {
    public final CancellationToken cancellation;

    public GuardedOutputStream(CancellationToken cancellation, OutputStream out) {
        super(out);
        this.cancellation = cancellation;
    }

    @Override
    public void write(int b) throws IOException {
        cancellation.throwIfCancelled();
        out.write(b);
    }

    /**
     * Forwards the whole range in one call, instead of FilterOutputStream's default of one
     * write(int) per byte.
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        cancellation.throwIfCancelled();
        out.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        // Checked before flushing, so a cancelled token stops buffered data being pushed on.
        cancellation.throwIfCancelled();
        out.flush();
    }
}
