package app.epg3;

/**
 * The guide's time axis: position is the time (epoch ms) the timeline was last scrolled to, and
 * scrolling moves the guide's loaded window to start at that time.
 */
public final class Timeline {
    public final ProgramGuide guide;
    public long position;

    public Timeline(ProgramGuide guide) {
        this.guide = guide;
        this.position = guide.loadStart;
    }

    public void scrollToTime(long timeMs) {
        position = timeMs;
        guide.shiftWindow(timeMs);
    }
}
