/*
 * Holds one season and episode number pair with its last watch time as text, all final and set
 * once by the constructor.
 */
package trakt.sync;

/**
 * One watched episode of a WatchedShow.
 */
public final class WatchedEpisode {
    public final int season;
    public final int episode;
    public final String lastWatchedAt;

    public WatchedEpisode(int season, int episode, String lastWatchedAt) {
        this.season = season;
        this.episode = episode;
        this.lastWatchedAt = lastWatchedAt;
    }
}
