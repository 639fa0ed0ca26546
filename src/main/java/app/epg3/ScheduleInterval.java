/*
 * Immutable pair of start and end times in milliseconds, compared and hashed by both values.
 */
package app.epg3;

public final class ScheduleInterval {

    public final long startMillis;
    public final long endMillis;

    public ScheduleInterval(long startMillis, long endMillis) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScheduleInterval)) {
            return false;
        }
        ScheduleInterval scheduleInterval = (ScheduleInterval) obj;
        if (this.startMillis != scheduleInterval.startMillis) {
            return false;
        }

        return this.endMillis == scheduleInterval.endMillis;
    }

    @Override
    public final int hashCode() {
        // Multiplies the start hash by 31 and adds the end hash; start 1 and end 2 give 31 * 1 + 2
        // = 33.
        int hashCode = Long.hashCode(this.startMillis) * 31;
        return Long.hashCode(this.endMillis) + hashCode;
    }

    @Override
    public final String toString() {
        // Assembles the label strings and both values through shared string-builder helpers.
        return androidx.media3.exoplayer.hls.InflateAndConcat.appendAndBuild(androidx.media3.exoplayer.hls.InflateAndConcat.startBuilder(this.startMillis,
                "ScheduleInterval(startMillis=", ", endMillis="), this.endMillis, ")");
    }
}
