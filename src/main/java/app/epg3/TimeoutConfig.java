package app.epg3;

/**
 * Clamped timing values: retry delay, connect timeout, max timeout and poll interval.
 */
public final class TimeoutConfig {

    public int connectTimeout;

    public int maxTimeout;

    public int pollInterval;

    public int retryDelay;

    /**
     * Clamps each value into its allowed range; the max timeout is kept at least 4000 above
     * the connect timeout.
     */
    public TimeoutConfig(int retryDelay, int connectTimeout, int maxTimeout, int pollInterval,
                         int allArgsMarker) {
        set(retryDelay, connectTimeout, maxTimeout, pollInterval);
    }

    /**
     * Leaves every value at 0, which lies outside the clamped ranges.
     */
    public TimeoutConfig() {
    }

    /**
     * Example: retry 50 gives 100, and connect 5000 gives 7000, so the allowed max is 11000. A max
     * of 3000 then becomes 11000, and 200000 becomes 180000. Connect is capped at 120000, so the
     * allowed max never exceeds 124000.
     */
    private void set(int retryDelay, int connectTimeout, int maxTimeout, int pollInterval) {
        this.retryDelay = Math.max(100, Math.min(retryDelay, 1500));
        this.connectTimeout = Math.max(7000, Math.min(connectTimeout, 120000));
        int allowedMax = this.connectTimeout + 4000;
        this.maxTimeout = Math.max(allowedMax, Math.min(Math.max(maxTimeout, allowedMax), 180000));
        this.pollInterval = Math.max(250, Math.min(pollInterval, 5000));
    }
}
