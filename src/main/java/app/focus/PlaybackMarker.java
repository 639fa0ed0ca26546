/*
 * Mutable pair of an index and a millisecond timestamp, both starting at -1.
 */
package app.focus;

public final class PlaybackMarker {

    public int index = -1;
    public long timestampMs = -1;
}
