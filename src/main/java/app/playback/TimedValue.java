/*
 * Immutable record of two timestamps, a pinned flag and a payload that is a List or a String,
 * depending on which constructor built it.
 */
package app.playback;

import java.util.List;

public final class TimedValue {
    public final long updatedAt;
    public final long expiresAt;
    public final boolean pinned;
    public final Object value;

    public TimedValue(long updatedAt, long expiresAt, boolean pinned, List items) {
        this.updatedAt = updatedAt;
        this.expiresAt = expiresAt;
        this.pinned = pinned;
        this.value = items;
    }

    /**
     * Takes pinned first, unlike the list constructor, and stores label as the value.
     */
    public TimedValue(boolean pinned, String label, long updatedAt, long expiresAt) {
        this.updatedAt = updatedAt;
        this.expiresAt = expiresAt;
        this.value = label;
        this.pinned = pinned;
    }
}
