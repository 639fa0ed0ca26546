/*
 * Wraps a stream so that closing it also releases what produced it; the constructor chooses which:
 * mode 0 holds a ReadTrackingInputStream, mode 1 an HttpURLConnection and mode 2 an OkHttp
 * ResponseBody. Only mode 0 changes reads, turning some I/O failures into EpgReceptionException
 * once the tracker has seen data; the other modes pass reads straight through. The read methods
 * declare no IOException, so sneakyThrow lets checked errors escape unchanged.
 */
package app.ratings;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PushbackInputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import okhttp3.ResponseBody;
public final class WrappedInputStream extends FilterInputStream {
    public final int mode;
    public final Object source;

    public WrappedInputStream(FilterInputStream filterInputStream, ReadTrackingInputStream readTrackingInputStream) {
        super(filterInputStream);
        this.mode = 0;
        this.source = readTrackingInputStream;
    }

    public WrappedInputStream(HttpURLConnection httpURLConnection, PushbackInputStream pushbackInputStream) {
        super(pushbackInputStream);
        this.mode = 1;
        this.source = httpURLConnection;
    }

    public WrappedInputStream(ResponseBody responseBody) {
        super(responseBody.byteStream());
        this.mode = 2;
        this.source = responseBody;
    }

    @Override
    public void close() throws IOException {
        // Mode 1 disconnects even when closing the stream throws; mode 2 closes the body only if
        // closing the stream succeeded.
        switch (mode) {
            case 1:
                HttpURLConnection httpURLConnection = (HttpURLConnection) source;
                try {
                    super.close();
                } finally {
                    httpURLConnection.disconnect();
                }
                return;
            case 2:
                super.close();
                ((ResponseBody) source).close();
                return;
            default:
                super.close();
                return;
        }
    }

    @Override
    public int read() {
        try {
            switch (mode) {
                case 0:
                    try {
                        return super.read();
                    } catch (IOException e) {
                        // Interrupts other than socket timeouts pass through unchanged. A timeout
                        // or other I/O error after the tracker's sawData is set is wrapped, which
                        // separates failures in mid-transfer from failures before any data.
                        throw (!(e instanceof InterruptedIOException) || (e instanceof SocketTimeoutException)) && ((ReadTrackingInputStream) this.source).sawData ? EpgReceptionException.wrap(e) : e;
                    }
                default:
                    return super.read();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        try {
            switch (mode) {
                case 0:
                    try {
                        return super.read(buffer, offset, length);
                    } catch (IOException e) {
                        // Same rule as the single-byte read, keyed on the tracker passed to the
                        // constructor rather than on this stream.
                        throw (!(e instanceof InterruptedIOException) || (e instanceof SocketTimeoutException)) && ((ReadTrackingInputStream) this.source).sawData ? EpgReceptionException.wrap(e) : e;
                    }
                default:
                    return super.read(buffer, offset, length);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
