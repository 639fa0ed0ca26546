/*
 * Immutable pairing of any value with a long timestamp fixed at construction.
 */
package app.content;

/** Значение с меткой времени. */
public final class TimestampedValue {

    public final Object value;
    public final long timestamp;

    public TimestampedValue(Object value, long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }
}
