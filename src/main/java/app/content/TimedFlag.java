/*
 * Immutable pairing of a boolean flag with the millisecond timestamp recorded alongside it.
 */
package app.content;

public final class TimedFlag {
    public final boolean enabled;
    public final long timestampMs;

    public TimedFlag(boolean enabled, long timestampMs) {
        this.enabled = enabled;
        this.timestampMs = timestampMs;
    }
}
