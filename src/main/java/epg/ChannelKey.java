package epg;

/**
 * Key of a channel's current program in a guide snapshot: the playlist id together with the
 * channel id, since channel ids repeat across playlists. Two keys are equal when both parts are.
 */
public final class ChannelKey {
    public final long playlistId;
    public final int channelId;

    public ChannelKey(long playlistId, int channelId) {
        this.playlistId = playlistId;
        this.channelId = channelId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChannelKey)) {
            return false;
        }
        ChannelKey other = (ChannelKey) obj;
        return this.playlistId == other.playlistId && this.channelId == other.channelId;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(this.playlistId) * 31 + this.channelId;
    }

    @Override
    public String toString() {
        return "ChannelKey(playlistId=" + this.playlistId + ", channelId=" + this.channelId + ")";
    }
}
