package search;

/**
 * The channel a search result was opened from: channel id, playlist (source) id and user id.
 */
public final class CooldownState {
    public final int channelId;
    public final long playlistId;
    public final long userId;

    public CooldownState(int channelId, long playlistId, long userId) {
        this.channelId = channelId;
        this.playlistId = playlistId;
        this.userId = userId;
    }
}
