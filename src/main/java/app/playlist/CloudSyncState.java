/*
 * Immutable snapshot of a sync run: its start time, three status flags and the item list, which is
 * stored as given and not copied.
 */
package app.playlist;

import java.util.List;

public final class CloudSyncState {
    public final boolean isSyncing;
    public final List items;
    public final long startTime;
    public final boolean isLocked;
    public final boolean isActive;

    public CloudSyncState(long startTime, boolean isActive, boolean isLocked, boolean isSyncing, List items) {
        this.startTime = startTime;
        this.isActive = isActive;
        this.isLocked = isLocked;
        this.isSyncing = isSyncing;
        this.items = items;
    }
}
