package app.epg3;

/**
 * The label starts equal to the key. The current bounds start at the range bounds and may be
 * changed later.
 */
public final class TimeWindow {
    public final String key;
    public String label;
    public final String sourceName;
    public final String sourceTitle;
    public final long rangeStart;
    public final long rangeEnd;
    public long currentStart;
    public long currentEnd;

    public TimeWindow(long start, String key, String sourceName, long end, String sourceTitle) {
        this.key = key;
        this.label = key;
        this.sourceName = sourceName;
        this.sourceTitle = sourceTitle;
        this.rangeStart = start;
        this.rangeEnd = end;
        this.currentStart = start;
        this.currentEnd = end;
    }

    /**
     * Uses currentStart as the start, or rangeStart when currentStart ≤ 0. Returns currentEnd if
     * it is later than that start, else rangeEnd. Example: currentStart 0, rangeStart 100,
     * currentEnd 50 gives rangeEnd.
     */
    public final long resolveEnd() {
        long j = this.currentStart;
        long j2 = j <= 0 ? this.rangeStart : j;
        long j3 = this.currentEnd;
        return j3 > j2 ? j3 : this.rangeEnd;
    }
}
