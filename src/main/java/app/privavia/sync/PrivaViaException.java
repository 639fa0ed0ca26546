package app.privavia.sync;

/**
 * A failed PrivaVia request or a refused sync step. code is a short snake_case word
 * ("network_unavailable", "response_too_large", "http_500" ...); httpStatus is the HTTP status, 0
 * when the failure is local.
 */
public final class PrivaViaException extends Exception {
    public final int httpStatus;
    /** How long the server asked to wait before the next try; 0 when it gave no delay. */
    public final long retryAfterMillis;
    public final String code;
    /** True when the same request may be sent again as it is. */
    public final boolean retryable;

    /** A local failure: no HTTP status, no wait, not retryable. */
    public PrivaViaException(String code) {
        this(0, 0L, code, false);
    }

    public PrivaViaException(int httpStatus, long retryAfterMillis, String code, boolean retryable) {
        super(code);
        this.httpStatus = httpStatus;
        this.retryAfterMillis = Math.max(0L, retryAfterMillis);
        this.code = code;
        this.retryable = retryable;
    }
}
