/*
 * Holds a cached value together with the elapsed-realtime reading taken when it was stored.
 */
package app.content;

public final class CachedValue {
    public final Object value;
    public final long timestamp;
    public CachedValue(Object value, long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }
}
