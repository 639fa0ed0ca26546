/*
 * Describes one pending request for a group over a start to end range, identified by a key string.
 * Its deadline is set two minutes after creation on the elapsed-realtime clock. The task and
 * last-update fields stay mutable for the holder.
 */
package app.ui;

import android.os.SystemClock;

import com.google.android.gms.tasks.Task;

public final class PendingTask {
    public final String cacheKey;
    public final long deadline;
    public final long endTime;
    public final long groupId;
    public long lastUpdate;
    public final int mode;
    public Task<?> pendingTask;
    public final long startTime;

    public PendingTask(long groupId, long startTime, long endTime, int mode) {
        this.deadline = SystemClock.elapsedRealtime() + 2 * 60 * 1000;
        this.groupId = groupId;
        this.mode = mode;
        this.startTime = startTime;
        this.endTime = endTime;
        // Example: group 5, mode 1, start 100 and end 200 give 5:1:100:200.
        this.cacheKey = groupId + ":" + String.valueOf(mode) + ":" + startTime + ":" + endTime;
    }
}
