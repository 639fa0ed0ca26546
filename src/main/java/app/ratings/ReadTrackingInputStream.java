/*
 * Filter stream that records whether any byte has passed through: sawData turns true on the first
 * byte read and never resets, while end of stream and zero-length reads leave it unchanged.
 */
package app.ratings;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ReadTrackingInputStream extends FilterInputStream {

    public boolean sawData;

    public ReadTrackingInputStream(InputStream inputStream) {
        super(inputStream);
    }

    @Override
    public final int read() throws IOException {
        int read = super.read();
        if (read >= 0) {
            this.sawData = true;
        }
        return read;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        int read = super.read(buffer, offset, length);
        if (read > 0) {
            this.sawData = true;
        }
        return read;
    }

}
