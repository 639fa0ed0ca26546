/*
 * An immutable value pair whose equality and hash cover both fields, so two stages with equal
 * numbers are interchangeable as set members or map keys.
 */
package app.epg3;

// A scroll stage: a threshold and a scroll duration, both in milliseconds.
public final class ScrollStage {
    public final long thresholdMs;
    public final long scrollDurationMs;

    public ScrollStage(long thresholdMs, long scrollDurationMs) {
        this.thresholdMs = thresholdMs;
        this.scrollDurationMs = scrollDurationMs;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ScrollStage)) {
            return false;
        }
        ScrollStage scrollStage = (ScrollStage) other;
        return this.thresholdMs == scrollStage.thresholdMs && this.scrollDurationMs == scrollStage.scrollDurationMs;
    }

    @Override
    public final int hashCode() {
        // Combines the two hashes with the factor 31. For example, threshold 1 and duration 2 give
        // 1 * 31 + 2 = 33.
        return (Long.hashCode(this.thresholdMs) * 31) + Long.hashCode(this.scrollDurationMs);
    }

    @Override
    public final String toString() {
        return androidx.media3.exoplayer.hls.InflateAndConcat.appendAndBuild(androidx.media3.exoplayer.hls.InflateAndConcat.startBuilder(this.thresholdMs, "Stage(thresholdMs=",
                ", scrollDurationMs="), this.scrollDurationMs, ")");
    }
}
