/*
 * Wraps a stream so that close() only flushes, leaving the underlying stream open for whoever owns
 * it. Array writes pass straight through.
 */
package app.core;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class FlushOnCloseOutputStream extends FilterOutputStream {
    @Override
    public final void close() throws IOException {
        flush();
    }

    /**
     * FilterOutputStream's own version of this method writes byte by byte. This override hands the
     * whole range to the wrapped stream in one call.
     */
    @Override
    public final void write(byte[] buffer, int offset, int length) throws IOException {
        this.out.write(buffer, offset, length);
    }

    public FlushOnCloseOutputStream(OutputStream outputStream) {
        super(outputStream);
    }
}
