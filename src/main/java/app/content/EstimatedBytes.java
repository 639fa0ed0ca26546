/*
 * Immutable value holding four estimated byte counts, for channels, movies, series and EPG data,
 * compared by value.
 */
package app.content;

public final class EstimatedBytes {
    public final long channelsBytes;
    public final long moviesBytes;
    public final long seriesBytes;
    public final long epgBytes;

    public EstimatedBytes(long channelsBytes, long moviesBytes, long seriesBytes, long epgBytes) {
        this.channelsBytes = channelsBytes;
        this.moviesBytes = moviesBytes;
        this.seriesBytes = seriesBytes;
        this.epgBytes = epgBytes;
    }

    /**
     * Two instances are equal only when all four counts match.
     */
    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof EstimatedBytes)) {
            return false;
        }
        EstimatedBytes other = (EstimatedBytes) object;
        return this.channelsBytes == other.channelsBytes
                && this.moviesBytes == other.moviesBytes
                && this.seriesBytes == other.seriesBytes
                && this.epgBytes == other.epgBytes;
    }

    /**
     * Folds all four counts into the hash with multiplier 31, so instances that are equal under
     * equals always hash alike.
     */
    @Override
    public final int hashCode() {
        return Long.hashCode(this.epgBytes) + androidx.media3.exoplayer.analytics.ConcatAndHash.hashStepLong(
                androidx.media3.exoplayer.analytics.ConcatAndHash.hashStepLong(Long.hashCode(this.channelsBytes) * 31, 31, this.moviesBytes),
                31,
                this.seriesBytes);
    }

    /**
     * Builds a readable form that labels each of the four counts with its field name.
     */
    @Override
    public final String toString() {
        StringBuilder result = androidx.media3.exoplayer.hls.InflateAndConcat.startBuilder(this.channelsBytes, "EstimatedBytes(channelsBytes=", ", moviesBytes=");
        result.append(this.moviesBytes);
        androidx.media3.exoplayer.analytics.ConcatAndHash.appendWrapped(this.seriesBytes, ", seriesBytes=", ", epgBytes=", result);
        return androidx.media3.exoplayer.hls.InflateAndConcat.appendAndBuild(result, this.epgBytes, ")");
    }
}
