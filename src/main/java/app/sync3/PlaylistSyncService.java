package app.sync3;

import android.content.Context;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.ChaineFavoriteDao;
import com.albevo.wave_iptv.dao.MovieFavoriteDao;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao;
import com.albevo.wave_iptv.dao.SerieFavoriteDao;
import com.albevo.wave_iptv.dao.StalkerConfigDao;
import com.albevo.wave_iptv.dao.WatchHistoryDao;
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;
import com.albevo.wave_iptv.entity.StalkerConfigEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import app.content.EpgChannelMatcher;
import app.content.PlaylistServerUrls;
import app.content.SearchFilter;
import app.stalker.StalkerConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Applies the playlists of a cloud pull (PlaylistSyncPuller's ItemList of PlaylistDrafts) to this
 * device's database through the existing DAOs. AppServices builds it as its repository; the puller
 * reaches it through the connector's AppServices. A pulled playlist is matched to a local one by its
 * remote UUID (the playlist_sync_mapping row of the same account); one with no local playlist is
 * created with its mapping. What the local side has changed and not yet sent (the mapping's dirty
 * flags) is not overwritten: the next push sends it.
 */
public final class PlaylistSyncService {
    public final Context context;
    public final AppDatabase database;
    public final PlaylistDao playlistDao;
    public final PlaylistSyncMappingDao syncMappingDao;
    public final StalkerConfigDao stalkerConfigDao;

    public PlaylistSyncService(Context context, AppDatabase database) {
        this.context = context;
        this.database = database;
        this.playlistDao = database.playlistDao();
        this.syncMappingDao = database.playlistSyncMappingDao();
        this.stalkerConfigDao = database.stalkerConfigDao();
    }

    /** The UUID as compared: trimmed and lower-cased; null when blank. */
    public static String normalizeUuid(String uuid) {
        if (!isNonBlank(uuid)) {
            return null;
        }
        return uuid.trim().toLowerCase(Locale.ROOT);
    }

    public static boolean isNonBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /**
     * Writes every draft of the list for the account. mode is 1 for the first (unauthenticated)
     * pull and 2 for a later one; both apply the drafts the same way.
     */
    public MergeResult apply(ItemList list, long accountId, int mode) {
        MergeResult result = new MergeResult();
        if (list == null || list.playlists == null) {
            return result;
        }
        PlaylistServerUrls serverUrls = new PlaylistServerUrls(database);
        EpgChannelMatcher matcher = new EpgChannelMatcher(context);
        for (Object o : list.playlists) {
            PlaylistDraft draft = (PlaylistDraft) o;
            if (draft == null) {
                continue;
            }
            if (draft.syncCursor != null && draft.syncCursor > result.cursor) {
                result.cursor = draft.syncCursor;
            }
            if (!isNonBlank(draft.remotePlaylistUuid)) {
                continue;
            }
            String uuid = draft.remotePlaylistUuid.trim();
            PlaylistSyncMappingEntity mapping = syncMappingDao.findByRemoteKey(uuid);
            if (mapping != null && mapping.userId != accountId) {
                // Linked to another account on this device: left alone.
                continue;
            }
            PlaylistEntity playlist = mapping != null ? playlistDao.findByKey(mapping.playlistId) : null;
            if (mapping != null && playlist == null) {
                // A mapping whose playlist is gone here is not brought back by a pull.
                continue;
            }
            boolean changed = false;
            if (playlist == null) {
                playlist = new PlaylistEntity();
                playlist.setUserOwnerId(accountId);
                playlist.setName(isNonBlank(draft.name) ? draft.name : "Playlist");
                playlist.setType(draft.type);
                playlist.setServerUrl(draft.serverUrl);
                playlist.setUsername(draft.username);
                playlist.setPassword(draft.password);
                playlist.setEpgUrl(draft.epgUrl);
                playlist.setAddedDate(new Date());
                playlist.setLastUpdateDate(draft.lastUpdatedAt > 0L ? new Date(draft.lastUpdatedAt) : null);
                playlist.setDisplayOrder(playlistDao.nextDisplayOrder(accountId));
                if (draft.stalkerConfig != null) {
                    setStalker(playlist, draft.stalkerConfig);
                }
                long playlistId = playlistDao.insertPlaylist(playlist);
                playlist.setPlaylistId(playlistId);
                if (draft.stalkerConfig != null) {
                    stalkerConfigDao.saveConfig(toEntity(playlistId, draft.stalkerConfig));
                }
                mapping = new PlaylistSyncMappingEntity(playlistId, uuid, accountId);
                changed = true;
            } else if (!mapping.serverUrlsDirty && !mapping.xtreamCredentialsDirty) {
                // The playlist row (name, type, address, credentials) as the twin of DeferredTask2
                // writes a Stalker portal: only while nothing local is waiting to be sent.
                changed = applyPlaylistRow(playlist, draft);
            }
            long playlistId = playlist.getPlaylistId();
            // A version is raised to the pulled one only where the pulled part is taken (nothing
            // local waiting to be sent).
            if (!mapping.serverUrlsDirty && !mapping.xtreamCredentialsDirty) {
                mapping.xtreamCredentialsVersion = Math.max(mapping.xtreamCredentialsVersion, draft.xtreamCredentialsVersion);
            }
            mapping.lastSyncedAt = new Date();
            if (draft.serverUrlsV2Set && !mapping.serverUrlsDirty) {
                mapping.serverUrlsVersion = Math.max(mapping.serverUrlsVersion, draft.serverUrlsVersion);
            }
            if (draft.epgSourcesV2Set && !mapping.epgSourcesDirty) {
                mapping.epgSourcesVersion = Math.max(mapping.epgSourcesVersion, draft.epgSourcesVersion);
            }
            // Written before the EPG sources: their save checks the mapping.
            syncMappingDao.insertMapping(mapping);

            if (draft.serverUrlsV2Set && !mapping.serverUrlsDirty && draft.stalkerConfig == null) {
                ArrayList<String> urls = orderedUrls(draft.serverUrls);
                if (!urls.isEmpty() && !urls.equals(serverUrls.getServerUrls(playlistId))) {
                    try {
                        serverUrls.replaceServerUrls(playlistId, urls);
                        changed = true;
                    } catch (Exception e) {
                        // A list the URL rules refuse keeps the stored URLs.
                    }
                }
            }
            // An Xtream playlist with no server URL row yet (none sent) gets its own URL as the first.
            serverUrls.ensureServerUrlStored(playlist);
            if (!mapping.epgSourcesDirty) {
                if (draft.epgSourcesV2Set) {
                    ArrayList<SearchFilter> filters = new ArrayList<>();
                    for (PlaylistSource source : draft.epgSources) {
                        if (source == null || !isNonBlank(source.url)) {
                            continue;
                        }
                        // The push's PlaylistSource from a SearchFilter, read back (url = the
                        // source URL, name = its label; FilmDaoImpl.epgSourcesEqual pairs them so).
                        SearchFilter filter = new SearchFilter();
                        filter.query = source.url;
                        filter.category = source.name;
                        filter.active = source.visible;
                        filter.sortOrder = source.revision;
                        filter.playlistId = parseLong(source.sourceId);
                        filters.add(filter);
                    }
                    if (matcher.saveEpgSourcesForPlaylist(accountId, playlistId, filters, draft.epgUrl, true, true, uuid)) {
                        changed = true;
                    }
                } else if (draft.hasEpgField) {
                    if (matcher.saveEpgUrl(accountId, playlistId, draft.epgUrl)) {
                        changed = true;
                    }
                }
            }
            boolean favoritesChanged = draft.favoritesSyncEnabled && applyFavorites(accountId, playlistId, draft.favorites);
            boolean historyChanged = draft.historySyncEnabled && applyHistory(accountId, playlistId, draft.history);

            result.updatedPlaylistIds.add(playlistId);
            if (changed || favoritesChanged || historyChanged) {
                result.changedPlaylistIds.add(playlistId);
            }
            if (favoritesChanged) {
                result.groupChangedPlaylistIds.add(playlistId);
            }
        }
        return result;
    }

    /** Name (a blank one keeps the stored name), type, server URL and credentials; true when saved. */
    private boolean applyPlaylistRow(PlaylistEntity playlist, PlaylistDraft draft) {
        String name = isNonBlank(draft.name) ? draft.name : playlist.getName();
        String type = draft.type;
        String serverUrl = draft.serverUrl;
        String username = draft.username;
        String password = draft.password;
        if (draft.stalkerConfig != null) {
            type = "stalker";
            serverUrl = draft.stalkerConfig.portalUrl;
            username = null;
            password = null;
        }
        if (equal(name, playlist.getName()) && equal(type, playlist.getType()) && equal(serverUrl, playlist.getServerUrl())
                && equal(username, playlist.getUsername()) && equal(password, playlist.getPassword())
                && draft.stalkerConfig == null) {
            return false;
        }
        playlist.setName(name);
        playlist.setType(type);
        playlist.setServerUrl(serverUrl);
        playlist.setUsername(username);
        playlist.setPassword(password);
        playlistDao.savePlaylist(playlist);
        if (draft.stalkerConfig != null) {
            stalkerConfigDao.saveConfig(toEntity(playlist.getPlaylistId(), draft.stalkerConfig));
        }
        return true;
    }

    /**
     * Movie ("movie"), series ("series") and channel ("tv") favourites, keyed by their local id as
     * the push sends it. A pulled entry replaces the local row only when it is newer; a deletion is
     * kept as a deleted row, as the local side keeps its own. Written rows are not dirty.
     */
    private boolean applyFavorites(long userId, long playlistId, List<SyncState> favorites) {
        boolean changed = false;
        MovieFavoriteDao movieDao = database.movieFavoriteDao();
        SerieFavoriteDao serieDao = database.serieFavoriteDao();
        ChaineFavoriteDao channelDao = database.chaineFavoriteDao();
        for (SyncState entry : favorites) {
            if (entry == null || entry.contentType == null) {
                continue;
            }
            Long parsed = parseLong(entry.contentId);
            if (parsed == null) {
                continue;
            }
            int id = parsed.intValue();
            Date addedDate = entry.addedAt > 0L ? new Date(entry.addedAt) : null;
            switch (entry.contentType) {
                case "movie": {
                    MovieFavoriteEntity local = movieDao.findMovieFavorite(id, userId, playlistId);
                    if (local == null ? entry.isDeleted : local.updatedAt >= entry.updatedAt) {
                        break;
                    }
                    MovieFavoriteEntity row = new MovieFavoriteEntity(userId, playlistId, id);
                    row.addedDate = addedDate;
                    row.updatedAt = entry.updatedAt;
                    row.isDeleted = entry.isDeleted;
                    row.dirty = false;
                    movieDao.saveFavorite(row);
                    changed = true;
                    break;
                }
                case "series": {
                    SerieFavoriteEntity local = serieDao.findFavorite(id, userId, playlistId);
                    if (local == null ? entry.isDeleted : local.updatedAt >= entry.updatedAt) {
                        break;
                    }
                    SerieFavoriteEntity row = new SerieFavoriteEntity(userId, playlistId, id);
                    row.addedDate = addedDate;
                    row.updatedAt = entry.updatedAt;
                    row.isDeleted = entry.isDeleted;
                    row.dirty = false;
                    serieDao.saveFavorite(row);
                    changed = true;
                    break;
                }
                case "tv": {
                    ChaineFavoriteEntity local = channelDao.findFavorite(id, userId, playlistId);
                    if (local == null ? entry.isDeleted : local.updatedAt >= entry.updatedAt) {
                        break;
                    }
                    ChaineFavoriteEntity row = new ChaineFavoriteEntity(userId, playlistId, id);
                    row.addedDate = addedDate;
                    row.displayOrder = entry.displayOrder;
                    row.updatedAt = entry.updatedAt;
                    row.isDeleted = entry.isDeleted;
                    row.dirty = false;
                    channelDao.insertFavorite(row);
                    changed = true;
                    break;
                }
                default:
                    break;
            }
        }
        return changed;
    }

    /**
     * Watch history: the push's types read back to the local ones ("movie" MOVIE, "series" EPISODE,
     * the only series rows it sends, "tv" LIVE). A pulled record replaces the local one only when
     * it is newer. Written rows are not dirty.
     */
    private boolean applyHistory(long userId, long playlistId, List<WatchHistoryEntry> history) {
        boolean changed = false;
        WatchHistoryDao historyDao = database.watchHistoryDao();
        for (WatchHistoryEntry record : history) {
            if (record == null || !isNonBlank(record.contentId) || !isNonBlank(record.contentType)) {
                continue;
            }
            String type;
            switch (record.contentType) {
                case "movie":
                    type = "MOVIE";
                    break;
                case "series":
                    type = "EPISODE";
                    break;
                case "tv":
                    type = "LIVE";
                    break;
                default:
                    type = record.contentType.toUpperCase(Locale.US);
                    break;
            }
            WatchHistoryEntity local = historyDao.findWatchHistory(userId, playlistId, type, record.contentId);
            if (local == null ? record.isDeleted : local.updatedAt >= record.updatedAt) {
                continue;
            }
            WatchHistoryEntity row = local != null ? local : new WatchHistoryEntity();
            row.userId = userId;
            row.playlistId = playlistId;
            row.contentType = type;
            row.contentId = record.contentId;
            row.watchedAt = record.watchedAt > 0L ? new Date(record.watchedAt) : null;
            row.durationWatched = record.durationWatched;
            row.totalDuration = record.totalDuration;
            row.isFinished = record.finished;
            row.updatedAt = record.updatedAt;
            row.isDeleted = record.isDeleted;
            row.dirty = false;
            if (local != null) {
                historyDao.updateWatchHistory(row);
            } else {
                historyDao.saveWatchHistory(row);
            }
            changed = true;
        }
        return changed;
    }

    /** The pushed server URLs in their position order (StatusInfo.code), blanks dropped. */
    private static ArrayList<String> orderedUrls(List<StatusInfo> statuses) {
        ArrayList<StatusInfo> sorted = new ArrayList<>();
        for (StatusInfo status : statuses) {
            if (status != null && isNonBlank(status.message)) {
                sorted.add(status);
            }
        }
        sorted.sort((a, b) -> Integer.compare(a.code, b.code));
        ArrayList<String> urls = new ArrayList<>();
        for (StatusInfo status : sorted) {
            urls.add(status.message.trim());
        }
        return urls;
    }

    private static void setStalker(PlaylistEntity playlist, StalkerConfig config) {
        playlist.setType("stalker");
        playlist.setServerUrl(config.portalUrl);
        playlist.setUsername(null);
        playlist.setPassword(null);
    }

    private static StalkerConfigEntity toEntity(long playlistId, StalkerConfig config) {
        StalkerConfigEntity entity = new StalkerConfigEntity();
        entity.playlistId = playlistId;
        entity.portalUrl = config.portalUrl != null ? config.portalUrl : "";
        entity.macAddress = config.macAddress != null ? config.macAddress : "";
        entity.portalUsername = config.portalUsername;
        entity.portalPassword = config.portalPassword;
        entity.serialNumber = config.serialNumber;
        entity.deviceId = config.deviceId;
        entity.sendDeviceId = config.sendDeviceId;
        if (config.timezone != null) {
            entity.timezone = config.timezone;
        }
        entity.updatedAt = System.currentTimeMillis();
        return entity;
    }

    private static Long parseLong(String value) {
        if (!isNonBlank(value)) {
            return null;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
