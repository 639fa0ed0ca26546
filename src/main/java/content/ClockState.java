package content;

/** A local playlist entry: the playlist id and the entry's id within it. */
public final class ClockState {
    public final long playlistId;
    public final int contentId;

    public ClockState(long playlistId, int contentId) {
        this.playlistId = playlistId;
        this.contentId = contentId;
    }
}
