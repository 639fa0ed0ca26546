package app.epg3;

/**
 * Immutable pair. Nothing here checks either part for null.
 */
public final class StringPair {
    public final String key;
    public final String value;

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
