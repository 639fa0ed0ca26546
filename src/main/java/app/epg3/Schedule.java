package app.epg3;

/**
 * One tab of a tab strip: its label, the id the adapter reports for it (startTime), the group or
 * list id it opens (endTime), and repeatCount 2 for a locked tab.
 */
public final class Schedule {
    public final String label;
    public final long startTime;
    public final int repeatCount;
    public final long endTime;

    public Schedule(String label, long startTime, int repeatCount, long endTime) {
        this.label = label;
        this.startTime = startTime;
        this.repeatCount = repeatCount;
        this.endTime = endTime;
    }

    public static Schedule of(long startTime, long endTime, String label) {
        return new Schedule(label, startTime, 0, endTime);
    }
}
