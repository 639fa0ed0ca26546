/*
 * Pairs a validity flag with a long timestamp.
 */
package app.cache2;

public final class TimestampedFlag {
    public final boolean valid;
    public final long timestamp;

    public TimestampedFlag(long timestamp, boolean valid) {
        this.valid = valid;
        this.timestamp = timestamp;
    }
}
