/*
 * Immutable value holding three SQLite space figures: page size in bytes, total page count and
 * free page count. Equality, hashing and the string form all cover the same three fields.
 */
package app.core;

public final class DatabaseSpaceStats {
    public final long pageSizeBytes;
    public final long pageCount;
    public final long freePageCount;

    public DatabaseSpaceStats(long j, long j2, long j3) {
        this.pageSizeBytes = j;
        this.pageCount = j2;
        this.freePageCount = j3;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DatabaseSpaceStats)) {
            return false;
        }
        DatabaseSpaceStats databaseSpaceStats = (DatabaseSpaceStats) obj;
        return this.pageSizeBytes == databaseSpaceStats.pageSizeBytes && this.pageCount == databaseSpaceStats.pageCount && this.freePageCount == databaseSpaceStats.freePageCount;
    }

    @Override
    public final int hashCode() {
        // The hash is built from the same three fields that equals compares, so two equal stats
        // objects hash alike.
        int c = androidx.media3.exoplayer.analytics.ConcatAndHash.hashStepLong(Long.hashCode(this.pageSizeBytes) * 31, 31, this.pageCount);
        return Long.hashCode(this.freePageCount) + c;
    }

    @Override
    public final String toString() {
        // The text labels each field with its name, as the string literals passed here show.
        StringBuilder s = androidx.media3.exoplayer.hls.InflateAndConcat.startBuilder(this.pageSizeBytes, "DatabaseSpaceStats(pageSizeBytes=", ", pageCount=");
        s.append(this.pageCount);
        return androidx.media3.exoplayer.analytics.ConcatAndHash.appendWrappedAndBuild(this.freePageCount, ", freePageCount=", ")", s);
    }
}
