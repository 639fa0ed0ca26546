package app.progress;

/**
 * Where "now" falls in a programme's [start, end) range, as shown by the favourites rows: the
 * time range is written while the programme runs, and the bar shows percent.
 */
public final class ProgramProgress {
    public final long startTime;
    public final long endTime;
    /** Both times are known and the end comes after the start. */
    public final boolean valid;
    /** 0..100; 0 for an invalid range. */
    public final int percent;
    private final long now;

    private ProgramProgress(long startTime, long endTime, long now) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.now = now;
        this.valid = startTime > 0L && endTime > startTime;
        if (!valid) {
            this.percent = 0;
        } else {
            // Example: start 1,000, end 3,000, now 2,000 gives 50.
            long elapsed = Math.max(0L, Math.min(now, endTime) - startTime);
            this.percent = (int) Math.max(0L, Math.min(100L, elapsed * 100L / (endTime - startTime)));
        }
    }

    /** Null when neither time is known (both 0 or less); otherwise the progress at this moment. */
    public static ProgramProgress of(long startTime, long endTime) {
        if (startTime <= 0L && endTime <= 0L) {
            return null;
        }
        return new ProgramProgress(startTime, endTime, System.currentTimeMillis());
    }

    /** The programme is on now: start at or before now, end after it. */
    public boolean isRunning() {
        return valid && startTime <= now && now < endTime;
    }

    public boolean isActive() {
        return isRunning();
    }
}
