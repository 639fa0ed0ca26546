/*
 * Immutable holder pairing a key and value with an expiry time; nothing here checks expiry.
 */
package app.core;

public final class CacheRecord {
    public final long expiresAt;
    public final String key;
    public final String value;

    public CacheRecord(String key, String value, long expiresAt) {
        this.key = key;
        this.value = value;
        this.expiresAt = expiresAt;
    }
}
