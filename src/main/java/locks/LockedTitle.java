package locks;

/**
 * A film ('VOD') or series ('SERIE') hidden by a locked group, keyed by its tmdb id, with the id
 * of the group that locks it.
 */
public final class LockedTitle {
    public String contentType;
    public String tmdbId;
    public long blockingGroupId;
}
