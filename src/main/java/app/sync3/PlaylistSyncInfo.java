/*
 * Holds one playlist's sync metadata as immutable public fields. The constructor copies each
 * argument unchanged except the update time, which arrives as a Date and is stored as epoch
 * milliseconds.
 */
package app.sync3;

import java.util.Date;

public final class PlaylistSyncInfo {
    public final String title;
    public final String uuid;
    public final Object payload;
    public final boolean enabled;
    public final long createdAt;
    public final long updatedAt;
    public final long startTime;
    public final long endTime;
    public final boolean active;
    public final boolean deleted;

    public PlaylistSyncInfo(String title, String uuid, Object payload, boolean enabled, long createdAt, Date updatedDate, long startTime, long endTime, boolean active, boolean deleted) {
        this.title = title;
        this.uuid = uuid;
        this.payload = payload;
        this.enabled = enabled;
        this.createdAt = createdAt;
        // A null Date becomes 0, so updatedAt is never undefined; callers cannot tell a missing
        // update time from one at the epoch.
        this.updatedAt = updatedDate != null ? updatedDate.getTime() : 0L;
        this.startTime = startTime;
        this.endTime = endTime;
        this.active = active;
        this.deleted = deleted;
    }
}
