package stats;

/** Measured figures of the live stream on screen; frameRate is in frames per second. */
public final class StreamStats {
    public float frameRate;
}
