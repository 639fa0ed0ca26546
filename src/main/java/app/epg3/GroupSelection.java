package app.epg3;

/** The group a channel is played from: its id and display name, whether it is a favorites group, and whether it is view-only. */
public final class GroupSelection {
    public final long groupId;
    public final String groupName;
    public final boolean locked;
    public final boolean viewOnly;

    public GroupSelection(long groupId, String groupName, boolean locked, boolean viewOnly) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.locked = locked;
        this.viewOnly = viewOnly;
    }
}
