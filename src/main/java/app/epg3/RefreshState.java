package app.epg3;

/**
 * Mutable holder for a timestamp and a counter.
 */
public final class RefreshState {

    /**
     * Boxed, so it can be null, and it starts out null. count starts at 0.
     */
    public Long timestamp;
    public int count;
}
