package reporting;

/** The result of sending a report: a status code and a time (the wait before a retry, or 0). */
public final class ClockState {
    public final int code;
    public final long time;

    public ClockState(int code, long time) {
        this.code = code;
        this.time = time;
    }
}
