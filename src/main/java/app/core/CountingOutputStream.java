/*
 * FilterOutputStream that passes every write on to the wrapped stream and adds the number of bytes
 * written to the public bytesWritten total.
 */
package app.core;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class CountingOutputStream extends FilterOutputStream {
    public long bytesWritten;

    @Override
    public final void write(int b) throws IOException {
        this.out.write(b);
        this.bytesWritten++;
    }

    @Override
    public final void write(byte[] buffer, int offset, int length) throws IOException {
        // The length is added only after out.write returns, so a write that throws leaves the
        // total unchanged. Overriding this form also stops FilterOutputStream from splitting the
        // array into one write per byte.
        this.out.write(buffer, offset, length);
        this.bytesWritten += length;
    }

    public CountingOutputStream(OutputStream outputStream) {
        super(outputStream);
    }
}
