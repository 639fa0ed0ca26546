package app.sync3;

public final class SyncState {
    /**
     * One favourite of the cloud-sync payload. updateTime (the later of updatedAt and addedAt) and
     * dirty are transient, so Java serialization skips them.
     */
    public transient long updateTime;
    public transient boolean dirty;
    public long updatedAt;
    public Long sortOrder;
    public long addedAt;
    public boolean isDeleted;
    public String contentId;
    public String providerId;
    public String contentType;
    public Integer displayOrder;
}
