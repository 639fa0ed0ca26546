/*
 * Presents several candidate endpoints as one InputStream that can fail over only until the first
 * byte arrives. The constructor opens the first URL that connects, using a 3.5-second connect
 * timeout and a 90-second read timeout. read pulls from the current stream; on an error or an
 * empty end of stream before any data, it closes that stream and calls openNext for the next
 * endpoint. Once bytes have been delivered the endpoint is fixed, the owner's promoteHost is
 * called with its host once, and later errors propagate. Checked exceptions from openNext leave
 * through sneakyThrow, so even the constructor can throw IOException.
 */
package app.ratings;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public final class FallbackInputStream extends InputStream {

    /**
     * Position in urls of the open endpoint; it starts at -1 so the first openNext moves to 0.
     */
    public int index = -1;
    public BufferedInputStream currentStream;

    /**
     * Bytes returned so far; any nonzero value turns off failover in read.
     */
    public long bytesRead;
    public boolean notifiedStart;
    public boolean closed;

    public final List urls;
    public final int connectTimeout;
    public final int readTimeout;
    public final HashMap headers;
    public final String profile;
    public final boolean allowRetry;
    public final XtreamApiClient owner;

    public FallbackInputStream(XtreamApiClient owner, List urls, HashMap headers, String profile, boolean allowRetry) {
        this.owner = owner;
        this.urls = urls;
        this.connectTimeout = 3500;
        this.readTimeout = 90000;
        this.headers = headers;
        this.profile = profile;
        this.allowRetry = allowRetry;
        openNext(null);
    }

    public final void closeCurrent() {
        InputStream inputStream = this.currentStream;
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            } finally {
                this.currentStream = null;
            }
        }
    }

    /**
     * Tries endpoints from index + 1 onward. The first error becomes the primary one and later
     * ones are attached as suppressed; the identity check skips self-suppression, which
     * addSuppressed rejects.
     */
    public final void openNext(IOException previousError) {
        try {
            IOException sueError = previousError;
            while (true) {
                int i = this.index + 1;
                this.index = i;
                if (i < this.urls.size()) {
                    final Endpoint taggedUrl = (Endpoint) this.urls.get(this.index);
                    try {
                        this.currentStream = XtreamApiClient.openStream(taggedUrl.url, this.connectTimeout, this.readTimeout, this.headers, this.profile, this.allowRetry, false);
                        return;
                    } catch (IOException e) {
                        if (sueError == null) {
                            sueError = e;
                        } else if (sueError != e) {
                            sueError.addSuppressed(e);
                        }
                        // A failure that shouldRetry rejects ends the search and is thrown itself,
                        // not the accumulated error.
                        if (!XtreamApiClient.shouldRetry(e)) {
                            throw e;
                        }
                        // If the failing endpoint was the last one, the primary error is thrown
                        // with the rest attached. Example: three URLs that all time out yield the
                        // first timeout carrying two suppressed errors.
                        if (this.index + 1 >= this.urls.size()) {
                            throw sueError;
                        }
                    }
                } else {
                    // Reached when no endpoint is left to try, for example when the list is empty
                    // from the start.
                    if (sueError == null) {
                        sueError = new IOException();
                    }
                    throw sueError;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final int available() throws IOException {
        InputStream inputStream = this.currentStream;
        if (inputStream != null) {
            return inputStream.available();
        }
        return 0;
    }

    @Override
    public final void close() {
        this.closed = true;
        closeCurrent();
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        List sueList = this.urls;
        if (this.closed) {
            throw new IOException();
        }
        while (true) {
            InputStream inputStream = this.currentStream;
            if (inputStream == null) {
                return -1;
            }
            try {
                int read = inputStream.read(buffer, offset, length);
                if (read > 0) {
                    this.bytesRead += read;
                    if (!this.notifiedStart) {
                        this.notifiedStart = true;
                        this.owner.promoteHost(((Endpoint) sueList.get(this.index)).host);
                    }
                } else if (read < 0 && this.bytesRead == 0 && this.index + 1 < sueList.size()) {
                    closeCurrent();
                    openNext(new IOException());
                    continue;
                }
                return read;
            } catch (IOException e) {
                // Failing over on an error needs three things: no byte delivered yet, another
                // endpoint left, and an error that shouldRetry accepts.
                if (this.bytesRead > 0 || this.index + 1 >= sueList.size() || !XtreamApiClient.shouldRetry(e)) {
                    throw e;
                }
                closeCurrent();
                openNext(e);
            }
        }
    }

    @Override
    public final int read() throws IOException {
        byte[] single = new byte[1];
        // Masking with 255 maps the signed byte to 0..255, so a 0xFF data byte is not mistaken for
        // end of stream.
        return read(single, 0, 1) < 0 ? -1 : single[0] & 255;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
