package app.content;

import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable holder for one playlist's sync payload. The lists are raw, so element types are not
 * checked.
 */
public final class PlaylistSyncSnapshot {

    public PlaylistEntity playlist;
    public String remoteUuid;
    public boolean deleted;
    public long updatedAt;
    public boolean contentChanged;
    public long contentUpdatedAt;
    public boolean epgChanged;
    public long epgUpdatedAt;

    public List groups;
    public ArrayList addedGroups;
    public List removedGroups;
    public List channels;
    public List channelGroups;
    public List epgEntries;
    public List films;

    public List series;
}
