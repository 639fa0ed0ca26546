package app.core;

/**
 * The outcome of a restore: how many playlists and items were restored, whether the active
 * playlist may fall back to the ids saved in the session, the user and playlist to make active,
 * how many entries were skipped, failed or raised errors, and whether the restore was partial.
 */
public final class PlaylistResult {
    public final int playlistsRestored;
    public final int itemsRestored;
    /**
     * Set when nothing but the session's own state is behind the result (a settings-only restore
     * sets it); the readers of the message also take it as "restored without playlist changes".
     */
    public final boolean fallbackToSession;
    public final long userId;
    public final long playlistId;
    public final int skippedCount;
    public final int failedCount;
    public final int errorCount;
    public final boolean partial;

    public PlaylistResult(int playlistsRestored, int itemsRestored, boolean fallbackToSession, long userId,
            long playlistId, int skippedCount, int failedCount, int errorCount, boolean partial) {
        this.playlistsRestored = playlistsRestored;
        this.itemsRestored = itemsRestored;
        this.fallbackToSession = fallbackToSession;
        this.userId = userId;
        this.playlistId = playlistId;
        this.skippedCount = skippedCount;
        this.failedCount = failedCount;
        this.errorCount = errorCount;
        this.partial = partial;
    }
}
