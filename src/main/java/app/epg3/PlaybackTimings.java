/*
 * Mutable holder of two longs, an int and a boolean, without behavior.
 */
package app.epg3;

public final class PlaybackTimings {
    public long startTime;
    public long lastTime;
    public int index;
    public boolean stalled;
}
