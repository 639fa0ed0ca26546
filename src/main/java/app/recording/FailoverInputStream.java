/*
 * Presents an ordered list of candidate sources as one InputStream, opening them one by one
 * through the opener and moving on when a source fails or ends before yielding any byte. advance
 * opens the source at index, and read drives the fallback; once any byte has been returned, end of
 * stream and errors go straight to the caller, so the output never mixes bytes from two sources.
 * The first successful read reports the serving source's serverBaseUrl to onSourceChanged once.
 * The optional cancellation object is checked around every open and read, and close makes later
 * reads fail. The constructor opens nothing, so read returns -1 until advance has been called.
 */
package app.recording;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.List;

import kotlin.ExceptionsKt;
import kotlin.collections.CollectionsKt;

import app.core.SyncDaoImpl;

public final class FailoverInputStream extends InputStream {


    /**
     * sources must be non-null, which getClass enforces; currentUrl starts as the first source's
     * url, or "" for an empty list or a null url, before anything is opened.
     */
    public FailoverInputStream(List sources, SmbStreamOpener opener, ItemHandler onSourceChanged, SyncDaoImpl cancellation) {
        super();
        sources.getClass();
        this.sources = sources;
        this.opener = opener;
        this.onSourceChanged = onSourceChanged;
        this.cancellation = cancellation;
        this.singleByte = new byte[1];
        ConnectionAttempt connectionAttempt = (ConnectionAttempt) CollectionsKt.firstOrNull(sources);

        String url;
        if (connectionAttempt != null) {
            url = connectionAttempt.url;
        } else {
            url = null;
        }
        this.currentUrl = url != null ? url : "";
    }

    public boolean closed;
    /**
     * Position of the next source advance will open; it only grows, so each source is tried at
     * most once.
     */
    public int index;
    public InputStream current;
    /**
     * Set by the first positive read; from then on failover is off for good.
     */
    public boolean hasReadData;
    /**
     * Keeps onSourceChanged to at most one call per stream.
     */
    public boolean notified;
    public ConnectionAttempt currentSource;
    public String currentUrl;

    @Override
    public final int available() throws IOException {
        InputStream inputStream = this.current;
        return inputStream != null ? inputStream.available() : 0;
    }

    @Override
    public final void close() throws IOException {
        if (!this.closed) {
            this.closed = true;
            InputStream inputStream = this.current;
            // Fields are cleared before closing, and the closed flag makes repeated close calls
            // no-ops.
            this.current = null;
            this.currentSource = null;
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        List list = this.sources;
        buffer.getClass();
        // A zero-length request returns 0 without checking cancellation, the closed state or
        // whether a source is open.
        if (length == 0) {
            return 0;
        }

        while (true) {
            SyncDaoImpl syncDaoImpl = this.cancellation;
            if (syncDaoImpl != null) {
                syncDaoImpl.throwIfCancelled();
            }
            if (this.closed) {
                com.google.protobuf.ThrowHelper.throwIomError("Stream closed");
                return 0;
            }
            InputStream inputStream = this.current;
            if (inputStream == null) {
                return -1;
            }
            try {
                int read = inputStream.read(buffer, offset, length);
                if (syncDaoImpl != null) {
                    syncDaoImpl.throwIfCancelled();
                }
                ConnectionAttempt connectionAttempt;
                if (read > 0) {
                    this.hasReadData = true;
                    if (!this.notified) {
                        this.notified = true;
                        ItemHandler itemHandler = this.onSourceChanged;
                        connectionAttempt = this.currentSource;
                        // Reports the source that actually delivered the first bytes, or null when
                        // none is recorded.
                        itemHandler.invoke(connectionAttempt != null ? connectionAttempt.serverBaseUrl : null);
                    }
                } else if (read < 0 && !this.hasReadData && this.index < list.size()) {
                    // Source ended before giving any data: switch to the next one
                    inputStream = this.current;
                    this.current = null;
                    this.currentSource = null;
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException unused) {
                        }
                    }
                    // This call sits inside the try, so an IOException thrown by advance is
                    // handled by the catch below like a read failure.
                    advance(null);
                    continue;
                }
                return read;
            } catch (IOException e) {
                // Cancellation is checked first so that a cancelled read surfaces as cancellation
                // rather than as the I/O error.
                if (syncDaoImpl != null) {
                    syncDaoImpl.throwIfCancelled();
                }
                if (!this.hasReadData) {
                    // An interruption (other than a timeout) anywhere in the cause chain stops the failover
                    boolean interrupted = false;
                    Throwable th = e;
                    while (th != null) {
                        if (th instanceof InterruptedIOException && !(th instanceof SocketTimeoutException)) {
                            interrupted = true;
                            break;
                        }
                        Throwable cause = th.getCause();
                        // Stops at a cause that refers to itself, which would otherwise loop
                        // forever.
                        th = cause != th ? cause : null;
                    }
                    // Example with sources A, B, C: advance opens A (index 1); A reads -1 at once,
                    // so B is opened (index 2); B times out, which is not an interruption, so C is
                    // opened (index 3); if C fails too, index equals the size and the error is
                    // thrown.
                    if (!interrupted && this.index < list.size()) {
                        InputStream previous = this.current;
                        this.current = null;
                        this.currentSource = null;
                        if (previous != null) {
                            try {
                                previous.close();
                            } catch (IOException closeFailure) {
                                if (e != closeFailure) {
                                    // A close failure is kept as suppressed on the read failure
                                    // rather than replacing it.
                                    ExceptionsKt.addSuppressed(e, closeFailure);
                                }
                            }
                        }
                        advance(e);
                        continue;
                    }
                }
                // Reached after data has flowed, on an interruption, or when no source is left.
                throw e;
            }
        }
    }

    public final void advance(IOException previousFailure) {
        try {
            while (true) {
                List list = this.sources;
                if (this.index >= list.size()) {
                    // Out of sources: throws the latest open failure, carrying the earlier ones,
                    // or a bare IOException when none was recorded.
                    throw previousFailure == null ? new IOException() : previousFailure;
                }
                SyncDaoImpl syncDaoImpl = this.cancellation;
                if (syncDaoImpl != null) {
                    syncDaoImpl.throwIfCancelled();
                }
                // A closed stream stops trying sources and fails with "Stream closed" instead.
                if (this.closed) {
                    break;
                }
                ConnectionAttempt connectionAttempt = (ConnectionAttempt) list.get(this.index++);
                this.currentSource = connectionAttempt;
                this.currentUrl = connectionAttempt.url;

                try {
                    // Returns on the first successful open, with index already past that source.
                    this.current = (InputStream) this.opener.invoke(this.currentUrl);
                    return;
                } catch (Exception failure) {
                    // Failures that are not IOExceptions propagate at once, without trying another
                    // source.
                    if (!(failure instanceof IOException)) {
                        throw failure;
                    }
                    IOException e2 = (IOException) failure;
                    if (syncDaoImpl != null) {
                        syncDaoImpl.throwIfCancelled();
                    }
                    if (previousFailure != null && previousFailure != e2) {
                        // Each new failure carries the previous one as suppressed, so the final
                        // exception holds every failed attempt.
                        ExceptionsKt.addSuppressed(e2, previousFailure);
                    }
                    this.current = null;
                    this.currentSource = null;
                    Throwable th = e2;
                    while (th != null) {
                        if (th instanceof InterruptedIOException && !(th instanceof SocketTimeoutException)) {
                            throw e2;
                        }
                        Throwable cause = th.getCause();
                        th = cause != th ? cause : null;
                    }
                    previousFailure = e2;
                }
            }
            com.google.protobuf.ThrowHelper.throwIomError("Stream closed");
        } catch (Throwable undeclared) {
            // advance declares no checked exception, so IOExceptions leave it undeclared and
            // unchanged.
            throw sneakyThrow(undeclared);
        }
    }

    public final byte[] singleByte;
    public final ItemHandler onSourceChanged;
    public final List sources;
    public final SyncDaoImpl cancellation;
    public final SmbStreamOpener opener;

    @Override
    public final int read() throws IOException {
        int read = read(this.singleByte, 0, 1);
        // Masks to 0..255 so a 0xFF byte reads as 255 and cannot be mistaken for -1, the end of
        // the stream.
        return read < 0 ? -1 : this.singleByte[0] & 255;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
