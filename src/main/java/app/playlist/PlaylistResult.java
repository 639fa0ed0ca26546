package app.playlist;

/**
 * Outcome of adding a playlist, posted to the add screen. On success error is null and
 * playlistId is the new playlist's id; on failure error holds the message to show and
 * playlistId is -1. userId is the user the playlist was added for in both cases.
 */
public final class PlaylistResult {
    public final boolean success;
    public final String error;
    public final long userId;
    public final long playlistId;

    public PlaylistResult(boolean success, String error, long userId, long playlistId) {
        this.success = success;
        this.error = error;
        this.userId = userId;
        this.playlistId = playlistId;
    }
}
