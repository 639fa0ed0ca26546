/*
 * Callable run on the helper's executor. In mode 0 it enqueues a sync for the group and returns
 * null. In any other mode it returns what buildGroupSyncRequest builds for the same user and group
 * id.
 */
package app.sync3;

import app.sports.WatchSyncHelper;

import java.util.concurrent.Callable;

public final class GroupSnapshotTask implements Callable {
    public final int mode;
    public final WatchSyncHelper helper;
    public final long userId;
    public final ManagedGroup group;

    public GroupSnapshotTask(WatchSyncHelper helper, long userId, ManagedGroup group, int mode) {
        this.mode = mode;
        this.helper = helper;
        this.userId = userId;
        this.group = group;
    }

    @Override
    public final Object call() {
        switch (this.mode) {
            // This branch returns null, so a continuation chained after it gets no usable result.
            case 0:
                WatchSyncHelper watchSyncHelper = this.helper;
                watchSyncHelper.enqueueGroupSync(this.userId, this.group.id);
                return null;
            default:
                WatchSyncHelper watchSyncHelper2 = this.helper;
                return watchSyncHelper2.buildGroupSyncRequest(this.userId, this.group.id);
        }
    }
}
