/*
 * Immutable pair of an arbitrary value and the timestamp given at construction.
 */
package app.content;

/** Значение с меткой времени. */
public final class TimestampedEntry {

    public final Object value;
    public final long timestamp;

    public TimestampedEntry(Object value, long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }
}
