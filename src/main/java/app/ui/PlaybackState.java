/*
 * Immutable playback snapshot for a playlist item. isLive is true only for status 2, and resumeAt
 * is kept only when status is 3; any other status stores 0.
 */
package app.ui;

public final class PlaybackState {
    public final boolean isLive;
    public final boolean isPaused;
    public final long playlistId;
    public final int position;
    public final long resumeAt;
    public final int retries;
    public final long seriesId;
    public final int status;

    public PlaybackState(long playlistId, int position, long seriesId, int status, int retries, boolean isPaused, long resumeAt) {
        this.playlistId = playlistId;
        this.position = position;
        this.seriesId = seriesId;
        this.status = status;
        this.isLive = status == 2;
        this.retries = retries;
        this.isPaused = isPaused;
        this.resumeAt = status == 3 ? resumeAt : 0L;
    }
}
