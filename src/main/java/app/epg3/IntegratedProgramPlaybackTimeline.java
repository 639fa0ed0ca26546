/*
 * Immutable value holding a program's UTC window and a chunk's UTC window, with equality, hashing
 * and text built over all four fields. Duration and position clamping use only the program window;
 * these methods store the chunk bounds but never read them. Without a valid window, both return
 * C.TIME_UNSET rather than a number.
 */
package app.epg3;

import kotlin.ranges.RangesKt;

import androidx.media3.common.C;
import androidx.media3.exoplayer.analytics.ConcatAndHash;
import androidx.media3.exoplayer.hls.InflateAndConcat;

public final class IntegratedProgramPlaybackTimeline {
    public final long programStartUtcMillis;
    public final long programEndUtcMillis;
    public final long chunkStartUtcMillis;
    public final long chunkEndUtcMillis;

    public IntegratedProgramPlaybackTimeline(long programStartUtcMillis, long programEndUtcMillis, long chunkStartUtcMillis, long chunkEndUtcMillis) {
        this.programStartUtcMillis = programStartUtcMillis;
        this.programEndUtcMillis = programEndUtcMillis;
        this.chunkStartUtcMillis = chunkStartUtcMillis;
        this.chunkEndUtcMillis = chunkEndUtcMillis;
    }

    /**
     * Clamps into [0, duration]. For start 1000 and end 3601000 the duration is 3600000, so
     * 4000000 becomes 3600000 and -500 becomes 0.
     */
    public final long clampPosition(long position) {
        long duration = durationMillis();
        if (duration == C.TIME_UNSET || duration <= 0) {
            return C.TIME_UNSET;
        }
        return RangesKt.coerceIn(position, 0L, duration);
    }

    public final long durationMillis() {
        if (hasProgramWindow()) {
            return this.programEndUtcMillis - this.programStartUtcMillis;
        }
        return C.TIME_UNSET;
    }

    /**
     * A start of 0 or less, or an end not after the start, counts as no window; equal start and
     * end therefore give TIME_UNSET, not 0.
     */
    public final boolean hasProgramWindow() {
        long start = this.programStartUtcMillis;
        return start > 0 && this.programEndUtcMillis > start;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IntegratedProgramPlaybackTimeline)) {
            return false;
        }
        IntegratedProgramPlaybackTimeline programPlaybackTimeline = (IntegratedProgramPlaybackTimeline) obj;
        if (this.programStartUtcMillis != programPlaybackTimeline.programStartUtcMillis) {
            return false;
        }
        if (this.programEndUtcMillis != programPlaybackTimeline.programEndUtcMillis) {
            return false;
        }
        if (this.chunkStartUtcMillis != programPlaybackTimeline.chunkStartUtcMillis) {
            return false;
        }
        return this.chunkEndUtcMillis == programPlaybackTimeline.chunkEndUtcMillis;
    }

    @Override
    public final int hashCode() {
        // A 31-multiplier chain over the four fields in declaration order, covering the same
        // fields that equals compares.
        int hash = ConcatAndHash.hashStepLong(ConcatAndHash.hashStepLong(Long.hashCode(this.programStartUtcMillis) * 31, 31, this.programEndUtcMillis), 31, this.chunkStartUtcMillis);
        return Long.hashCode(this.chunkEndUtcMillis) + hash;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("IntegratedProgramPlaybackTimeline(programStartUtcMillis=");
        sb.append(this.programStartUtcMillis);
        sb.append(", programEndUtcMillis=");
        sb.append(this.programEndUtcMillis);
        sb.append(", chunkStartUtcMillis=");
        sb.append(this.chunkStartUtcMillis);
        sb.append(", chunkEndUtcMillis=");
        return InflateAndConcat.appendAndBuild(sb, this.chunkEndUtcMillis, ")");
    }
}
