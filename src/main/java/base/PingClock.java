package base;

/**
 * The elapsed-time clock of PlaylistUpdater's ping schedule. restart() zeroes it and starts it
 * from now; elapsed() gives the nanoseconds since then while it runs.
 */
public final class PingClock {
    public boolean running;
    private long startNanos;
    private long elapsedNanos;

    /** Zeroes the clock and starts it from now. */
    public void restart() {
        this.elapsedNanos = 0L;
        this.startNanos = System.nanoTime();
        this.running = true;
    }

    /** Nanoseconds counted since the last restart; a stopped clock keeps what it had. */
    public long elapsed() {
        return this.running ? this.elapsedNanos + (System.nanoTime() - this.startNanos) : this.elapsedNanos;
    }
}
