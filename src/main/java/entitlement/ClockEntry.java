package entitlement;

/**
 * A tagged key of four values: hash (the tag), timestamp and elapsedMillis (two longs) and
 * bootCount (an int). The search results adapter keys a row's favourite query with it: the content
 * type, the owner (user) id, the playlist id and the content id.
 */
public final class ClockEntry {
    public final Object hash;
    public final long timestamp;
    public final long elapsedMillis;
    public final int bootCount;

    public ClockEntry(Object hash, long timestamp, int bootCount, long elapsedMillis) {
        this.hash = hash;
        this.timestamp = timestamp;
        this.bootCount = bootCount;
        this.elapsedMillis = elapsedMillis;
    }
}
