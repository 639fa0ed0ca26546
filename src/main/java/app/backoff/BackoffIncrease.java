package app.backoff;

/** Holds the value read from a backoff and the backoff a posted task raises. */
public class BackoffIncrease {
    public final long current;
    public final Object backoff;

    public BackoffIncrease(long current, Object backoff) {
        this.current = current;
        this.backoff = backoff;
    }
}
