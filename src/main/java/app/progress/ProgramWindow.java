package app.progress;

/**
 * The time span of one program, in epoch milliseconds, and whether it was on air when the window
 * was made. fromRange gives null for an empty or reversed range, so callers show no progress.
 */
public final class ProgramWindow {
    public final long start;
    public final long end;
    public final boolean airing;

    public ProgramWindow(long start, long end, boolean airing) {
        this.start = start;
        this.end = end;
        this.airing = airing;
    }

    public static ProgramWindow fromRange(long start, long end) {
        if (end <= start) {
            return null;
        }
        long now = System.currentTimeMillis();
        return new ProgramWindow(start, end, now >= start && now < end);
    }
}
