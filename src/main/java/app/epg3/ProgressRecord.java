/*
 * Mutable record of one playback progress entry, whose duration is a nullable boxed Long.
 */
package app.epg3;

public final class ProgressRecord {
    public int type;
    public long updatedAt;
    public long position;
    public Long durationMs;
    public String recordId;
}
