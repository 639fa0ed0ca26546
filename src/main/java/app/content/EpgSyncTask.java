/*
 * Applies one local channel's EPG edits in run(): it looks up the channel row, saves a tvg-id
 * override, replaces the manual source-channel mapping for each accepted source, and then inserts,
 * rewrites or deletes the preferred-source override, using the EpgChannelMatcher's database and
 * DAOs. Each step that changes data or finds a related channel adds that channel, and any source
 * channel ids, to the shared ChannelListener, and may set its changed flag. The steps run in a
 * fixed order and end with refreshOverrideSources on the same listener, so the listener holds the
 * full result only after run() returns.
 */
package app.content;

import android.text.TextUtils;

import app.core.StringUtils;
import app.channels.ChannelListener;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.entity.EpgChannelSourceOverrideEntity;
import com.albevo.wave_iptv.entity.EpgManualChannelMapEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Saves the EPG mapping edits of one local channel and records what changed in the listener.
 */
public final class EpgSyncTask implements Runnable {
    /**
     * The constructor stores normalizedTvgId as epgChannelId, sortedSourceChannels as
     * sourceChannels and safeNamesMap as sourceIds; only the keys of that map are read.
     */
    public EpgSyncTask(EpgChannelMatcher repository, long userId, long playlistId, int localChannelId, String sourceChannelId, long updatedAt, ChannelListener listener, String normalizedTvgId, List sortedSourceChannels, HashMap safeNamesMap, Long preferredSourceId, boolean strictMode) {
        this.repository = repository;
        this.userId = userId;
        this.playlistId = playlistId;
        this.localChannelId = localChannelId;
        this.sourceChannelId = sourceChannelId;
        this.updatedAt = updatedAt;
        this.listener = listener;
        this.epgChannelId = normalizedTvgId;
        this.sourceChannels = sortedSourceChannels;
        this.sourceIds = safeNamesMap;
        this.preferredSourceId = preferredSourceId;
        this.strictMode = strictMode;
    }

    @Override
    public final void run() {
        EpgChannelMatcher matcher = this.repository;
        AppDatabase database = matcher.database;
        ChaineTVDao dao = database.chaineTVDao();
        int localChannelId = this.localChannelId;
        long userId = this.userId;
        long playlistId = this.playlistId;
        // Every later step needs this row, so when no channel with this number exists for the user
        // and playlist, the task does nothing at all, not even the final refresh.
        ChaineTVEntity entity = dao.findByNumber(localChannelId, userId, playlistId);
        if (entity == null) {
            return;
        }
        
        String sourceChannelId = this.sourceChannelId;
        if (!TextUtils.isEmpty(sourceChannelId)) {
            // The count is taken before the override is saved. The override is saved whenever the
            // id is non-empty, but the listener is told only when the count is above zero.
            int count = database.chaineTVDao().countByName(sourceChannelId, userId, localChannelId, playlistId);
            matcher.saveTvgIdOverride(localChannelId, userId, playlistId, updatedAt, sourceChannelId);
            if (count > 0) {
                listener.addChannel(entity);
                listener.addSourceChannelId(sourceChannelId);
                listener.changed = true;
            }
        }
        String epgChannelId = this.epgChannelId;
        if (epgChannelId != null) {
            // The EPG id counts as changed only when it differs from the channel's scaleMode value
            // after StringUtils.normalize has been applied to it twice. This branch records the
            // channel but leaves the changed flag as it was.
            String normalized = StringUtils.normalize(StringUtils.normalize(entity.scaleMode));
            if (!TextUtils.equals(epgChannelId, normalized) && database.chaineTVDao().countWithName(epgChannelId, userId, localChannelId, playlistId) > 0) {
                listener.addChannel(entity);
            }
        }
        List sourceChannels = this.sourceChannels;
        if (sourceChannels != null) {
            Iterator iterator = sourceChannels.iterator();
            while (iterator.hasNext()) {
                CategoryInfo categoryInfo = (CategoryInfo) iterator.next();
                // Entries that are null, have an id of zero or below, or whose id is not a key of
                // sourceIds are skipped. The long id is boxed to Long for the lookup, so the map's
                // keys must be Long values.
                if (categoryInfo != null && categoryInfo.id > 0L) {
                    if (!this.sourceIds.containsKey(categoryInfo.id)) {
                        continue;
                    }
                    String normalized = StringUtils.normalizeId(categoryInfo.name);
                    EpgManualChannelMapEntity existingMap = matcher.manualMapDao.findMappingByType(userId, playlistId, categoryInfo.id, localChannelId);
                    // With no stored mapping and an empty name there is nothing to store or
                    // remove.
                    if (existingMap == null && TextUtils.isEmpty(normalized)) {
                        continue;
                    }
                    // A mapping is rewritten when none exists, when its source channel id differs,
                    // or when its locked flag differs from enabled. For example, an existing
                    // locked mapping to the same name with enabled false is rewritten only to flip
                    // locked.
                    if (existingMap == null || !TextUtils.equals(existingMap.sourceChannelId, normalized) || existingMap.locked != categoryInfo.enabled) {
                        listener.addChannel(entity);
                        listener.changed = true;
                        if (existingMap != null) {
                            listener.addSourceChannelId(existingMap.sourceChannelId);
                        }
                        listener.addSourceChannelId(normalized);
                        // This looks up a different local channel that already holds the same
                        // source channel for this source, so that channel is recorded as affected
                        // too.
                        EpgManualChannelMapEntity mapEntity = matcher.manualMapDao.findMapping(userId, playlistId, categoryInfo.id, normalized);
                        if (mapEntity != null && mapEntity.localChannelId != localChannelId) {
                            ChaineTVEntity remoteChannel = database.chaineTVDao().findByNumber((int) mapEntity.localChannelId, userId, playlistId);
                            listener.addChannel(remoteChannel);
                        }
                        // The old row is always deleted before the insert. With an empty name this
                        // clears the mapping without replacing it.
                        matcher.manualMapDao.deleteMapping(userId, playlistId, categoryInfo.id, localChannelId);
                        if (!TextUtils.isEmpty(normalized)) {
                            EpgManualChannelMapEntity livePlaylist_imported = new EpgManualChannelMapEntity();
                            livePlaylist_imported.userId = userId;
                            livePlaylist_imported.playlistId = playlistId;
                            livePlaylist_imported.sourceId = categoryInfo.id;
                            livePlaylist_imported.sourceChannelId = normalized;
                            livePlaylist_imported.localChannelId = localChannelId;
                            livePlaylist_imported.locked = categoryInfo.enabled;
                            livePlaylist_imported.updatedAt = updatedAt;
                            matcher.manualMapDao.insertMapping(livePlaylist_imported);
                        }
                    }
                }
            }
        }
        Long preferredSourceId = this.preferredSourceId;
        // A preferred source counts only if it is positive and is a key of sourceIds. For example,
        // 0 or an unknown id gives null, which deletes any stored override.
        Long preferred = preferredSourceId != null && preferredSourceId > 0L && this.sourceIds.containsKey(preferredSourceId) ? preferredSourceId : null;
        EpgChannelSourceOverrideEntity epgChannelSourceOverrideEntity = matcher.sourceOverrideDao.findOverride(localChannelId, userId, playlistId);
        if (preferred == null) {
            if (epgChannelSourceOverrideEntity != null) {
                matcher.sourceOverrideDao.deleteOverride(localChannelId, userId, playlistId);
                listener.addChannel(entity);
                listener.changed = true;
            }
        } else {
            boolean strict = this.strictMode;
            // The override is written only when none exists or its source or strict flag differs,
            // so an unchanged edit leaves the listener untouched here.
            if (epgChannelSourceOverrideEntity == null || epgChannelSourceOverrideEntity.preferredSourceId != preferred.longValue() || epgChannelSourceOverrideEntity.strictMode != strict) {
                EpgChannelSourceOverrideEntity epgChannelSourceOverrideEntity2 = new EpgChannelSourceOverrideEntity();
                // The existing row's overrideId is carried over when positive, so the insert
                // addresses that row and does not start a new id.
                if (epgChannelSourceOverrideEntity != null && epgChannelSourceOverrideEntity.overrideId > 0L) {
                    epgChannelSourceOverrideEntity2.overrideId = epgChannelSourceOverrideEntity.overrideId;
                }
                epgChannelSourceOverrideEntity2.userId = userId;
                epgChannelSourceOverrideEntity2.playlistId = playlistId;
                epgChannelSourceOverrideEntity2.localChannelId = localChannelId;
                epgChannelSourceOverrideEntity2.preferredSourceId = preferred;
                epgChannelSourceOverrideEntity2.strictMode = strict;
                epgChannelSourceOverrideEntity2.updatedAt = updatedAt;
                matcher.sourceOverrideDao.insertOverride(epgChannelSourceOverrideEntity2);
                listener.addChannel(entity);
                listener.changed = true;
            }
        }
        // This runs on every path past the channel lookup, even when nothing changed, and it
        // receives the same listener.
        matcher.refreshOverrideSources(userId, playlistId, listener);
    }

    public final EpgChannelMatcher repository;
    public final long userId;
    public final long playlistId;
    public final int localChannelId;
    public final String sourceChannelId;
    public final long updatedAt;
    public final ChannelListener listener;
    public final String epgChannelId;
    /**
     * The list holds CategoryInfo elements, and each one is cast when read in run().
     */
    public final List sourceChannels;
    /**
     * Acts as a set of accepted source ids. Its values are never read.
     */
    public final java.util.HashMap sourceIds;
    public final Long preferredSourceId;
    public final boolean strictMode;
}
