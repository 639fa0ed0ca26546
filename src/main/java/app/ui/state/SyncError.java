/*
 * Immutable description of a sync failure: flags, HTTP code, attempt count, source text, error
 * type, cause, extras and details. When no type is given, classify derives one from the flags and
 * from keywords in the source text. withCause and withDetails return new instances and never alter
 * this one, and both collections are copied and wrapped read-only.
 */
package app.ui.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SyncError {
    public final int attempt;
    public final Throwable cause;
    public final boolean cancelled;
    public final List details;
    public final int errorType;
    public final Map extras;
    public final boolean fatal;
    public final int httpCode;
    public final boolean retryable;
    public final String source;

    public SyncError(boolean fatal, boolean cancelled, int httpCode, int attempt, String source, int errorType, Throwable cause, Map map, boolean retryable, List details) {
        this.fatal = fatal;
        this.cancelled = cancelled;
        this.httpCode = httpCode;
        this.attempt = attempt;
        this.source = source;
        // Zero means "unset", so the type is derived from the flags and source; any nonzero type
        // is kept as given.
        this.errorType = errorType == 0 ? classify(source, fatal, cancelled) : errorType;
        this.cause = cause;
        // Defensive copies wrapped read-only; a null map or list throws NullPointerException from
        // these copy constructors.
        this.extras = Collections.unmodifiableMap(new LinkedHashMap(map));
        this.retryable = retryable;
        this.details = Collections.unmodifiableList(new ArrayList(details));
    }

    public static SyncError fromMessage(String source) {
        // With both flags false, classify can only return 2 or 3 here, depending on the source
        // text.
        return new SyncError(false, false, 0, 0, source, classify(source, false, false));
    }

    /**
     * Returns 1 for fatal and not cancelled, and 2 for cancelled. Otherwise it returns 3 if the
     * lowercased source contains a listed parse, URL or HTTP 4xx token, or "critical", and 2 if
     * not. Example: "HTTP 404 Not Found" lowercases to "http 404 not found", matches "http 404"
     * and gives 3.
     */
    public static int classify(String source, boolean fatal, boolean cancelled) {
        if (fatal && !cancelled) {
            return 1;
        }
        if (cancelled) {
            return 2;
        }
        // Locale.ROOT keeps lowercasing independent of the device locale. A null source becomes ""
        // and so ends as 2.
        String lower = source == null ? "" : source.toLowerCase(Locale.ROOT);
        String[] fatalTokens = new String[]{"xml parsing", "xmlpullparser", "unterminated entity", "malformed", "corrupt gzip", "not in gzip", "unknown protocol", "no protocol", "malformedurl", "http 400", "http 401", "http 403", "http 404", "http 410"};
        if (lower != null) {
            for (String token : fatalTokens) {
                if (lower.contains(token)) {
                    return 3;
                }
            }
        }
        // Example: "Critical timeout" matches no listed token but contains "critical", so it gives
        // 3; "timeout" gives 2.
        return (lower == null || !lower.contains("critical")) ? 2 : 3;
    }

    public static SyncError ofCode(int httpCode, int attempt, String source) {
        // Sets both fatal and cancelled, and retryable is false, so shouldRetry returns false for
        // these.
        return new SyncError(true, true, httpCode, attempt, source, 2);
    }

    public static SyncError ofGeneric(String source) {
        return new SyncError(false, false, 0, 0, source, 2);
    }

    /**
     * Retries only when marked retryable and neither fatal nor cancelled. Instances from the
     * six-argument constructor have retryable false, so they never retry.
     */
    public boolean shouldRetry() {
        if (!this.retryable || this.fatal || this.cancelled) {
            return false;
        }
        return true;
    }

    public SyncError withCause(Throwable cause, Map extras) {
        // Incoming extras overwrite existing keys of the same name. A null cause keeps the current
        // one.
        Map merged = new LinkedHashMap(this.extras);
        if (extras != null) {
            merged.putAll(extras);
        }
        Throwable nextCause = cause != null ? cause : this.cause;
        boolean retryable = this.retryable;
        return new SyncError(this.fatal, this.cancelled, this.httpCode, this.attempt, this.source, this.errorType, nextCause, merged, retryable, this.details);
    }

    public SyncError withDetails(List details) {
        // A null list is replaced by an empty one, which avoids the NullPointerException the
        // constructor's copy would throw.
        List normalized = details != null ? details : Collections.EMPTY_LIST;
        return new SyncError(this.fatal, this.cancelled, this.httpCode, this.attempt, this.source, this.errorType, this.cause, this.extras, this.retryable, normalized);
    }

    /**
     * Defaults cause to null, extras and details to empty, and retryable to false.
     */
    public SyncError(boolean fatal, boolean cancelled, int httpCode, int attempt, String source, int errorType) {
        this(fatal, cancelled, httpCode, attempt, source, errorType, null, Collections.EMPTY_MAP, false, Collections.EMPTY_LIST);
    }

}
