package app.sync3;

public final class SyncState {
    /**
     * size and enabled are transient, so Java serialization skips them.
     */
    public transient long size;
    public transient boolean enabled;
    public long lastSyncAt;
    public Long playlistId;
    public long startTime;
    public boolean dirty;
    public String name;
    public String sourceUrl;
    public String uri;
    public Integer position;
}
