package sync;

/**
 * Which content types a playlist update covers.
 */
public final class SyncRequest {
    public final boolean films;
    public final boolean series;
    public final boolean channels;

    public SyncRequest(boolean films, boolean series, boolean channels) {
        this.films = films;
        this.series = series;
        this.channels = channels;
    }
}
