package trakt.sync;

/**
 * One watched episode of a WatchedShow.
 */
public final class EpisodeRef2 {
    public final int season;
    public final int episode;
    public final String lastWatchedAt;

    public EpisodeRef2(int season, int episode, String lastWatchedAt) {
        this.season = season;
        this.episode = episode;
        this.lastWatchedAt = lastWatchedAt;
    }
}
