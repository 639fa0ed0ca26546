package app.sync3;

/**
 * One watch-history record of a playlist payload, as pushed and as pulled.
 */
public final class WatchHistoryEntry {
    public String contentId;
    public String contentType;
    public String seriesId;
    public String providerId;
    public long watchedAt;
    public long durationWatched;
    public long totalDuration;
    public boolean finished;
    public long updatedAt;
    public boolean isDeleted;
}
