package session;

/** A user and one of its playlists. */
public final class SyncResult {
    public final long userId;
    public final long playlistId;

    public SyncResult(long userId, long playlistId) {
        this.userId = userId;
        this.playlistId = playlistId;
    }
}
