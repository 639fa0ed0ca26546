package app.dao;

import android.database.sqlite.SQLiteDatabaseLockedException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

/**
 * A failed sync request or a refused sync step. The error code is a short snake_case word
 * ("quota_paused", "session_storage_failed", "http_500" ...) that callers store and later turn
 * into a message; statusCode is the HTTP status, 0 when the failure is local.
 */
public final class SyncApiException extends Exception {
    public final int statusCode;
    /** How long the server asked to wait before the next try; 0 when it gave no delay. */
    public final long retryAfterMillis;
    public final String errorCode;
    /** True when the same request may be sent again as it is. */
    public final boolean retryable;

    /** A local failure: no HTTP status, no wait, not retryable. */
    public SyncApiException(String errorCode) {
        this(0, 0L, errorCode, false);
    }

    public SyncApiException(int statusCode, long retryAfterMillis, String errorCode, boolean retryable) {
        super(errorCode);
        this.statusCode = statusCode;
        this.retryAfterMillis = Math.max(0L, retryAfterMillis);
        this.errorCode = errorCode;
        this.retryable = retryable;
    }

    /**
     * The error code to record for any failure. Wrappers from futures and reflection are looked
     * through, so a CompletionException around an SyncApiException gives that exception's code.
     * Failures that are not SyncApiException get a code from their kind: "database_busy",
     * "network_unavailable", "interrupted", "invalid_response", else "unknown_error".
     */
    public static String errorCodeOf(Throwable error) {
        Throwable cur = error;
        while ((cur instanceof CompletionException || cur instanceof ExecutionException
                || cur instanceof InvocationTargetException) && cur.getCause() != null) {
            cur = cur.getCause();
        }
        if (cur instanceof SyncApiException) {
            String code = ((SyncApiException) cur).errorCode;
            return code != null && !code.isEmpty() ? code : "unknown_error";
        }
        if (cur instanceof SQLiteDatabaseLockedException) {
            return "database_busy";
        }
        if (cur instanceof IOException) {
            return "network_unavailable";
        }
        if (cur instanceof InterruptedException) {
            return "interrupted";
        }
        if (cur instanceof JSONException) {
            return "invalid_response";
        }
        return "unknown_error";
    }
}
