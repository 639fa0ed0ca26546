/*
 * Checks RecoverableErrors.isRecoverable, which decides whether a failing address gives way to the
 * next candidate. The test expects HTTP status errors, unknown hosts, socket timeouts and HTTP
 * open failures to be recoverable, and interruptions, HTTP close failures and missing local files
 * not to be.
 */
package app.net;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import androidx.media3.common.PlaybackException;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A stream whose address fails moves on to its next candidate address only after errors another server could mend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecoverableErrorsTest {
    private static final DataSpec SPEC = new DataSpec(Uri.parse("http://localhost/live/u/p/1.ts"));

    /**
     * Wraps a status code in media3's InvalidResponseCodeException with no cause, headers or body.
     */
    private static IOException http(int code) {
        return new HttpDataSource.InvalidResponseCodeException(code, null, null, Collections.emptyMap(), SPEC, new byte[0]);
    }

    @Test
    public void serverAnswersAndNetworkFailuresMoveToTheNextCandidate() {
        assertTrue(RecoverableErrors.isRecoverable(http(404)));
        // The unknown host is only the cause here, so the check must look below the outer
        // IOException.
        assertTrue(RecoverableErrors.isRecoverable(new IOException(new UnknownHostException("nohost"))));
        assertTrue(RecoverableErrors.isRecoverable(new SocketTimeoutException()));
        assertTrue(RecoverableErrors.isRecoverable(new HttpDataSource.HttpDataSourceException(
                SPEC, PlaybackException.ERROR_CODE_IO_UNSPECIFIED, HttpDataSource.HttpDataSourceException.TYPE_OPEN)));
    }

    @Test
    public void interruptionsFailuresOnCloseAndOtherErrorsStop() {
        // A wrapped InterruptedIOException stops, yet the SocketTimeoutException above, a subclass
        // of it, still counts as recoverable, so the timeout case has to be told apart before the
        // interruption case.
        assertFalse(RecoverableErrors.isRecoverable(new IOException(new InterruptedIOException())));
        // the HTTP failure on close decides before the connect failure it wraps
        assertFalse(RecoverableErrors.isRecoverable(new HttpDataSource.HttpDataSourceException(new ConnectException(),
                SPEC, PlaybackException.ERROR_CODE_IO_UNSPECIFIED, HttpDataSource.HttpDataSourceException.TYPE_CLOSE)));
        // A FileNotFoundException with no HTTP or network type falls into the stop group.
        assertFalse(RecoverableErrors.isRecoverable(new FileNotFoundException("/live/u/p/1.ts")));
    }
}
