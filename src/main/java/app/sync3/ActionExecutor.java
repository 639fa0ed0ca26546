/*
 * Builds the upload payload for one playlist owned by a user and returns it as an ItemList. call()
 * first checks the subscription and loads the user's link state, then reads the playlist, its sync
 * mapping and its content lists into a PlaylistSyncSnapshot. Each snapshot is then turned into a
 * PlaylistDraft with server URLs, credentials, type, Stalker portal config, EPG sources,
 * favorites, merged watch history, pending-change markers and custom-group state. The dirtyOnly
 * flag picks between two queries for each content list and also gates the group state. The draft's
 * syncCursor is the newest update time seen among its favorites and history.
 */
package app.sync3;

import android.content.Context;

import app.content.EpgChannelMatcher;
import app.content.PlaylistServerUrls;
import app.content.PlaylistSyncSnapshot;
import app.content.SearchFilter;
import app.core.AppUtils;
import app.data.SpaceRefresher;
import app.film.FilmDaoImpl;
import app.history.WatchHistorySync;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpisodeDao;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.dao.ChaineFavoriteDao;
import com.albevo.wave_iptv.dao.EpisodeProgressDao;
import com.albevo.wave_iptv.dao.FilmProgressDao;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupSyncDao;
import com.albevo.wave_iptv.dao.MovieFavoriteDao;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao;
import com.albevo.wave_iptv.dao.SerieFavoriteDao;
import com.albevo.wave_iptv.dao.WatchHistoryDao;
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity;
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.GroupSyncStateEntity;
import com.albevo.wave_iptv.entity.GroupSyncTombstoneEntity;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;
import com.albevo.wave_iptv.entity.StalkerConfigEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import app.stalker.StalkerConfig;
import stalker.EntityComparator;
import app.privavia.PrivaViaSyncManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Callable whose single call() returns an ItemList holding the link state and at most one
 * PlaylistDraft. All inputs are fixed at construction, so each call reads the same user, playlist
 * and mode.
 */
public final class ActionExecutor implements Callable<Object> {
    /**
     * Entry point to the app's objects: its database and filmAdapter fields are cast in call() to
     * reach the context and the sync manager with its DAOs.
     */
    public final FilmDaoImpl filmDao;
    public final long userId;
    public final Long playlistId;
    /**
     * When true, each content list uses the first query of its pair (the dirty-row queries for
     * history and progress). Group state is then only sent if the group sync state is marked
     * dirty.
     */
    public final boolean dirtyOnly;

    public ActionExecutor(FilmDaoImpl filmDao, long userId, Long playlistId, boolean dirtyOnly) {
        this.filmDao = filmDao;
        this.userId = userId;
        this.playlistId = playlistId;
        this.dirtyOnly = dirtyOnly;
    }

    @Override
    public final Object call() {
        // Runs before any data is read, so whatever it enforces applies before any snapshot is
        // built.
        PlaylistSyncUtils.requireSubscription((Context) filmDao.database);
        PrivaViaSyncManager syncManager = (PrivaViaSyncManager) ((AppServices) filmDao.filmAdapter).dataStore;
        // The loaded state supplies the includeProgress and includeFavorites switches used below,
        // and it becomes the parent of the returned ItemList.
        LinkValidator linkState = PlaylistSyncUtils.loadSyncState((Context) syncManager.context, userId);
        boolean includeProgress = linkState.includeProgress;
        SpaceRefresher refresher = (SpaceRefresher) syncManager.refresher;
        List<PlaylistEntity> playlists = new ArrayList<>();
        // Only the requested playlist is considered, and only if userOwnerId equals userId.
        // Otherwise the list stays empty and the result carries the link state with no drafts.
        PlaylistEntity selectedPlaylist = ((PlaylistDao) refresher.playlistDao).findByKey(playlistId);
        if (selectedPlaylist != null && selectedPlaylist.userOwnerId == userId) {
            playlists.add(selectedPlaylist);
        }
        List<PlaylistSyncSnapshot> snapshots = new ArrayList<>();
        for (PlaylistEntity playlist : playlists) {
            // A missing mapping, or one with a null or blank remote UUID, means the playlist has
            // no remote copy yet. The three dirty flags below treat that case as changed.
            PlaylistSyncMappingEntity mapping =
                    ((PlaylistSyncMappingDao) refresher.mappingDao).findMappingById(playlist.playlistId);
            PlaylistSyncSnapshot snapshot = new PlaylistSyncSnapshot();
            snapshot.playlist = playlist;
            snapshot.remoteUuid = mapping == null ? null : mapping.remotePlaylistUuid;
            // Example: a mapping whose remotePlaylistUuid is "  " gives true even if its
            // serverUrlsDirty flag is false.
            snapshot.serverUrlsDirty = mapping == null
                    || mapping.remotePlaylistUuid == null
                    || mapping.remotePlaylistUuid.trim().isEmpty()
                    || mapping.serverUrlsDirty;
            // Versions default to 0 when there is no mapping row.
            snapshot.serverUrlsVersion = mapping == null ? 0L : mapping.serverUrlsVersion;
            boolean missingRemote = mapping == null || mapping.remotePlaylistUuid == null
                    || mapping.remotePlaylistUuid.trim().isEmpty();
            snapshot.xtreamCredentialsDirty = mapping != null && mapping.xtreamCredentialsDirty;
            // Without a remote copy, credentials are sent whenever the playlist has any
            if (missingRemote) {
                // A playlist of type "id" is always marked. Any other type is marked only when
                // server URL, username and password all have text, or when AppUtils reports it as
                // a Stalker playlist. If neither holds, the mapping's own flag is kept.
                if (!"id".equalsIgnoreCase(playlist.getType())) {
                    String url = playlist.getServerUrl();
                    String username;
                    String password;
                    if (url != null && !url.trim().isEmpty()
                            && (username = playlist.getUsername()) != null && !username.trim().isEmpty()
                            && (password = playlist.getPassword()) != null && !password.trim().isEmpty()) {
                        snapshot.xtreamCredentialsDirty = true;
                    } else if (AppUtils.isStalkerPlaylist(playlist)) {
                        snapshot.xtreamCredentialsDirty = true;
                    }
                } else {
                    snapshot.xtreamCredentialsDirty = true;
                }
            }
            snapshot.xtreamCredentialsVersion = mapping == null ? 0L : mapping.xtreamCredentialsVersion;
            // Same rule as serverUrlsDirty: no remote UUID, or the mapping's own epgSourcesDirty
            // flag.
            snapshot.epgSourcesDirty = (mapping == null || mapping.remotePlaylistUuid == null
                    || mapping.remotePlaylistUuid.trim().isEmpty()) || mapping != null && mapping.epgSourcesDirty;
            snapshot.epgSourcesVersion = mapping == null ? 0L : mapping.epgSourcesVersion;
            // Server URLs and EPG sources are read in full whatever dirtyOnly is set to.
            snapshot.serverUrls = ((PlaylistServerUrls) refresher.epgSource).getServerUrls(playlist.playlistId);
            snapshot.epgSources = ((EpgChannelMatcher) refresher.seriesFilterDao)
                    .getEpgSources(userId, playlist.playlistId, playlist.epgUrl);
            // The first query is used when dirtyOnly is set and the second otherwise. The same
            // pairing applies to the series, channel, history and progress lists below.
            snapshot.movieFavorites = dirtyOnly
                    ? ((MovieFavoriteDao) refresher.favoriteDao).findFavoritesByUser(userId, playlist.playlistId)
                    : ((MovieFavoriteDao) refresher.favoriteDao).findFavoriteIds(userId, playlist.playlistId);
            snapshot.serieFavorites = dirtyOnly
                    ? ((SerieFavoriteDao) refresher.serieFavoriteDao).findFavoritesByUser(userId, playlist.playlistId)
                    : ((SerieFavoriteDao) refresher.serieFavoriteDao).findFavoriteIds(userId, playlist.playlistId);
            snapshot.channelFavorites = dirtyOnly
                    ? ((ChaineFavoriteDao) refresher.channelDao).getFavoritesByPlaylist(userId, playlist.playlistId)
                    : ((ChaineFavoriteDao) refresher.channelDao).getAllFavoriteEntries(userId, playlist.playlistId);
            snapshot.watchHistory = dirtyOnly
                    ? ((WatchHistoryDao) refresher.watchRepository).getDirtyHistory(userId, playlist.playlistId)
                    : ((WatchHistoryDao) refresher.watchRepository).findRecentByUser(userId, playlist.playlistId);
            snapshot.filmProgress = dirtyOnly
                    ? ((FilmProgressDao) refresher.movieProgressDao).getDirtyProgress(userId, playlist.playlistId)
                    : ((FilmProgressDao) refresher.movieProgressDao).getFilmProgressList(userId, playlist.playlistId);
            snapshot.episodeProgress = dirtyOnly
                    ? ((EpisodeProgressDao) refresher.seriesProgressDao).getDirtyProgress(userId, playlist.playlistId)
                    : ((EpisodeProgressDao) refresher.seriesProgressDao).getAllProgress(userId, playlist.playlistId);
            snapshots.add(snapshot);
        }

        ItemList itemList = new ItemList();
        itemList.parent = linkState;
        for (PlaylistSyncSnapshot snapshot : snapshots) {
            PlaylistDraft draft = new PlaylistDraft();
            PlaylistEntity playlist = snapshot.playlist;
            draft.localPlaylistId = playlist.playlistId;
            draft.remotePlaylistUuid = snapshot.remoteUuid;
            // orDefault supplies "Playlist" as the fallback name.
            draft.name = PrivaViaSyncManager.orDefault(playlist.name, "Playlist");
            // Kept URLs are numbered from 1 in list order. Blank entries are skipped without using
            // a number, so ["a", " ", "b"] becomes a=1 and b=2.
            int position = 1;
            // At most four server URLs are sent
            if (snapshot.serverUrls != null) {
                for (String serverUrl : snapshot.serverUrls) {
                    if (!PrivaViaSyncManager.hasText(serverUrl)) {
                        continue;
                    }
                    StatusInfo status = new StatusInfo();
                    // URLs are trimmed before they are stored.
                    status.message = serverUrl.trim();
                    status.code = position++;
                    draft.serverUrls.add(status);
                    if (draft.serverUrls.size() >= 4) {
                        break;
                    }
                }
            }
            draft.serverUrlsV2Changed = snapshot.serverUrlsDirty;
            draft.serverUrlsVersion = snapshot.serverUrlsVersion;
            // serverUrlsV2Set is true when any URL was kept or the server URLs are flagged as changed.
            draft.serverUrlsV2Set = !draft.serverUrls.isEmpty() || draft.serverUrlsV2Changed;
            // The primary URL is the first kept (trimmed) URL. When none is kept, it falls back to
            // the playlist's raw serverUrl.
            draft.serverUrl = !draft.serverUrls.isEmpty() ? draft.serverUrls.get(0).message : playlist.serverUrl;
            draft.username = playlist.username;
            draft.password = playlist.password;
            // The credentials-changed flag comes from the snapshot rule above, which forces it on
            // for playlists with no remote copy.
            draft.credentialsChanged = snapshot.xtreamCredentialsDirty;
            draft.xtreamCredentialsVersion = snapshot.xtreamCredentialsVersion;
            draft.credentialsVisibility = ((PlaylistLinkStore) syncManager.playlistLinkStore).getCredentialsVisibility(playlist.playlistId);
            String sourceType = PrivaViaSyncManager.orDefault(playlist.type, "");
            // The type stays "stalker" only when the stored type is "stalker", ignoring case.
            // Otherwise URL, username and password all with text give "id", a URL alone gives
            // "M3U", and with no URL the stored type is kept, falling back to "M3U".
            draft.type = "stalker";
            if (!"stalker".equalsIgnoreCase(sourceType)) {
                if (PrivaViaSyncManager.hasText(draft.serverUrl)
                        && PrivaViaSyncManager.hasText(draft.username)
                        && PrivaViaSyncManager.hasText(draft.password)) {
                    draft.type = "id";
                } else if (PrivaViaSyncManager.hasText(draft.serverUrl)) {
                    draft.type = "M3U";
                } else {
                    draft.type = PrivaViaSyncManager.orDefault(playlist.type, "M3U");
                }
            }
            // isStalker comes from AppUtils rather than the type string. It also feeds every
            // buildEntryKey call below.
            boolean isStalker = AppUtils.isStalkerPlaylist(playlist);
            if (isStalker) {
                // The config is looked up with the playlist id. When none exists, the draft keeps
                // its URL and credential fields.
                StalkerConfigEntity config = ((AppDatabase) syncManager.database).stalkerConfigDao()
                        .findByUser(playlist.playlistId);
                if (config != null) {
                    StalkerConfig stalkerConfig = new StalkerConfig();
                    stalkerConfig.portalUrl = config.portalUrl;
                    stalkerConfig.macAddress = config.macAddress;
                    stalkerConfig.portalUsername = config.portalUsername;
                    stalkerConfig.portalPassword = config.portalPassword;
                    stalkerConfig.serialNumber = config.serialNumber;
                    stalkerConfig.deviceId = config.deviceId;
                    stalkerConfig.sendDeviceId = config.sendDeviceId;
                    stalkerConfig.timezone = config.timezone;
                    draft.stalkerConfig = stalkerConfig;
                    // With a portal config, the portal URL replaces the server URL. Credentials
                    // are cleared and the URL list is emptied with both V2 flags off, so the
                    // Stalker config alone describes the connection.
                    draft.serverUrl = stalkerConfig.portalUrl;
                    draft.username = null;
                    draft.password = null;
                    draft.serverUrls.clear();
                    draft.serverUrlsV2Set = false;
                    draft.serverUrlsV2Changed = false;
                }
            }
            String serieName = null;
            if (snapshot.epgSources != null) {
                // Sources are numbered from 1 in list order. Null filters or filters with a blank
                // query are skipped and do not use a number.
                int serieCount = 1;
                for (SearchFilter filter : snapshot.epgSources) {
                    if (filter == null || !PrivaViaSyncManager.hasText(filter.query)) {
                        continue;
                    }
                    PlaylistSource source = new PlaylistSource();
                    // The source id is the filter's playlistId as text, or null when that id is
                    // null.
                    source.sourceId = filter.playlistId == null ? null : String.valueOf(filter.playlistId);
                    source.url = filter.query;
                    source.revision = serieCount++;
                    source.visible = filter.active;
                    source.name = filter.category;
                    draft.epgSources.add(source);
                    // epgUrl is the first active source URL. If none is active it is the
                    // first kept source, then the playlist's epgUrl.
                    if (serieName == null && filter.active) {
                        serieName = filter.query;
                    }
                }
            }
            if (!PrivaViaSyncManager.hasText(serieName) && !draft.epgSources.isEmpty()) {
                serieName = draft.epgSources.get(0).url;
            }
            // When there are no kept sources and the playlist's epgUrl is also null, the draft's
            // epgUrl is null.
            if (!PrivaViaSyncManager.hasText(serieName)) {
                serieName = playlist.epgUrl;
            }
            draft.epgUrl = serieName;
            // These two flags are always set, unlike serverUrlsV2Set, which depends on kept URLs
            // or the dirty flag.
            draft.hasEpgField = true;
            draft.epgSourcesV2Set = true;
            draft.epgSourcesV2Changed = snapshot.epgSourcesDirty;
            draft.epgSourcesVersion = snapshot.epgSourcesVersion;
            draft.isActive = playlist.isActive;
            // A missing last-update date is sent as 0.
            draft.lastUpdatedAt = playlist.lastUpdateDate == null
                    ? 0L
                    : playlist.lastUpdateDate.getTime();
            // Tracks the largest updateTime across favorites and history entries. It becomes
            // syncCursor at the end, or null if it stays 0.
            long remoteId = 0L;

            // Movie and series favorites are gated by includeFavorites and, per row, by
            // shouldSyncVod with the row's deleted flag and update time. Channel favorites below
            // pass neither check.
            if (linkState.includeFavorites) {
                for (MovieFavoriteEntity item : snapshot.movieFavorites) {
                    if (!PlaylistSyncUtils.shouldSyncVod((Context) syncManager.context, userId, playlist.playlistId, item.isDeleted, item.updatedAt)) continue;
                    SyncState entry = new SyncState();
                    entry.contentId = String.valueOf(item.movieId);
                    entry.contentType = "movie";
                    entry.dirty = true;
                    entry.updatedAt = item.updatedAt;
                    entry.providerId = syncManager.buildEntryKey(playlist.playlistId, "vod", entry.contentId, isStalker);
                    entry.isDeleted = item.isDeleted;
                    // With no added date, addedAt is 0, updateTime reduces to
                    // latestTime(updatedAt, 0), and sortOrder is null.
                    entry.addedAt = item.addedDate == null ? 0L : item.addedDate.getTime();
                    entry.updateTime = PrivaViaSyncManager.latestTime(item.updatedAt, entry.addedAt);
                    entry.sortOrder = entry.addedAt > 0L ? entry.addedAt : null;
                    draft.favorites.add(entry);
                    remoteId = Math.max(remoteId, entry.updateTime);
                }
                for (SerieFavoriteEntity item : snapshot.serieFavorites) {
                    if (!PlaylistSyncUtils.shouldSyncVod((Context) syncManager.context, userId, playlist.playlistId, item.isDeleted, item.updatedAt)) continue;
                    SyncState entry = new SyncState();
                    entry.contentId = String.valueOf(item.serieId);
                    entry.contentType = "series";
                    entry.dirty = true;
                    entry.updatedAt = item.updatedAt;
                    entry.providerId = syncManager.buildEntryKey(playlist.playlistId, "series", entry.contentId, isStalker);
                    entry.isDeleted = item.isDeleted;
                    entry.addedAt = item.addedDate == null ? 0L : item.addedDate.getTime();
                    entry.updateTime = PrivaViaSyncManager.latestTime(item.updatedAt, entry.addedAt);
                    entry.sortOrder = entry.addedAt > 0L ? entry.addedAt : null;
                    draft.favorites.add(entry);
                    remoteId = Math.max(remoteId, entry.updateTime);
                }
            }
            // Every channel favorite in the snapshot is sent, whatever includeFavorites is set to.
            for (ChaineFavoriteEntity item : snapshot.channelFavorites) {
                SyncState entry = new SyncState();
                entry.contentId = String.valueOf(item.chaineId);
                entry.contentType = "tv";
                entry.dirty = true;
                entry.updatedAt = item.updatedAt;
                entry.providerId = syncManager.buildEntryKey(playlist.playlistId, "live", entry.contentId, isStalker);
                entry.isDeleted = item.isDeleted;
                entry.addedAt = item.addedDate == null ? 0L : item.addedDate.getTime();
                entry.displayOrder = item.displayOrder;
                entry.updateTime = PrivaViaSyncManager.latestTime(item.updatedAt, entry.addedAt);
                // Channels fall back to the added time when they have no display order
                entry.sortOrder = item.displayOrder == null ? entry.addedAt : item.displayOrder.longValue();
                draft.favorites.add(entry);
                remoteId = Math.max(remoteId, entry.updateTime);
            }


            // Holds one record per "type:contentId" key, merged from watch history, then film
            // progress, then episode progress. A later row replaces an earlier one only when its
            // update time is strictly newer, so ties keep the first one seen.
            Map<String, WatchHistoryEntry> mergedRecords = new HashMap<>();
            for (WatchHistoryEntity item : snapshot.watchHistory) {
                String rawType = PrivaViaSyncManager.orDefault(item.contentType, "");
                String normalizedType;
                // Type names are matched case-insensitively and grouped. For example, "Episode"
                // becomes "series" and "Live" becomes "tv", while an unknown value such as "Clip"
                // is passed through as "clip". A null type becomes "" and is skipped.
                switch (rawType.trim().toUpperCase(Locale.US)) {
                    case "MOVIE":
                        normalizedType = "movie";
                        break;
                    case "SERIES":
                    case "EPISODE":
                    case "SERIE":
                        normalizedType = "series";
                        break;
                    case "TV":
                    case "LIVE":
                    case "CHANNEL":
                        normalizedType = "tv";
                        break;
                    default:
                        normalizedType = rawType.trim().toLowerCase(Locale.US);
                        break;
                }
                // When includeProgress is off, only "tv" rows survive from history.
                if (normalizedType.isEmpty() || !includeProgress && !"tv".equals(normalizedType)) continue;
                String contentId = PrivaViaSyncManager.orDefault(item.contentId, "");
                String serieId = null;
                if ("series".equals(normalizedType)) {
                    // Among series-type rows only raw "EPISODE" is kept, so "SERIES" and "SERIE"
                    // rows are dropped. The episode must also exist with a non-empty serieId,
                    // which becomes the record's seriesId.
                    if (!"EPISODE".equalsIgnoreCase(rawType)) continue;
                    EpisodeEntity episode = ((EpisodeDao) syncManager.episodeDao)
                            .findEpisode(userId, playlist.playlistId, contentId);
                    if (episode == null || episode.serieId.isEmpty()) continue;
                    serieId = episode.serieId;
                }
                if (contentId.isEmpty()) continue;
                // A missing watch date counts as 0, so the update time falls back to latestTime of
                // updatedAt and 0.
                long watchedAt = item.watchedAt == null ? 0L : item.watchedAt.getTime();
                long updateTime = PrivaViaSyncManager.latestTime(item.updatedAt, watchedAt);
                // The key joins the normalized type, ":" and the content id. The progress loops
                // below look up "movie:" and "series:" keys in this same map.
                String key = androidx.media3.exoplayer.hls.InflateAndConcat.concat(normalizedType, ":", contentId);
                WatchHistoryEntry currentHistory = mergedRecords.get(key);
                // Rows for the same key that are not newer than the stored record are dropped.
                if (currentHistory != null && currentHistory.updatedAt >= updateTime) continue;

                WatchHistoryEntry record = new WatchHistoryEntry();
                record.contentId = contentId;
                record.contentType = normalizedType;
                record.seriesId = serieId;
                // The key kind is "episode" for series and "vod" for movie. Every other type,
                // including pass-through ones such as "clip", is keyed as "live".
                record.providerId = syncManager.buildEntryKey(playlist.playlistId,
                        "series".equals(normalizedType) ? "episode" : "movie".equals(normalizedType) ? "vod" : "live",
                        contentId,
                        isStalker);
                record.watchedAt = watchedAt;
                record.durationWatched = item.durationWatched;
                record.totalDuration = item.totalDuration;
                record.finished = item.isFinished;
                record.updatedAt = updateTime;
                record.isDeleted = item.isDeleted;
                mergedRecords.put(key, record);
            }
            // Progress tables join the merge only when the link state includes progress.
            if (includeProgress) {
                for (FilmProgressEntity item : snapshot.filmProgress) {
                    // Rows with a non-positive film id are skipped.
                    if (item.filmId <= 0) continue;
                    long watchedAt = item.lastWatchedDate == null ? 0L : item.lastWatchedDate.getTime();
                    long updatedAt = PrivaViaSyncManager.latestTime(item.updatedAt, watchedAt);
                    // Without a last-watched date, the watch time falls back to the merged update
                    // time, or to now when that is not positive. Example: no date and updatedAt
                    // 5000 gives watchedAt equal to latestTime(5000, 0).
                    if (watchedAt == 0L) watchedAt = updatedAt > 0L ? updatedAt : System.currentTimeMillis();
                    String key = "movie:" + item.filmId;
                    WatchHistoryEntry currentHistory = mergedRecords.get(key);
                    // A history entry for the same film wins unless this progress row is strictly
                    // newer.
                    if (currentHistory != null && currentHistory.updatedAt >= updatedAt) continue;

                    WatchHistoryEntry record = new WatchHistoryEntry();
                    record.contentId = String.valueOf(item.filmId);
                    record.contentType = "movie";
                    record.providerId = syncManager.buildEntryKey(playlist.playlistId, "vod", record.contentId, isStalker);
                    record.watchedAt = watchedAt;
                    record.durationWatched = item.progress;
                    record.totalDuration = item.duration;
                    record.finished = item.isWatched;
                    record.updatedAt = updatedAt;
                    record.isDeleted = item.isDeleted;
                    mergedRecords.put(key, record);
                }
                // Episode progress needs a non-empty episode id and a stored episode with a
                // non-empty serieId, as history episodes do.
                for (EpisodeProgressEntity item : snapshot.episodeProgress) {
                    String contentId = PrivaViaSyncManager.orDefault(item.episodeId, "");
                    if (contentId.isEmpty()) continue;
                    EpisodeEntity episode = ((EpisodeDao) syncManager.episodeDao)
                            .findEpisode(userId, playlist.playlistId, contentId);
                    if (episode == null || episode.serieId.isEmpty()) continue;
                    String serieId = episode.serieId;
                    long watchedAt = item.lastWatchedDate == null ? 0L : item.lastWatchedDate.getTime();
                    long updatedAt = PrivaViaSyncManager.latestTime(item.updatedAt, watchedAt);
                    // Same fallback as for films: merged update time, else the current time.
                    if (watchedAt == 0L) watchedAt = updatedAt > 0L ? updatedAt : System.currentTimeMillis();
                    String key = "series:" + contentId;
                    WatchHistoryEntry currentHistory = mergedRecords.get(key);
                    if (currentHistory != null && currentHistory.updatedAt >= updatedAt) continue;

                    WatchHistoryEntry record = new WatchHistoryEntry();
                    record.contentId = contentId;
                    record.contentType = "series";
                    record.seriesId = serieId;
                    record.providerId = syncManager.buildEntryKey(playlist.playlistId, "episode", contentId, isStalker);
                    record.watchedAt = watchedAt;
                    record.durationWatched = item.progress;
                    record.totalDuration = item.duration;
                    record.finished = item.isWatched;
                    record.updatedAt = updatedAt;
                    record.isDeleted = item.isDeleted;
                    mergedRecords.put(key, record);
                }
            }
            // HashMap iteration gives no set order, so history is not in row order.
            for (WatchHistoryEntry item : mergedRecords.values()) {
                draft.history.add(item);
                // History update times also advance the sync cursor.
                remoteId = Math.max(remoteId, item.updatedAt);
            }

            // Indexes the records being sent by "contentType:contentId". It is passed to
            // isUpToDate, which decides which local rows get a pending-change marker.
            Map<String, WatchHistoryEntry> watchIndex = new HashMap<>();
            for (WatchHistoryEntry remote : draft.history) {
                watchIndex.put(remote.contentType + ":" + remote.contentId, remote);
            }
            for (WatchHistoryEntity item : snapshot.watchHistory) {
                // This mapping is narrower than the first one: "SERIES", "SERIE" and unknown types
                // all become "". It also upper-cases with Locale.ROOT.
                String type = item.contentType == null ? "" : item.contentType.trim().toUpperCase(Locale.ROOT);
                switch (type) {
                    case "MOVIE":
                        type = "movie";
                        break;
                    case "EPISODE":
                        type = "series";
                        break;
                    case "TV":
                    case "LIVE":
                    case "CHANNEL":
                        type = "tv";
                        break;
                    default:
                        type = "";
                        break;
                }
                if (PlaylistSyncUtils.isUpToDate(
                        watchIndex,
                        type,
                        item.contentId,
                        item.updatedAt,
                        item.watchedAt,
                        item.durationWatched,
                        item.totalDuration,
                        item.isFinished,
                        item.isDeleted)) {
                    // The marker names the table ("watch_history"), its key column ("id") and the
                    // row id, flags tv rows, and repeats the values passed to the check.
                    draft.pendingChanges.add(new PlaylistSyncInfo(
                            "watch_history",
                            "id",
                            item.id,
                            "tv".equals(type),
                            item.updatedAt,
                            item.watchedAt,
                            item.durationWatched,
                            item.totalDuration,
                            item.isFinished,
                            item.isDeleted));
                }
            }
            // Film progress rows are checked under "movie" with the film id as text, whether or
            // not includeProgress let them into the merge.
            for (FilmProgressEntity item : snapshot.filmProgress) {
                if (PlaylistSyncUtils.isUpToDate(
                        watchIndex,
                        "movie",
                        String.valueOf(item.filmId),
                        item.updatedAt,
                        item.lastWatchedDate,
                        item.progress,
                        item.duration,
                        item.isWatched,
                        item.isDeleted)) {
                    // Film progress markers are never flagged as tv.
                    draft.pendingChanges.add(new PlaylistSyncInfo(
                            "film_progress",
                            "filmId",
                            item.filmId,
                            false,
                            item.updatedAt,
                            item.lastWatchedDate,
                            item.progress,
                            item.duration,
                            item.isWatched,
                            item.isDeleted));
                }
            }
            // Episode progress rows are checked under "series" with the raw episode id.
            for (EpisodeProgressEntity item : snapshot.episodeProgress) {
                if (PlaylistSyncUtils.isUpToDate(
                        watchIndex,
                        "series",
                        item.episodeId,
                        item.updatedAt,
                        item.lastWatchedDate,
                        item.progress,
                        item.duration,
                        item.isWatched,
                        item.isDeleted)) {
                    draft.pendingChanges.add(new PlaylistSyncInfo(
                            "episode_progress",
                            "episodeId",
                            item.episodeId,
                            false,
                            item.updatedAt,
                            item.lastWatchedDate,
                            item.progress,
                            item.duration,
                            item.isWatched,
                            item.isDeleted));
                }
            }
            ContentGroupRepository repository = (ContentGroupRepository) syncManager.contentGroupRepository;
            long playlistId = playlist.playlistId;
            String remoteUuid = draft.remotePlaylistUuid;
            GroupDao groupDao = repository.groupDao;
            AppDatabase database = repository.database;
            GroupSyncDao groupSyncDao = repository.groupSyncDao;

            // Group state is built only when the sync state exists and is enabled. Under dirtyOnly
            // it must also be dirty, and it must have something to send: dirty, a positive
            // localVersion or remoteCursor, or cached payload text. The playlist must also still
            // load from the database; otherwise groupState is null. Example: dirtyOnly with an
            // enabled but clean state gives null.
            GroupSyncStateEntity syncState = groupSyncDao.findState(playlistId);
            PlaylistEntity groupPlaylist;
            if (syncState != null
                    && syncState.enabled
                    && (!dirtyOnly || syncState.dirty)
                    && (syncState.dirty
                    || syncState.localVersion > 0L
                    || syncState.remoteCursor > 0L
                    || ContentGroupRepository.hasNonBlankText(syncState.cachedPayloadJson))
                    && (groupPlaylist = database.playlistDao().findByKey(playlistId)) != null) {
                // Playlists of type "id" build their group and item keys in the isXtream form.
                boolean isXtream = "id".equalsIgnoreCase(groupPlaylist.type);

                PendingOperations operations = new PendingOperations(1);
                // The operation set is stamped with the state's local version, which also stamps
                // each setting and record below.
                operations.id = syncState.localVersion;

                // A per-user visibility value overrides the group's own isVisible, and a missing
                // entry falls back to it.
                Map<Long, Boolean> visibleGroups = database.groupVisibilityDao().findVisibilityByUser(userId);
                List<GroupEntity> allGroups = groupDao.getAllGroups(playlistId);

                // Built-in (non-custom) groups go into the inserts list. Custom groups are handled
                // below and go into the deletes list.
                for (GroupEntity group : allGroups) {
                    if (group == null || group.isCustom) continue;

                    RequestSettings setting = new RequestSettings();
                    // The name is the original name if it has text, otherwise the custom name,
                    // otherwise "".
                    String originalName = ContentGroupRepository.hasNonBlankText(group.originalName)
                            ? group.originalName
                            : group.getCustomName();
                    if (originalName == null) originalName = "";

                    // The fields are reused as they stand: password holds the normalized type, url
                    // the category id, epgUrl the name, username the built key, retries the order
                    // and timeout the local version.
                    setting.password = PlaylistSyncUtils.normalizeType(group.type);
                    setting.url = group.categoryId;
                    setting.epgUrl = originalName;
                    setting.username = PlaylistSyncUtils.buildPlaylistKey(
                            group.type,
                            group.categoryId,
                            originalName,
                            isXtream
                    );
                    // A custom name is sent only when it has text and differs from the original
                    // name.
                    setting.userAgent = ContentGroupRepository.hasNonBlankText(group.customName)
                            && !group.customName.equals(originalName)
                            ? group.customName
                            : null;
                    Boolean visible = visibleGroups.get(group.id);
                    setting.enabled = visible == null ? group.isVisible : visible;
                    setting.retries = group.order;
                    setting.timeout = syncState.localVersion;

                    operations.inserts.add(setting);
                }

                // Lookup maps for group entries: films keyed by their type field, series by
                // providerId, channels by id. With duplicate keys, the last row read wins.
                Map<Integer, FilmEntity> movies = new HashMap<>();
                for (FilmEntity movie : database.filmDao().findByPlaylist(userId, playlistId)) {
                    movies.put(movie.type, movie);
                }

                Map<Integer, SerieEntity> series = new HashMap<>();
                for (SerieEntity serie : database.serieDao().findByProvider(userId, playlistId)) {
                    series.put(serie.providerId, serie);
                }

                Map<Integer, ChaineTVEntity> channels = new HashMap<>();
                for (ChaineTVEntity channel : database.chaineTVDao().getChannels(userId, playlistId)) {
                    channels.put(channel.id, channel);
                }

                // Copied into a new list so the sort works on a list this method owns.
                List<GroupEntity> groups = new ArrayList<>(groupDao.getGroupsForUser(userId));

                groups.sort(new EntityComparator(2));

                int groupCount = 0;

                // At most 100 custom groups per playlist
                for (GroupEntity group : groups) {
                    // Only groups for all playlists, or for this playlist, are kept. Skipped
                    // groups do not count toward the limit of 100.
                    if (group == null || !group.isAllPlaylists && group.playlistId != playlistId) continue;
                    if (groupCount++ >= 100) break;

                    // A group without a sync UUID gets a random one, stamped with max(now,
                    // localVersion). It is written back through the DAO during payload building,
                    // in either mode.
                    if (!ContentGroupRepository.hasNonBlankText(group.syncUuid)) {
                        group.syncUuid = UUID.randomUUID().toString();
                        group.syncUpdatedAt = Math.max(System.currentTimeMillis(), syncState.localVersion);
                        repository.groupDao.deleteGroupCategory(group.id, group.syncUpdatedAt, group.syncUuid);
                    }

                    PlaylistRecord record = new PlaylistRecord();
                    record.managedId = group.syncUuid;
                    record.title = group.getCustomName();
                    record.description = PlaylistSyncUtils.normalizeType(group.type);
                    record.ownerUid = group.getAccentColor();
                    record.sortOrder = group.order;
                    record.type = group.isAllPlaylists ? "ALL" : "PLAYLIST";
                    Boolean visible = visibleGroups.get(group.id);
                    record.premium = visible == null ? group.isVisible : visible;

                    // The mapping is looked up with the group's own playlistId. With no mapping,
                    // the draft's remote UUID is used; with a mapping whose UUID is null, null is
                    // sent.
                    PlaylistSyncMappingEntity mapping =
                            repository.syncHelper.playlistSyncDao.findMappingById(group.playlistId);
                    record.sourceType = mapping == null
                            ? remoteUuid
                            : mapping.remotePlaylistUuid;
                    // createdAt prefers the group's sync time when positive. updatedAt is always
                    // the state's local version.
                    record.createdAt = group.syncUpdatedAt > 0L
                            ? group.syncUpdatedAt
                            : syncState.localVersion;
                    record.updatedAt = syncState.localVersion;

                    List<CustomGroupEntryEntity> entries =
                            repository.customGroupEntryDao.getEntriesForPlaylist(group.id, playlistId);

                    int entryCount = 0;

                    // At most 2000 entries per group
                    for (CustomGroupEntryEntity entry : entries) {
                        // The counter advances for every entry scanned, including ones with no
                        // matching content, so the 2000 cap limits entries read rather than
                        // entries sent.
                        if (entryCount++ >= 2000) break;

                        WatchHistorySync item = null;

                        String type = record.description;
                        // The long content id is narrowed to int to match the int-keyed maps.
                        int contentId = (int) entry.contentId;

                        // The group's normalized type picks the map: "movie", "series", or
                        // channels for every other value.
                        if ("movie".equals(type)) {
                            FilmEntity movie = movies.get(contentId);
                            if (movie != null) {
                                item = PlaylistSyncUtils.buildChannelKey(
                                        type,
                                        "" + movie.type,
                                        isXtream,
                                        movie.title,
                                        movie.getGenre(),
                                        movie.originalTitle,
                                        movie.quality
                                );
                            }
                        } else if ("series".equals(type)) {
                            SerieEntity serie = series.get(contentId);
                            if (serie != null) {
                                item = PlaylistSyncUtils.buildChannelKey(
                                        type,
                                        "" + serie.providerId,
                                        isXtream,
                                        serie.title,
                                        serie.getGroup(),
                                        serie.description,
                                        serie.externalId
                                );
                            }
                        } else {
                            ChaineTVEntity channel = channels.get(contentId);
                            if (channel != null) {
                                item = PlaylistSyncUtils.buildChannelKey(
                                        type,
                                        "" + channel.id,
                                        isXtream,
                                        channel.name,
                                        channel.groupName,
                                        channel.logoUrl,
                                        channel.tvgId
                                );
                            }
                        }

                        // Entries whose content no longer exists give no item and are dropped. A
                        // matched entry carries the built key's owner as its name, its cache list
                        // as items, and the entry position as count.
                        if (item != null) {
                            PendingBatch pending = new PendingBatch();
                            pending.name = (String) item.owner;
                            pending.items.addAll((ArrayList) item.cache);
                            pending.count = entry.position;
                            record.items.add(pending);
                        }
                    }

                    operations.deletes.add(record);
                }

                // Tombstones are copied and sorted, and at most 100 are sent as UUID and timestamp
                // pairs in the updates list.
                List<GroupSyncTombstoneEntity> tombstones =
                        new ArrayList<>(groupSyncDao.findTombstones(playlistId));

                tombstones.sort(new EntityComparator(3));

                int tombstoneCount = 0;

                for (GroupSyncTombstoneEntity tombstone : tombstones) {
                    if (tombstoneCount++ >= 100) break;

                    TimedToken entry = new TimedToken();
                    entry.value = tombstone.syncUuid;
                    entry.timestamp = tombstone.updatedAt;
                    operations.updates.add(entry);
                }
                draft.groupState = operations;
            } else {
                draft.groupState = null;
            }
            // A cursor of 0, meaning no favorite or history entry, is sent as null.
            draft.syncCursor = remoteId > 0L ? remoteId : null;

            itemList.playlists.add(draft);
        }
        // The list holds one draft when the playlist was found and owned by the user, otherwise
        // none.
        return itemList;
    }
}
