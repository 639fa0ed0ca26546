package app.epg3;

/**
 * Holds a keyed time range with its source name and title. The range keeps a fixed original span
 * and an adjustable current span, both starting equal, and the label starts out as the key.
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
     * Returns currentEnd only when it lies after the effective start, which is currentStart, or
     * rangeStart if currentStart is 0 or less; otherwise it returns rangeEnd. For example, start
     * 100 and end 50 give rangeEnd.
     */
    public final long resolveEnd() {
        long storedStart = this.currentStart;
        long start = storedStart <= 0 ? this.rangeStart : storedStart;
        long storedEnd = this.currentEnd;
        return storedEnd > start ? storedEnd : this.rangeEnd;
    }
}
