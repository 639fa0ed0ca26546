package locks;

/**
 * A live channel hidden by a locked group, with the id of the group that locks it.
 */
public final class LockedChannel {
    public long playlistId;
    public String tvgId;
    public long blockingGroupId;
}
