/*
 * Immutable time range with a name, confidence and submission count, plus a plausibility check.
 */
package priteto;

public final class IntroSegment {
    public final String name;
    public final long startMs;
    public final long endMs;
    public final double confidence;
    public final int submissionCount;

    public IntroSegment(String name, long startMs, long endMs, double confidence, int submissionCount) {
        this.name = name;
        this.startMs = startMs;
        this.endMs = endMs;
        this.confidence = confidence;
        this.submissionCount = submissionCount;
    }

    /**
     * Needs at least 1 s of length; a duration of 0 or less counts as unknown, and start may pass
     * the duration by up to 5 s, e.g. 65000 passes at 60000.
     */
    public final boolean isValidAt(long durationMs) {
        if (startMs < 0 || endMs <= startMs || endMs - startMs < 1_000L) {
            return false;
        }
        return durationMs <= 0L || startMs <= durationMs + 5_000L;
    }
}
