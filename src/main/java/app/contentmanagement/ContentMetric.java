/*
 * Immutable value pairing an item count with an estimated size in bytes, compared field by field.
 */
package app.contentmanagement;

public final class ContentMetric {
    public final int count;
    public final long estimatedBytes;

    public ContentMetric(int count, long estimatedBytes) {
        this.count = count;
        this.estimatedBytes = estimatedBytes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ContentMetric)) return false;
        ContentMetric other = (ContentMetric) obj;
        if (this.count != other.count) return false;
        if (this.estimatedBytes != other.estimatedBytes) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Seeds the hash with count times 31 and adds the hash of the byte estimate. Equal metrics
        // always hash alike, because equals checks the same two fields.
        return Long.hashCode(this.estimatedBytes) + Integer.hashCode(this.count) * 31;
    }

    @Override
    public final String toString() {
        return "ContentMetric(count=" + this.count + ", estimatedBytes=" + this.estimatedBytes + ")";
    }
}
