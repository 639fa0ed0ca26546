/*
 * Keeps only the enabled flag; the constructor does not store the buffer arguments.
 */
package app.playback;

public final class PlaybackFlags {
    public final boolean enabled;

    public PlaybackFlags(
            long minBufferMs,
            boolean enabled,
            boolean maxBufferSpecified) {
        this.enabled = enabled;
    }
}
