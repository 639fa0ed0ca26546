package trakt.sync;

/**
 * One movie entry of the user's playback (paused) list: the playback entry's id, which removal
 * goes by, and the movie's ids.
 */
public final class TraktListItem {
    public final long traktId;
    public final MediaIds ids;

    public TraktListItem(long traktId, MediaIds ids) {
        this.traktId = traktId;
        this.ids = ids;
    }
}
