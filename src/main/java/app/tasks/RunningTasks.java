package app.tasks;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Playlists that have a task running (an update or a delete), keyed by playlist id, with the
 * elapsed-realtime start of that task as the value. A task registers its playlist through
 * startTimes and removes it through tasks when it ends; tasks, startTimes and active are one map
 * under the names its callers use, so a playlist put in through one name is seen through the
 * others.
 */
public abstract class RunningTasks {
    public static final ConcurrentHashMap<Long, Long> tasks = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<Long, Long> startTimes = tasks;
    public static final ConcurrentHashMap<Long, Long> active = tasks;

    /** True while a task is registered for the playlist. */
    public static boolean isRunning(long playlistId) {
        return tasks.containsKey(playlistId);
    }

    /** Same answer as isRunning. */
    public static boolean contains(long playlistId) {
        return isRunning(playlistId);
    }
}
