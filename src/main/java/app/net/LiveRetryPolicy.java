/*
 * Load error policy for live playback that gives media loads at least five retries, treats some
 * errors as fatal, backs off on HTTP 429 and otherwise keeps retry delays to one second or less.
 * getRetryDelayMsFor walks the exception's cause chain twice: first to find fatal causes, then to
 * find the first HTTP status error. A result of C.TIME_UNSET means no retry.
 */
package app.net;

import androidx.media3.common.C;
import androidx.media3.common.ParserException;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.source.UnrecognizedInputFormatException;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

import java.net.ProtocolException;

@UnstableApi
public final class LiveRetryPolicy extends DefaultLoadErrorHandlingPolicy {
    private static final long ONE_SECOND = 1_000;
    private static final long TWO_SECONDS = 2 * ONE_SECOND;
    private static final long FIFTEEN_SECONDS = 15 * ONE_SECOND;

    @Override
    public int getMinimumLoadableRetryCount(@C.DataType int dataType) {
        if (dataType == C.DATA_TYPE_MEDIA) {
            // Media segment loads get five as their minimum retry count; other data types keep the
            // default.
            return 5;
        } else {
            return super.getMinimumLoadableRetryCount(dataType);
        }
    }

    @Override
    public long getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo) {
        boolean mediaParserError = false;
        for (
                Throwable throwable = loadErrorInfo.exception, previousThrowable = null;
                throwable != null;
                previousThrowable = throwable, throwable = throwable.getCause()
        ) {
            // A throwable that is its own cause ends the chain.
            if (throwable == previousThrowable) {
                break;
            }
            // An unrecognized format or a protocol error anywhere in the cause chain stops
            // retries.
            if (throwable instanceof UnrecognizedInputFormatException
                    || throwable instanceof ProtocolException) {
                return C.TIME_UNSET;
            } else if (throwable instanceof ParserException) {
                var mediaLoadData = loadErrorInfo.mediaLoadData;
                int dataType = mediaLoadData != null ? mediaLoadData.dataType : C.DATA_TYPE_UNKNOWN;
                if (dataType != C.DATA_TYPE_MEDIA) {
                    return C.TIME_UNSET;
                }
                mediaParserError = true;
            } else if (throwable instanceof HttpDataSource.InvalidResponseCodeException){
                int responseCode = ((HttpDataSource.InvalidResponseCodeException) throwable).responseCode;
                // HTTP 4xx is fatal except 404, 408 and 429, which stay retryable; 5xx and other
                // codes are left to the checks below.
                if (responseCode >= 400 && responseCode < 500) {
                    switch (responseCode) {
                        case 404, 408, 429 -> {}
                        default -> {
                            return C.TIME_UNSET;
                        }
                    }
                }
            }
        }
        for (Throwable throwable = loadErrorInfo.exception;
             throwable != null;
             throwable = throwable.getCause()) {
            if (throwable instanceof HttpDataSource.InvalidResponseCodeException) {
                int responseCode = ((HttpDataSource.InvalidResponseCodeException) throwable).responseCode;
                // The backoff grows by two seconds per error, kept within two to fifteen seconds:
                // errorCount 1 gives 2000 ms, 3 gives 6000 ms and 10 gives 15000 ms.
                if (responseCode == 429) {
                    return Math.min(FIFTEEN_SECONDS,
                            Math.max(TWO_SECONDS, loadErrorInfo.errorCount * TWO_SECONDS));
                }
                // Only the first HTTP status error in the chain is considered.
                break;
            } else if (throwable.getCause() == throwable) {
                break;
            }
        }
        long delayMs = super.getRetryDelayMsFor(loadErrorInfo);
        // When the default policy declines to retry a media parser error noted above, the load is
        // retried after one second instead.
        if (delayMs == C.TIME_UNSET && mediaParserError) {
            return ONE_SECOND;
        }
        // Caps the default delay at one second; C.TIME_UNSET is a large negative value, so min
        // keeps it and a declined retry stays declined.
        return Math.min(ONE_SECOND, delayMs);
    }
}
