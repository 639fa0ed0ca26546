package app.core;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;

/** A channel to start playback on: the user, playlist and group it is played from, with its current program. */
public final class CacheStore {
    public final long userId;
    public final long playlistId;
    public final long groupId;
    public final String groupName;
    public final boolean locked;
    public final boolean customGroup;
    public final ChaineTVEntity channel;
    public final EPGEntity epg;

    public CacheStore(long userId, long playlistId, long groupId, String groupName, boolean locked, boolean customGroup,
                      ChaineTVEntity channel, EPGEntity epg) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.groupId = groupId;
        this.groupName = groupName;
        this.locked = locked;
        this.customGroup = customGroup;
        this.channel = channel;
        this.epg = epg;
    }
}
