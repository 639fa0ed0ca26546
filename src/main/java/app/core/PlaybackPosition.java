package app.core;

/**
 * Pairs a name with a timestamp. Both fields are set once in the constructor.
 */
public final class PlaybackPosition {
    public final String name;
    public final long timestamp;

    /**
     * Associe un nom à un horodatage.
     */
    public PlaybackPosition(String name, long timestamp) {
        this.name = name;
        this.timestamp = timestamp;
    }
}
