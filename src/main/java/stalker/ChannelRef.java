package stalker;

/**
 * A parsed Stalker playback reference: the playlist (portal), the content type (first path
 * segment, for example "live"), the stream id and the archive window (both 0 when absent).
 */
public final class ChannelRef {
    public final long playlistId;
    public final long archiveStart;
    public final long archiveEnd;
    public final String contentType;
    public final String streamId;

    public ChannelRef(long playlistId, long archiveStart, long archiveEnd, String contentType, String streamId) {
        this.playlistId = playlistId;
        this.archiveStart = archiveStart;
        this.archiveEnd = archiveEnd;
        this.contentType = contentType;
        this.streamId = streamId;
    }

    /** parseReference admits archive bounds only as 0 < start < end, on live references. */
    public boolean isArchive() {
        return archiveStart > 0L && archiveEnd > archiveStart;
    }
}
