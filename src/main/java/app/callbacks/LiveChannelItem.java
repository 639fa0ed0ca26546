package app.callbacks;

/**
 * One live channel as a list entry: its group (null when it has none), its playlist and its
 * channel id. ParentalFilter.isAllowed checks the group and the channel's "LIVE" content key.
 */
public final class LiveChannelItem {
    public final Long groupId;
    public final long playlistId;
    public final long channelId;

    public LiveChannelItem(Long groupId, long playlistId, long channelId) {
        this.groupId = groupId;
        this.playlistId = playlistId;
        this.channelId = channelId;
    }
}
