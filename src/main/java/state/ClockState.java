package state;

/** The playlist and id of the last channel played from the favorites. */
public final class ClockState {
    public final long playlistId;
    public final int channelId;

    public ClockState(long playlistId, int channelId) {
        this.playlistId = playlistId;
        this.channelId = channelId;
    }
}
