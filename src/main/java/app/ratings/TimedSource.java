/*
 * Pairs request parameters with the wall-clock time, in milliseconds, at which this object was
 * created.
 */
package app.ratings;

public final class TimedSource {
    public final RequestParams source;
    public final long timestamp;

    public TimedSource(RequestParams requestParams) {
        this.source = requestParams;
        this.timestamp = System.currentTimeMillis();
    }
}
