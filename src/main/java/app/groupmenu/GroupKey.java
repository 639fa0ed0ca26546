package app.groupmenu;

/**
 * Map key of a group count: the playlist and the group (group 0 holds the playlist's total).
 */
public final class GroupKey {
    public final long playlistId;
    public final long groupId;

    public GroupKey(long playlistId, long groupId) {
        this.playlistId = playlistId;
        this.groupId = groupId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof GroupKey)) return false;
        GroupKey key = (GroupKey) other;
        return playlistId == key.playlistId && groupId == key.groupId;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(playlistId) * 31 + Long.hashCode(groupId);
    }
}
