/*
 * Walks the id-to-name entries of index.cacheMap and, for each channel that passes the filters,
 * queries the channel DAO scoped to owner's playlist and the since time. A name can be replaced by
 * a correction from state's map. Entries are dropped when the id or name is empty, when the id is
 * neither pending nor allowed, or when names already holds a different name. Matching ids go into
 * changed, positive DAO counts are summed into counter[0], and groups links an entity's earlier
 * tvgId to the new name.
 */
package app.cache2;

import android.text.TextUtils;

import com.google.crypto.tink.internal.s;
import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.ChaineTVEntity;

import app.core.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ChannelSyncRunnable implements Runnable {
    public final ChannelLoader owner;
    public final SyncState index;
    public final s state;
    public final HashMap names;
    public final Map groups;
    public final long since;
    public final HashSet changed;
    /**
     * One-element array so the caller can read the running total after run returns.
     */
    public final int[] counter;

    public ChannelSyncRunnable(ChannelLoader owner, SyncState index, s state,
                 HashMap names, HashMap groups, long since, HashSet changed, int[] counter) {
        this.owner = owner;
        this.index = index;
        this.state = state;
        this.names = names;
        this.groups = groups;
        this.since = since;
        this.changed = changed;
        this.counter = counter;
    }

    @Override
    public void run() {
        HashSet changed = this.changed;
        int[] counter = this.counter;
        ChannelLoader owner = this.owner;
        AppDatabase db = owner.database;
        for(Map.Entry entry : (Set<Map.Entry>) this.index.cacheMap.entrySet()) {
            Integer channelId = (Integer) entry.getKey();
            String newName = StringUtils.normalize((String) entry.getValue());

            // Prefer a recorded correction for this channel; skip channels already handled
            if (channelId != null && state != null) {
                String corrected = StringUtils.normalize((String) ((HashMap) state.e).get(channelId));
                if (!TextUtils.isEmpty(corrected)) {
                    // A correction whose channel is already in state's set skips the whole entry,
                    // not just the correction.
                    if (((HashSet) state.f).contains(channelId)) continue;
                    newName = corrected;
                }
            }

            if(channelId == null || TextUtils.isEmpty(newName)) continue;

            // Make sure item is in an allowed set
            if(!index.pendingSet.contains(channelId) && !ChannelLoader.isAllowed(channelId, index.state, state)) continue;

            // Skip when a different name is already recorded
            String existing = ((String)this.names.get(channelId));
            // An empty recorded name or the same name lets the entry through; for example names
            // holding "A" with newName "B" skips it.
            if(!TextUtils.isEmpty(existing) && !existing.equals(newName)) continue;

            Map groups = this.groups;
            long since = this.since;
            String previous = null;
            try {
                // The old entity is only looked up when groups is present, since its tvgId is only
                // used to fill groups.
                ChaineTVEntity oldEntity = groups != null
                        ? db.chaineTVDao().findByNumber(channelId, owner.playlistId, since) : null;

                ChaineTVDao dao = db.chaineTVDao();
                int updated = dao.countByName(newName, owner.playlistId, channelId, since);

                if (state != null) {
                   // putIfAbsent returns null when it stores newName, so that case counts as a
                   // match; when another value was already there, the id is added only if that
                   // value equals newName.
                   String recorded = (String) ((HashMap) state.e).putIfAbsent(channelId, newName);
                   if (recorded == null) recorded = newName;
                   if (newName.equals(recorded)) changed.add(channelId);
                }

                if(updated > 0) {
                    counter[0] += updated;
                    if(oldEntity != null) previous = StringUtils.normalize(oldEntity.tvgId);
                    else previous = null;
                    // For example an old tvgId "X" and newName "Y" add "Y" to the set held under
                    // "X", creating the set on first use.
                    if(groups != null && !TextUtils.isEmpty(previous) && !previous.equals(newName)) {
                        ((Set)groups.computeIfAbsent(previous, new ResultMapper(3))).add(newName);
                    }
                }
            } catch(Exception e) {
                ThrowHelper.throwIllegalState(e);
                break;
            }
        }
    }
}
