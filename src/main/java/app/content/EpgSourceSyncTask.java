/*
 * Brings a playlist's stored EPG source rows in line with a desired list and reports through
 * shared one-element arrays that the caller reads after run. With checkMapping it returns early,
 * leaving every flag untouched, when the sync mapping is missing, belongs to another user, names a
 * different remote uuid, or has dirty EPG sources. If the stored rows already equal the desired
 * ones position by position, it only re-syncs the playlist EPG URL. Otherwise it reuses, deletes
 * and inserts rows, then drops manual channel maps and overrides and resets EPG data.
 */
package app.content;

import android.text.TextUtils;

import app.core.StringUtils;

import com.albevo.wave_iptv.dao.EpgChannelSourceOverrideDao;
import com.albevo.wave_iptv.dao.EpgManualChannelMapDao;
import com.albevo.wave_iptv.dao.PlaylistEpgSourceDao;
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao;
import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class EpgSourceSyncTask implements Runnable {
    public final EpgChannelMatcher service;
    public final boolean checkMapping;
    public final long playlistId;
    public final long userId;
    public final String remotePlaylistUuid;
    public final ArrayList sources;
    /**
     * changed, done and removedCount are written only at index 0.
     */
    public final boolean[] changed;
    public final boolean[] done;
    public final long updatedAt;
    public final int[] removedCount;
    public final boolean clearDirty;

    public EpgSourceSyncTask(
            EpgChannelMatcher service,
            boolean checkMapping,
            long playlistId,
            long userId,
            String remotePlaylistUuid,
            ArrayList sources,
            boolean[] changed,
            boolean[] done,
            long updatedAt,
            int[] removedCount,
            boolean clearDirty) {
        this.service = service;
        this.checkMapping = checkMapping;
        this.playlistId = playlistId;
        this.userId = userId;
        this.remotePlaylistUuid = remotePlaylistUuid;
        this.sources = sources;
        this.changed = changed;
        this.done = done;
        this.updatedAt = updatedAt;
        this.removedCount = removedCount;
        this.clearDirty = clearDirty;
    }

    @Override
    public final void run() {
        EpgChannelMatcher service = this.service;
        PlaylistEpgSourceDao sourceDao = service.epgSourceDao;
        PlaylistSyncMappingDao mappingDao = service.syncMappingDao;
        boolean checkMapping = this.checkMapping;
        long playlistId = this.playlistId;
        long userId = this.userId;

        if (checkMapping) {
            PlaylistSyncMappingEntity mapping2 = mappingDao.findMappingById(playlistId);

            // Both uuids pass through trimToNull, so null and whitespace-only compare equal.
            if (mapping2 == null || mapping2.userId != userId || !TextUtils.equals(EpgChannelMatcher.trimToNull(mapping2.remotePlaylistUuid),
                    EpgChannelMatcher.trimToNull(this.remotePlaylistUuid)) || mapping2.epgSourcesDirty) {
                return;
            }
        }

        ArrayList currentSources = sourceDao.findSourcesByPlaylist(userId, playlistId);
        // The fast path compares by position, so the same sources in another order count as a
        // change; sourceId and createdAt are not compared.
        if (currentSources.size() == this.sources.size()) {
            boolean unchanged = true;
            for (int index = 0; index < this.sources.size(); index++) {
                PlaylistEpgSourceEntity existing = (PlaylistEpgSourceEntity) currentSources.get(index);
                PlaylistEpgSourceEntity replacement = (PlaylistEpgSourceEntity) this.sources.get(index);
                if (existing == null
                        || replacement == null
                        || existing.priority != replacement.priority
                        || existing.enabled != replacement.enabled
                        || !TextUtils.equals(EpgChannelMatcher.normalizeUrl(existing.url), EpgChannelMatcher.normalizeUrl(replacement.url))
                        || !TextUtils.equals(EpgChannelMatcher.trimToNull(existing.label), EpgChannelMatcher.trimToNull(replacement.label))) {
                    unchanged = false;
                    break;
                }
            }

            if (unchanged) {
                // On this path changed[0] takes whatever syncPlaylistEpgUrl reports, and maps,
                // overrides and EPG data stay as they are.
                this.changed[0] = service.syncPlaylistEpgUrl(userId, playlistId);
                this.done[0] = true;
                return;
            }
        }

        currentSources = sourceDao.findSourcesByPlaylist(userId, playlistId);
        // An empty desired list deletes every row of the playlist.
        if (this.sources.isEmpty()) {
            sourceDao.deleteByPlaylist(userId, playlistId);
        } else {
            Map currentById = new HashMap();
            Map currentByUrl = new HashMap();

            for (Object item : currentSources) {
                PlaylistEpgSourceEntity existing = (PlaylistEpgSourceEntity) item;
                // Rows without a positive sourceId are left out of both indexes, so they are never
                // reused or deleted here.
                if (existing != null && existing.sourceId > 0L) {
                    currentById.put(existing.sourceId, existing);
                    String normalizedUrl = EpgChannelMatcher.normalizeUrl(existing.url);
                    if (!TextUtils.isEmpty(normalizedUrl)) {
                        Deque<PlaylistEpgSourceEntity> bucket = (Deque<PlaylistEpgSourceEntity>) currentByUrl.get(normalizedUrl);

                        if (bucket == null) {
                            bucket = new LinkedList<PlaylistEpgSourceEntity>();
                            currentByUrl.put(normalizedUrl, bucket);
                        }

                        // Each URL bucket keeps rows in query order, so duplicates of one URL are
                        // handed out in that order.
                        bucket.addLast(existing);
                    }
                }
            }

            List<PlaylistEpgSourceEntity> toUpdate = new ArrayList<PlaylistEpgSourceEntity>(this.sources.size());
            List<PlaylistEpgSourceEntity> toInsert = new ArrayList<PlaylistEpgSourceEntity>(this.sources.size());
            Set<Long> usedIds = new HashSet<Long>();

            // Reuse existing rows, first by source id, then by normalized URL.
            for (Object item : this.sources) {
                PlaylistEpgSourceEntity desired = (PlaylistEpgSourceEntity) item;
                if (desired != null) {
                    PlaylistEpgSourceEntity matched = desired.sourceId > 0L ? (PlaylistEpgSourceEntity) currentById.get(desired.sourceId) : null;
                    // An id already claimed by an earlier desired entry falls through to URL
                    // matching.
                    if (matched != null && usedIds.contains(matched.sourceId)) {
                        matched = null;
                    }

                    if (matched == null) {
                        Deque<PlaylistEpgSourceEntity> candidates = (Deque<PlaylistEpgSourceEntity>) currentByUrl.get(
                                EpgChannelMatcher.normalizeUrl(desired.url));
                        // removeFirst consumes candidates, so two desired entries with one URL get
                        // distinct rows. With rows 5 and 7 both at URL A and desired [id 7 at A,
                        // id 0 at A], the first takes 7 by id and the second pops 5.
                        while (candidates != null && !candidates.isEmpty()) {
                            PlaylistEpgSourceEntity candidate = candidates.removeFirst();
                            if (candidate != null && candidate.sourceId > 0L && !usedIds.contains(candidate.sourceId)) {
                                matched = candidate;
                                break;
                            }
                        }
                    }

                    // A fresh entity is built each time; a desired entry's own sourceId is kept
                    // only through a match.
                    PlaylistEpgSourceEntity persisted = new PlaylistEpgSourceEntity();
                    persisted.userId = userId;
                    persisted.playlistId = playlistId;
                    persisted.url = desired.url;
                    persisted.priority = desired.priority;
                    persisted.enabled = desired.enabled;
                    persisted.label = desired.label;
                    persisted.updatedAt = this.updatedAt;

                    if (matched != null) {
                        persisted.sourceId = matched.sourceId;
                        // A matched row keeps its createdAt, falling back to updatedAt when that
                        // is not positive.
                        persisted.createdAt = matched.createdAt > 0L ? matched.createdAt : this.updatedAt;
                        usedIds.add(matched.sourceId);
                        toUpdate.add(persisted);
                    } else {
                        persisted.createdAt = desired.createdAt > 0L ? desired.createdAt : this.updatedAt;
                        toInsert.add(persisted);
                    }
                }
            }

            for (Object item : currentSources) {
                PlaylistEpgSourceEntity existing = (PlaylistEpgSourceEntity) item;
                // Rows not claimed by any desired entry are deleted before updates and inserts
                // run.
                if (existing != null && existing.sourceId > 0L && !usedIds.contains(existing.sourceId)) {
                    sourceDao.deleteSourceById(existing.sourceId);
                }
            }

            for (Object item : toUpdate) {
                sourceDao.updateSource((PlaylistEpgSourceEntity) item);
            }

            for (Object item : toInsert) {
                sourceDao.insertSource((PlaylistEpgSourceEntity) item);
            }
        }

        // The result is ignored here because changed[0] is set to true below.
        service.syncPlaylistEpgUrl(userId, playlistId);
        EpgManualChannelMapDao manualMapDao = service.manualMapDao;
        manualMapDao.deleteMappingsForUser(userId, playlistId);
        manualMapDao.deleteMappingsForPlaylist(userId, playlistId);
        EpgChannelSourceOverrideDao sourceOverrideDao = service.sourceOverrideDao;
        sourceOverrideDao.deleteOverridesForPlaylist(userId, playlistId);
        sourceOverrideDao.clearOverrides(userId, playlistId);
        // removedCount[0] receives the count returned by resetPlaylistEpg.
        this.removedCount[0] = StringUtils.resetPlaylistEpg(service.database, userId, playlistId);
        if (this.clearDirty) {
            mappingDao.clearByPlaylist(playlistId);
        }

        this.changed[0] = true;
        this.done[0] = true;
    }
}
