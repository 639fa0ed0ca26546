/*
 * Immutable pair holding a scroll duration and a focus delay, with value-based equals, hashCode
 * and toString.
 */
package app.epg3;

public final class ScrollTiming {
    public final long focusDelayMs;
    public final long scrollDurationMs;

    public ScrollTiming(long scrollDurationMs, long focusDelayMs) {
        this.scrollDurationMs = scrollDurationMs;
        this.focusDelayMs = focusDelayMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScrollTiming)) {
            return false;
        }
        ScrollTiming scrollTiming = (ScrollTiming) obj;
        return this.scrollDurationMs == scrollTiming.scrollDurationMs && this.focusDelayMs == scrollTiming.focusDelayMs;
    }

    @Override
    public final int hashCode() {
        // 31 times the scroll hash plus the focus hash, so swapping the values changes the hash;
        // for example, (1, 0) gives 31 and (0, 1) gives 1.
        return Long.hashCode(this.focusDelayMs) + (Long.hashCode(this.scrollDurationMs) * 31);
    }

    @Override
    public final String toString() {
        return androidx.media3.exoplayer.hls.InflateAndConcat.appendAndBuild(androidx.media3.exoplayer.hls.InflateAndConcat.startBuilder(this.scrollDurationMs,
                "ScrollTiming(scrollDurationMs=", ", focusDelayMs="), this.focusDelayMs, ")");
    }
}
