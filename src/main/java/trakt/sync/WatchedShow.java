package trakt.sync;

import java.util.List;

/**
 * A show of the profile's Trakt watched list with its watched episodes.
 */
public final class WatchedShow {
    public final MediaIds ids;
    public final String title;
    public final int year;
    public final String lastWatchedAt;
    public final List<WatchedEpisode> episodes;

    public WatchedShow(MediaIds ids, String title, int year, String lastWatchedAt, List<WatchedEpisode> episodes) {
        this.ids = ids;
        this.title = title;
        this.year = year;
        this.lastWatchedAt = lastWatchedAt;
        this.episodes = episodes;
    }
}
