/*
 * Immutable pair of a string tag and a long time value.
 */
package app.playback;

public final class TimedTag {
    public final String tag;
    public final long time;

    public TimedTag(String tag, long time) {
        this.tag = tag;
        this.time = time;
    }
}
