package app.epg3;

/**
 * One row of a per-group count query: positionMs holds the group id (null for films without a
 * group) and retryCount the number of rows in that group.
 */
public final class CachedPosition {
    public Long positionMs;
    public int retryCount;
}
