package app.ui;

/**
 * A finished content-info lookup kept in the cache: its value and when it stops being served
 * (epoch millis).
 */
public final class CacheEntry {
    public final Object value;
    public final long expiresAt;

    public CacheEntry(Object value, long expiresAt) {
        this.value = value;
        this.expiresAt = expiresAt;
    }
}
