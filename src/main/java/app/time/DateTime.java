package app.time;

/** A point in time of the programme guide, in epoch milliseconds. */
public final class DateTime {
    private final long millis;

    public DateTime(long millis) {
        this.millis = millis;
    }

    public long getMillis() {
        return millis;
    }
}
