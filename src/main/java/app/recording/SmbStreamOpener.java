/*
 * Opens a URL as an input stream, suited to serve as FailoverInputStream's opener. The first
 * attempt uses HttpFetcher.fetchEpgBody, unwrapped from gzip when decode is set; a retryable
 * IOException leads to one more attempt through HttpFetcher.openWithRetry. Either stream is passed
 * through StreamUrlResolver.openPushbackStream, and cancellation is checked before each attempt.
 */
package app.recording;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import kotlin.ExceptionsKt;
import kotlin.jvm.functions.Function1;

import app.core.HttpFetcher;
import app.core.SyncDaoImpl;
import app.ratings.WrappedInputStream;

public final class SmbStreamOpener implements Function1 {
    public final int connectTimeout;
    public final int readTimeout;
    public final boolean decode;
    public final SyncDaoImpl cancellation;
    public final StreamUrlResolver source;

    public SmbStreamOpener(StreamUrlResolver recordingSource, int connectTimeout, int readTimeout, boolean decode, SyncDaoImpl syncDaoImpl) {
        this.source = recordingSource;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.decode = decode;
        this.cancellation = syncDaoImpl;
    }

    @Override
    public final Object invoke(Object o) {
        try {
            String url = (String) o;
            StreamUrlResolver recordingSource = this.source;
            int connectTimeout = this.connectTimeout;
            int readTimeout = this.readTimeout;
            boolean decode = this.decode;
            SyncDaoImpl syncDaoImpl = this.cancellation;
            recordingSource.getClass();
            if (syncDaoImpl != null) {
                syncDaoImpl.throwIfCancelled();
            }
            WrappedInputStream closeable = null;
            try {
                closeable = HttpFetcher.fetchEpgBody(url, connectTimeout, readTimeout, decode, syncDaoImpl);
                FilterInputStream wrappedInputStream = decode ? HttpFetcher.unwrapGzipStream(closeable) : closeable;
                return StreamUrlResolver.openPushbackStream(wrappedInputStream, syncDaoImpl);
            } catch (IOException e) {
                // Closes the body from the failed first attempt, keeping any close failure as
                // suppressed on the original error.
                if (closeable != null) {
                    try {
                        closeable.close();
                    } catch (IOException closeFailure) {
                        if (e != closeFailure) {
                            ExceptionsKt.addSuppressed(e, closeFailure);
                        }
                    }
                }
                // A NonRetryableIOException, a legal-block cause or an HTTP error cause is
                // rethrown at once, with no second attempt.
                if (e instanceof NonRetryableIOException) {
                    throw e;
                }
                if (HttpFetcher.hasLegalBlockCause(e) || HttpFetcher.hasHttpErrorCause(e)) {
                    throw e;
                }
                if (syncDaoImpl != null) {
                    syncDaoImpl.throwIfCancelled();
                }
                // Second attempt through the retrying opener
                try {
                    InputStream openWithRetry = HttpFetcher.openWithRetry(url, connectTimeout, readTimeout, decode, syncDaoImpl);
                    return StreamUrlResolver.openPushbackStream(openWithRetry, syncDaoImpl);
                } catch (IOException e2) {
                    // When the retry fails as well, the first failure is kept as suppressed on the
                    // second, which is the one thrown.
                    if (e != e2) {
                        ExceptionsKt.addSuppressed(e2, e);
                    }
                    throw e2;
                }
            }
        } catch (Throwable undeclared) {
            // invoke cannot declare IOException, so failures leave it undeclared and unchanged.
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows checked exceptions that invoke() cannot declare.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
