/*
 * Saves a playlist and replaces its stored server URL rows, reporting through one-element arrays
 * that the caller reads after run. failed[0] is set when the playlist id is not positive or has no
 * stored row. result[0] is set after a save. With checkMapping it returns without setting either
 * flag when the sync mapping conflicts or is marked dirty. It can also mark the mapping's server
 * URLs or Xtream credentials dirty.
 */
package app.content;

import android.text.TextUtils;

import app.core.PlaylistUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.PlaylistServerUrlDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;

import java.util.List;

public final class PlaylistSaveTask implements Runnable {
    public final PlaylistServerUrls repository;
    public final PlaylistEntity playlist;
    public final boolean[] failed;
    public final boolean checkMapping;
    public final String remotePlaylistUuid;
    public final long userId;
    public final boolean updateServerUrl;
    public final String serverUrl;
    public final List urls;
    public final boolean deleteEpg;
    public final boolean resetEpg;
    public final boolean[] result;

    public PlaylistSaveTask(
            PlaylistServerUrls repository,
            PlaylistEntity playlist,
            boolean[] failed,
            boolean checkMapping,
            String remotePlaylistUuid,
            long userId,
            boolean updateServerUrl,
            String serverUrl,
            List urls,
            boolean deleteEpg,
            boolean resetEpg,
            boolean[] result) {
        this.repository = repository;
        this.playlist = playlist;
        this.failed = failed;
        this.checkMapping = checkMapping;
        this.remotePlaylistUuid = remotePlaylistUuid;
        this.userId = userId;
        this.updateServerUrl = updateServerUrl;
        this.serverUrl = serverUrl;
        this.urls = urls;
        this.deleteEpg = deleteEpg;
        this.resetEpg = resetEpg;
        this.result = result;
    }

    @Override
    public final void run() {
        PlaylistServerUrls repository = this.repository;
        PlaylistServerUrlDao serverUrlDao = repository.serverUrlDao;
        AppDatabase database = repository.database;
        PlaylistDao playlistDao = repository.playlistDao;
        PlaylistEntity playlistValue = this.playlist;
        long playlistIdValue = playlistValue.getPlaylistId();
        if (playlistIdValue > 0L && playlistDao.findByKey(playlistIdValue) != null) {
            boolean checkMapping = this.checkMapping;

            if (checkMapping) {
                PlaylistSyncMappingEntity mapping = database.playlistSyncMappingDao().findMappingById(playlistValue.getPlaylistId());

                String remoteValue = this.remotePlaylistUuid;
                // && binds tighter than ||: it aborts when a uuid is given and the mapping is
                // missing, belongs to another user or names another uuid, or when any existing
                // mapping has either dirty flag. With a null uuid, a missing mapping does not
                // abort.
                if (remoteValue != null && (mapping == null || mapping.userId != this.userId
                        || !TextUtils.equals(PlaylistServerUrls.trimOrNull(mapping.remotePlaylistUuid),
                        PlaylistServerUrls.trimOrNull(remoteValue))) || mapping != null
                        && (mapping.serverUrlsDirty || mapping.xtreamCredentialsDirty)) {
                    return;
                }
            }

            boolean updateServerUrl = this.updateServerUrl;
            List urls = this.urls;

            if (updateServerUrl) {
                String finalServerUrl = this.serverUrl;

                // When the normalized stored server URL has a counterpart in urls, as found by
                // findEquivalentUrl, that counterpart is kept; otherwise the passed serverUrl is
                // used.
                if (checkMapping) {
                    PlaylistEntity persisted = playlistDao.findByKey(playlistValue.getPlaylistId());
                    String current = null;
                    String persistedUrl;
                    if (persisted != null) {
                        persistedUrl = PlaylistUtils.normalizeServerUrl(persisted.getServerUrl());
                    } else {
                        persistedUrl = null;
                    }
                    if (persistedUrl != null) {
                        current = PlaylistServerUrls.findEquivalentUrl(persistedUrl, urls);
                    }

                    if (current == null) {
                        finalServerUrl = this.serverUrl;
                    } else {
                        finalServerUrl = current;
                    }
                }
                playlistValue.setServerUrl(finalServerUrl);
            }
            playlistDao.savePlaylist(playlistValue);
            // URL rows are deleted on every save but rewritten only when updateServerUrl is set.
            serverUrlDao.deleteByPlaylist(playlistValue.getPlaylistId());
            if (updateServerUrl) {
                serverUrlDao.saveAll2(PlaylistServerUrls.toEntities(playlistValue.getPlaylistId(), urls));
            }

            // deleteEpg marks server URLs dirty and resetEpg marks Xtream credentials dirty.
            if (this.deleteEpg) {
                database.playlistSyncMappingDao().markServerUrlsDirty(playlistValue.getPlaylistId());
            }
            if (this.resetEpg) {
                database.playlistSyncMappingDao().markXtreamCredentialsDirty(playlistValue.getPlaylistId());
            }

            this.result[0] = true;
            return;
        }
        this.failed[0] = true;
    }
}
