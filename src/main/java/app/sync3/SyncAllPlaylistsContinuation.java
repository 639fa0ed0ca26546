/*
 * Serves as two kinds of continuation for PlaylistSyncManager2. As a success continuation it takes
 * sync mappings, drops nulls, orders them with SyncOrderComparator, starts one sync per selected
 * mapping and combines the tasks with SyncResultCombiner. As a plain continuation it restarts
 * startSync for its stored pair.
 */
package app.sync3;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;

import app.content.SyncOrderComparator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SyncAllPlaylistsContinuation implements Continuation, SuccessContinuation {
    public final PlaylistSyncManager2 manager;
    public final long userId;
    public final long filterUserId;

    public SyncAllPlaylistsContinuation(PlaylistSyncManager2 manager, long userId, long filterUserId) {
        this.manager = manager;
        this.userId = userId;
        this.filterUserId = filterUserId;
    }

    @Override
    public Task then(Object obj) {
        List<PlaylistSyncMappingEntity> mappings = (List) obj;
        PlaylistSyncManager2 manager = this.manager;
        manager.getClass();
        ArrayList validMappings = new ArrayList();
        if (mappings != null) {
            for (PlaylistSyncMappingEntity entity : mappings) {
                if (entity != null) {
                    validMappings.add(entity);
                }
            }
        }
        validMappings.sort(new SyncOrderComparator(userId, 4));
        ArrayList syncTasks = new ArrayList();
        Iterator it = validMappings.iterator();
        while (it.hasNext()) {
            PlaylistSyncMappingEntity mapping = (PlaylistSyncMappingEntity) it.next();
            // A filterUserId of zero or below selects every mapping; otherwise only that user's
            // mappings are selected. Repeated pairs share one task because startSync deduplicates
            // by key.
            if (mapping != null && (this.filterUserId <= 0 || mapping.userId == this.filterUserId)) {
                syncTasks.add(manager.startSync(mapping.userId, mapping.playlistId));
            }
        }
        // An empty selection gives whenAll over no tasks, which completes immediately.
        return Tasks.whenAll(syncTasks).onSuccessTask(new androidx.media3.exoplayer.dash.offline.DirectOrIoExecutor(0), new app.dao.SyncResultCombiner(4, syncTasks));
    }

    @Override
    public Object then(Task task) {
        // When called from getSyncTask, filterUserId holds the playlist id, so this reruns
        // startSync for the same user and playlist after the earlier task ends.
        return manager.startSync(userId, filterUserId);
    }
}
