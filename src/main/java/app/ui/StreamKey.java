/*
 * Value holding an owner id, a source string, a position and a timestamp. Both string forms leave
 * the timestamp out. The status-based constructor takes the source from the status's profile slug
 * and the position from its list version.
 */
package app.ui;

import app.privavia.sync.PrivaViaStatus;

public final class StreamKey {
    public final long ownerId;
    public final long position;
    public final String source;
    public final long timestamp;

    public StreamKey(long ownerId, PrivaViaStatus status, long timestamp) {
        this(ownerId, status.profileSlug, status.listVersion, timestamp);
    }

    public StreamKey(long ownerId, String source, long position, long timestamp) {
        this.ownerId = ownerId;
        this.source = source;
        this.position = position;
        this.timestamp = timestamp;
    }

    /**
     * Same as the other four-argument constructor, with only the argument order changed.
     */
    public StreamKey(String source, long ownerId, long position, long timestamp) {
        this.source = source;
        this.ownerId = ownerId;
        this.position = position;
        this.timestamp = timestamp;
    }

    public String toCacheKey() {
        StringBuilder sb = new StringBuilder();
        // Example: owner 7, source a and position 3 give 7:a:3: with a trailing colon, while
        // toLabel gives 7:a:3.
        sb.append(this.ownerId).append(":").append(this.source).append(":").append(this.position).append(":");
        return sb.toString();
    }

    public String toLabel() {
        return this.ownerId + ":" + this.source + ":" + this.position;
    }
}
