/*
 * Immutable recording statistics: a count, a total size in bytes and an active count. The class
 * gives them field-wise equality, a hash and text output.
 */
package app.contentmanagement;

import androidx.media3.exoplayer.analytics.ConcatAndHash;

public final class RecordingMetric {
    public final int count;
    public final long totalBytes;
    public final int activeCount;

    public RecordingMetric(int count, long totalBytes, int activeCount) {
        this.count = count;
        this.totalBytes = totalBytes;
        this.activeCount = activeCount;
    }

    @Override
    public final int hashCode() {
        // Seeds the hash with count times 31, folds in totalBytes through hashStepLong, then adds
        // activeCount's hash. equals compares the same three fields, so equal metrics hash alike.
        int c = ConcatAndHash.hashStepLong(Integer.hashCode(this.count) * 31, 31, this.totalBytes);
        return Integer.hashCode(this.activeCount) + c;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("RecordingMetric(count=");
        sb.append(this.count);
        sb.append(", totalBytes=");
        sb.append(this.totalBytes);
        sb.append(", activeCount=");
        sb.append(this.activeCount);
        sb.append(")");
        return sb.toString();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof RecordingMetric)) return false;
        RecordingMetric other = (RecordingMetric) obj;
        if (this.count != other.count) return false;
        if (this.totalBytes != other.totalBytes) return false;
        if (this.activeCount != other.activeCount) return false;
        return true;
    }
}
