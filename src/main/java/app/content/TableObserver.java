/*
 * Dispatches a Room table-invalidation event according to kind, and target must be of the type
 * that kind expects, or the cast fails. Kind 0 drops the playlist server URL snapshot, kind 1
 * marks a GroupMenuCache dirty and schedules a refresh, kind 2 signals a coroutine channel, and
 * any other kind runs a RoomTrackingLiveData's invalidation runnable on the main thread.
 */
package app.content;

import android.os.Looper;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.room.InvalidationTracker;
import androidx.room.RoomTrackingLiveData;

import app.groupmenu.GroupMenuCache;
import app.groupmenu.OrMask;

import com.albevo.wave_iptv.AppDatabase;

import java.util.Set;

import kotlin.Unit;
import kotlinx.coroutines.channels.ChannelsKt;
import kotlinx.coroutines.channels.SendChannel;

/**
 * Reacts to invalidated database tables; {@code kind} selects what is refreshed.
 */
public final class TableObserver extends InvalidationTracker.Observer {
    public final int kind;
    public final Object target;

    @Override
    public final void onInvalidated(Set<String> tables) {
        switch (kind) {
            case 0:
                PlaylistServerUrls.invalidateSnapshot((AppDatabase) target);
                break;
            case 1:
                GroupMenuCache r = (GroupMenuCache) target;
                // 1: playlists or groups, 2: films, 4: series, 8: TV channels, 0x10: custom group entries
                int mask = 0;
                // Tables outside this list add no bits. For example, {"films", "chaines_tv"} gives
                // 2 | 8 = 0xA, which clears the cache but keeps staleMenus.
                for (String table : tables) {
                    if ("playlists".equals(table) ||
                        "groups".equals(table) ||
                        "group_visibility".equals(table))
                        mask |= 1;
                    else if ("films".equals(table))
                        mask |= 2;
                    else if ("series".equals(table))
                        mask |= 4;
                    else if ("chaines_tv".equals(table))
                        mask |= 8;
                    else if ("custom_group_entries".equals(table))
                        mask |= 0x10;
                }
                // When no table maps to a bit, the cache is left alone and no refresh is
                // scheduled.
                if (mask != 0) {
                    // The flags, caches and generation change together under stateLock, so a
                    // reader holding the lock never sees a new generation with old cache contents.
                    // The refresh is scheduled after the lock is released.
                    synchronized (r.stateLock) {
                        // OrMask merges the new bits into pendingFlags atomically, so bits set by
                        // earlier invalidations that are still pending stay set.
                        r.pendingFlags.getAndUpdate(new OrMask(mask, 2));
                        if ((mask & 1) != 0)
                            r.staleMenus.clear();
                        r.cache.clear();
                        // Raising the generation marks any work started against the old cache
                        // contents as out of date.
                        r.generation.incrementAndGet();
                    }
                    r.scheduleRefresh();
                }
                break;
            case 2:
                // Room's flow observer: a Unit goes to the conflated channel, so it never waits.
                ChannelsKt.trySendBlocking((SendChannel) target, Unit.INSTANCE);
                break;
            // Kind 3 and any other value not matched above, negatives included, reach this branch.
            default:
                // Runs the target's invalidation task on the main thread.
                ArchTaskExecutor app_2 = ArchTaskExecutor.getInstance();
                Runnable block = ((RoomTrackingLiveData) target).getInvalidationRunnable();
                // On the main thread the block runs inline. Otherwise it is posted to the main thread.
                boolean mainThread = Looper.getMainLooper().getThread() == Thread.currentThread();
                if (mainThread) {
                    block.run();
                } else {
                    app_2.postToMainThread(block);
                }
        }
    }
    public TableObserver(String[] tables, AppDatabase database) {
        super(tables);
        kind = 0;
        target = database;
    }
    /**
     * This general form takes kind explicitly, and the caller must pass a target whose type
     * matches it.
     */
    public TableObserver(String[] tables, Object target, int kind) {
        super(tables);
        this.kind = kind;
        this.target = target;
    }
    // kind = 1
    public TableObserver(GroupMenuCache cache, String[] observedTables) {
        super(observedTables);
        kind = 1;
        target = cache;
    }
}
