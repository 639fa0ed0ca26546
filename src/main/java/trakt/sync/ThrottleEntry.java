package trakt.sync;

/**
 * The last refresh request of one user: its playlist, its scope (0 for all playlists) and its
 * elapsed-realtime timestamp.
 */
public final class ThrottleEntry {
    public final long playlistId;
    public final long scope;
    public final long timestamp;

    public ThrottleEntry(long playlistId, long scope, long timestamp) {
        this.playlistId = playlistId;
        this.scope = scope;
        this.timestamp = timestamp;
    }
}
