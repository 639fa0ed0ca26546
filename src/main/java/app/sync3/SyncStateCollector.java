/*
 * Builds the request parameter map for one user's playlist sync pull. It checks the subscription
 * and adds base parameters, then records, per remote playlist uuid, the last sync time of each
 * playlist that can sync incrementally and the group sync cursor of each enabled group state. An
 * empty uuidFilter covers every mapped playlist; otherwise only the playlist with that uuid is
 * included. Uuids given an incremental start are also added to the caller-supplied syncedUuids
 * set.
 */
package app.sync3;

import android.content.Context;

import app.film.FilmDaoImpl;
import com.albevo.wave_iptv.dao.GroupSyncDao;
import com.albevo.wave_iptv.entity.GroupSyncStateEntity;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;

import app.content.PlaylistSyncRepository;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public final class SyncStateCollector implements Callable {
    public final FilmDaoImpl helper;
    public final HashSet syncedUuids;
    public final HashMap params;
    public final long userId;
    public final String uuidFilter;
    public final LinkValidator options;

    public SyncStateCollector(FilmDaoImpl adapter, HashMap paramMap, long userId, String uuidFilter, LinkValidator options, HashSet syncedUuids) {
        this.helper = adapter;
        this.params = paramMap;
        this.userId = userId;
        this.uuidFilter = uuidFilter;
        this.options = options;
        this.syncedUuids = syncedUuids;
    }

    @Override
    public final Object call() throws IOException {
        FilmDaoImpl adapter = this.helper;
        Context context = (Context) adapter.database;
        PlaylistSyncUtils.requireSubscription(context);
        HashMap map = this.params;
        long userId = this.userId;
        String uuid = this.uuidFilter;
        // params is the caller's map; it is filled in place and returned at the end.
        PlaylistSyncUtils.addSyncParams(context, map, userId, uuid);

        HashMap since = new HashMap();
        PlaylistSyncRepository dao = (PlaylistSyncRepository) adapter.groupSyncAdapter;
        Iterator it = dao.playlistSyncDao.findMappingsByUser(userId).iterator();
        while (it.hasNext()) {
            PlaylistSyncMappingEntity mapping = (PlaylistSyncMappingEntity) it.next();
            if (mapping != null
                    && FilmDaoImpl.hasText(mapping.remotePlaylistUuid)
                    && (uuid.isEmpty() || uuid.equals(mapping.remotePlaylistUuid))) {
                // A playlist that needs reconcile is forced into a full sync only when the options
                // allow full resync; it then gets no since entry and is not added to syncedUuids.
                boolean forceSync = this.options.fullResyncAllowed
                        && PlaylistSyncUtils.needsReconcile(context, userId, mapping.playlistId);
                // Only a positive lastSyncedAt counts: a mapping last synced at 1500 ms gets since
                // 1500 and its uuid in syncedUuids, while a null or 0 time gives no entry. If two
                // mappings share a uuid, the later one's time wins.
                if (mapping.lastSyncedAt != null
                        && mapping.lastSyncedAt.getTime() > 0L
                        && !forceSync) {
                    syncedUuids.add(mapping.remotePlaylistUuid);
                    since.put(mapping.remotePlaylistUuid, mapping.lastSyncedAt.getTime());
                }
            }
        }
        // sinceByPlaylist is sent only when at least one playlist has a start time.
        if (!since.isEmpty()) {
            map.put("sinceByPlaylist", since);
        }

        List statesList = ((GroupSyncDao)adapter.groupSyncDao).findEnabledStates(userId);
        // Group sync fields are added when params already holds a sessionId or the user has
        // enabled group states; groupSyncEnabled reflects only the latter.
        boolean hasClientState = map.containsKey("sessionId") || !statesList.isEmpty();
        FilmDaoImpl.putClientInfo(map, hasClientState);
        if (hasClientState) {
            map.put("groupSyncProtocolVersion", 1);
            map.put("groupSyncEnabled", !statesList.isEmpty());
        }

        HashMap groupSince = new HashMap();
        Iterator groupIt = statesList.iterator();
        while (groupIt.hasNext()) {
            GroupSyncStateEntity state = (GroupSyncStateEntity) groupIt.next();
            // Each enabled state is matched to its playlist's mapping. States without a mapped
            // remote uuid, or outside the filter, are dropped, and the cursor is sent as stored.
            PlaylistSyncMappingEntity mapping = dao.playlistSyncDao.findMappingById(state.playlistId);
            if (mapping != null
                    && FilmDaoImpl.hasText(mapping.remotePlaylistUuid)
                    && (uuid.isEmpty() || uuid.equals(mapping.remotePlaylistUuid))) {
                groupSince.put(mapping.remotePlaylistUuid, state.remoteCursor);
            }
        }
        // groupSinceByPlaylist is sent only when at least one group state matched.
        if (!groupSince.isEmpty()) {
            map.put("groupSinceByPlaylist", groupSince);
        }
        return map;
    }
}
