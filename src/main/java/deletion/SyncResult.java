package deletion;

/**
 * What deleting a playlist left behind: the playlist the session should move to, or -1 when the
 * owner has none left.
 */
public final class SyncResult {
    public final long nextPlaylistId;

    public SyncResult(long nextPlaylistId) {
        this.nextPlaylistId = nextPlaylistId;
    }
}
