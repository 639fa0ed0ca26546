package player;

/** The stream the player is showing, as the playback view model publishes it. */
public final class StreamInfo {
    /** The label of the stream's source, or null when it has none. */
    public final String sourceLabel;

    public StreamInfo(String sourceLabel) {
        this.sourceLabel = sourceLabel;
    }
}
