package app.core;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class CountingOutputStream extends FilterOutputStream {
    public long bytesWritten;

    @Override
    public final void write(int i) throws IOException {
        this.out.write(i);
        this.bytesWritten++;
    }

    /**
     * Overridden so the whole block reaches out in one call. The inherited version loops through
     * write(int) and would count each byte a second time.
     */
    @Override
    public final void write(byte[] bArr, int i, int i2) throws IOException {
        this.out.write(bArr, i, i2);
        this.bytesWritten += i2;
    }

    public CountingOutputStream(OutputStream outputStream) {
        super(outputStream);
    }
}
