/*
 * Turns the map returned by a cloud function call into PlaylistDraft views, one per "playlists"
 * entry, and normalizes each one's remote id, server URLs, stalker settings, playlist type, EPG
 * sources, favorites and history. An optional UUID filter then narrows the list, or returns early
 * when nothing matches. The list goes to PlaylistSyncService.apply in mode 1 or 2; mode 1 also
 * registers the account's playlists for auto-update. The ids the merge reports then drive pull
 * reports, version counters, menu cache invalidation, a local broadcast, a home-screen sync and
 * group sync requests. The merge cursor is returned as the next cursor.
 */
package app.sync3;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.HttpsCallableResult;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.dao.GroupSyncDao;
import com.albevo.wave_iptv.entity.GroupSyncStateEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;

import app.content.EpgChannelMatcher;
import app.content.PlaylistSyncRepository;
import app.core.StringUtils;
import app.film.FilmDaoImpl;
import app.groupmenu.GroupMenuCache;
import app.watchnext.TvHomeSync;
import app.stalker.StalkerConfig;
import stalker.EntityComparator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Callable that parses the result of a callable cloud function into playlist views, merges them
 * for accountId, and then propagates the changes to caches, broadcasts and follow-up syncs. It
 * returns a SyncSnapshot.
 */
public final class PlaylistSyncPuller implements Callable {
    /**
     * call() takes the sync repository, the Context, the service bundle, the EPG channel matcher
     * and the group-sync DAO from this object's fields.
     */
    public final FilmDaoImpl connector;
    /**
     * The cloud-function Task; call() reads getResult() directly, so it must already have
     * completed successfully, or getResult throws.
     */
    public final Task task;
    /**
     * An empty string keeps every parsed playlist; any other value keeps only playlists whose
     * remote UUID equals it ignoring case. It must not be null, because call() invokes isEmpty()
     * on it.
     */
    public final String playlistUuid;
    public final LinkValidator validator;
    /**
     * Remote UUIDs already known on this device; drafts whose UUID is absent here are flagged
     * localPlaylist before the merge.
     */
    public final HashSet localUuids;
    public final long accountId;
    /**
     * true selects merge mode 1 and the auto-update registration; false selects mode 2.
     */
    public final boolean wasUnauthenticated;
    /**
     * call() reads only the "sessionId" entry, which is passed along with each pull report.
     */
    public final HashMap data;

    public PlaylistSyncPuller(FilmDaoImpl connector, Task task, String playlistUuid,
                              LinkValidator validator, HashSet localUuids, long accountId,
                              boolean wasUnauthenticated, HashMap data) {
        this.connector = connector;
        this.task = task;
        this.playlistUuid = playlistUuid;
        this.validator = validator;
        this.localUuids = localUuids;
        this.accountId = accountId;
        this.wasUnauthenticated = wasUnauthenticated;
        this.data = data;
    }

    @Override
    public final Object call() {
        FilmDaoImpl connector = this.connector;
        PlaylistSyncRepository repository = (PlaylistSyncRepository) connector.syncRepository;
        Context context = (Context) connector.database;
        HttpsCallableResult result = (HttpsCallableResult) this.task.getResult();
        ItemList itemList = new ItemList();
        // When the call returned no data, or asMap gives null, nothing is parsed. The merge then
        // runs with an empty list, unless the UUID filter below returns early.
        Map payload = FilmDaoImpl.asMap(result != null ? result.getData() : null);
        ArrayList parsed = itemList.playlists;
        if (payload != null) {
            List playlists = FilmDaoImpl.asList(payload.get("playlists"));
            if (playlists != null) {
                for (Map map : (List<Map>) playlists) {
                    PlaylistDraft view = new PlaylistDraft();
                    // A missing localPlaylistId becomes whatever toLong yields for null; it is not
                    // checked here.
                    view.localPlaylistId = FilmDaoImpl.toLong(map.get("localPlaylistId"));
                    // first non-empty of the accepted remote id keys
                    String remoteUuid = FilmDaoImpl.toStringOrEmpty(map.get("remotePlaylistUuid")).trim();
                    // Each candidate is trimmed before the emptiness test. For example,
                    // remotePlaylistUuid "  " with remoteId "abc" yields "abc"; if all three keys
                    // are blank, the UUID is null rather than "".
                    if (remoteUuid.isEmpty()) {
                        remoteUuid = FilmDaoImpl.toStringOrEmpty(map.get("remoteId")).trim();
                        if (remoteUuid.isEmpty()) {
                            remoteUuid = FilmDaoImpl.toStringOrEmpty(map.get("playlistUuid")).trim();
                            if (remoteUuid.isEmpty()) {
                                remoteUuid = null;
                            }
                        }
                    }
                    view.remotePlaylistUuid = remoteUuid;
                    view.name = FilmDaoImpl.toStringOrEmpty(map.get("name"));
                    view.serverUrl = FilmDaoImpl.toStringOrEmpty(map.get("serverUrl"));
                    // serverUrlsV2Set only records that the key was sent, even with a null or
                    // non-list value. When serverUrlsV2Stored is absent it copies that flag;
                    // otherwise it takes the explicit value.
                    view.serverUrlsV2Set = map.containsKey("serverUrlsV2");
                    view.serverUrlsV2Stored = !map.containsKey("serverUrlsV2Stored") ? view.serverUrlsV2Set
                            : FilmDaoImpl.toBoolean(map.get("serverUrlsV2Stored"));
                    List serverUrlList = FilmDaoImpl.asList(map.get("serverUrlsV2"));
                    ArrayList serverUrls = view.serverUrls;
                    if (serverUrlList != null) {
                        ArrayList entries = new ArrayList<>();
                        // position counts only non-null entries, so entries with priority 0, no
                        // priority and priority 7 get codes 1, 2 and 7.
                        int position = 1;
                        for (Map entry : (List<Map>) serverUrlList) {
                            if (entry == null) {
                                continue;
                            }
                            StatusInfo info = new StatusInfo();
                            info.message = FilmDaoImpl.toStringOrEmpty(entry.get("url"));
                            int priority;
                            if (entry.get("priority") instanceof Number) {
                                priority = ((Number) entry.get("priority")).intValue();
                            } else {
                                priority = position;
                            }
                            // missing or non-positive priorities fall back to list position
                            if (priority <= 0) {
                                priority = position;
                            }
                            info.code = priority;
                            entries.add(info);
                            position++;
                        }
                        // Only the normalized list is kept; the raw entries built above are
                        // discarded.
                        serverUrls.addAll(FilmDaoImpl.normalizeServerUrls(entries));
                    }
                    if (!serverUrls.isEmpty()) {
                        // The first normalized entry's URL replaces the plain serverUrl field
                        // whenever the list is non-empty.
                        view.serverUrl = ((StatusInfo) serverUrls.get(0)).message;
                    }
                    view.username = FilmDaoImpl.toStringOrEmpty(map.get("username"));
                    view.password = FilmDaoImpl.toStringOrEmpty(map.get("password"));
                    Map stalkerMap = FilmDaoImpl.asMap(map.get("stalkerConfig"));
                    if (stalkerMap != null) {
                        StalkerConfig stalkerConfig = new StalkerConfig();
                        // Each stalker field is trimmed to null, so blank values are stored as
                        // null, not "".
                        stalkerConfig.portalUrl = FilmDaoImpl.trimToNull(FilmDaoImpl.toStringOrEmpty(stalkerMap.get("portalUrl")));
                        stalkerConfig.macAddress = FilmDaoImpl.trimToNull(FilmDaoImpl.toStringOrEmpty(stalkerMap.get("macAddress")));
                        stalkerConfig.portalUsername = FilmDaoImpl.trimToNull(FilmDaoImpl.toStringOrEmpty(stalkerMap.get("portalUsername")));
                        stalkerConfig.portalPassword = FilmDaoImpl.trimToNull(FilmDaoImpl.toStringOrEmpty(stalkerMap.get("portalPassword")));
                        stalkerConfig.serialNumber = FilmDaoImpl.trimToNull(FilmDaoImpl.toStringOrEmpty(stalkerMap.get("serialNumber")));
                        stalkerConfig.deviceId = FilmDaoImpl.trimToNull(FilmDaoImpl.toStringOrEmpty(stalkerMap.get("deviceId")));
                        // sendDeviceId defaults to true when the key is missing and follows
                        // toBoolean only when it is present.
                        stalkerConfig.sendDeviceId = !stalkerMap.containsKey("sendDeviceId") || FilmDaoImpl.toBoolean(stalkerMap.get("sendDeviceId"));
                        stalkerConfig.timezone = FilmDaoImpl.trimToNull(FilmDaoImpl.toStringOrEmpty(stalkerMap.get("timezone")));
                        view.stalkerConfig = stalkerConfig;
                        // A portal URL with text takes precedence over both serverUrl and the
                        // first serverUrlsV2 entry.
                        if (FilmDaoImpl.hasText(stalkerConfig.portalUrl)) {
                            view.serverUrl = stalkerConfig.portalUrl;
                        }
                    }
                    String visibility = FilmDaoImpl.toStringOrEmpty(map.get("credentialsVisibility"));
                    // Any other visibility value, including an empty one, leaves the draft's
                    // default untouched.
                    if ("owner_only".equals(visibility) || "visible".equals(visibility)) {
                        view.credentialsVisibility = visibility;
                    }

                    // Aliases are matched in upper case with Locale.US, so "xtream", "Xc" and
                    // "api" all map to "id" and "mag" or "stb" map to "stalker"; unknown values
                    // pass through unchanged.
                    String rawType = FilmDaoImpl.toStringOrEmpty(map.get("type")).trim();
                    String type = "id";
                    if (rawType.isEmpty()) {
                        rawType = "";
                    } else {
                        switch (rawType.toUpperCase(Locale.US)) {
                            case "XTREAM":
                            case "XSTREAM":
                            case "XTREAM3":
                            case "XTREAMCODES":
                            case "ID":
                            case "XC":
                            case "API":
                                rawType = "id";
                                break;
                            case "STALKER":
                            case "MAG":
                            case "STB":
                                rawType = "stalker";
                                break;
                            default:
                                break;
                        }
                    }
                    String serverUrl = view.serverUrl;
                    String username = view.username;
                    String password = view.password;
                    // The same alias mapping runs again on the already mapped value; "id" and
                    // "stalker" map to themselves, so the result does not change.
                    String normalizedType = rawType.trim();
                    if (normalizedType.isEmpty()) {
                        normalizedType = "";
                    } else {
                        switch (normalizedType.toUpperCase(Locale.US)) {
                            case "XTREAM":
                            case "XSTREAM":
                            case "XTREAM3":
                            case "XTREAMCODES":
                            case "ID":
                            case "XC":
                            case "API":
                                normalizedType = "id";
                                break;
                            case "STALKER":
                            case "MAG":
                            case "STB":
                                normalizedType = "stalker";
                                break;
                            default:
                                break;
                        }
                    }
                    // The type defaults to "id". Traced cases: "XC" gives "id"; "MAG" gives
                    // "stalker"; a missing type with a server URL but no password gives "M3U", and
                    // with no server URL gives "". Any non-stalker type, even "M3U", ends as "id"
                    // when server URL, username and password all have text.
                    if ("stalker".equalsIgnoreCase(normalizedType)) {
                        type = "stalker";
                    } else if (!"id".equalsIgnoreCase(normalizedType)
                            && (!FilmDaoImpl.hasText(serverUrl) || !FilmDaoImpl.hasText(username) || !FilmDaoImpl.hasText(password))) {
                        type = FilmDaoImpl.hasText(serverUrl) ? "M3U" : normalizedType;
                    }
                    view.type = type;

                    // Key presence is recorded separately from the value, because a present but
                    // blank epgUrl still counts as sent when epgUrlChanged is computed.
                    boolean hasEpgUrlKey = map.containsKey("epgUrl");
                    String epgUrl = FilmDaoImpl.trimToNull(FilmDaoImpl.toStringOrEmpty(map.get("epgUrl")));
                    view.epgUrl = epgUrl;
                    // epgSourcesV2 wins over the older epgSources key; either key sets
                    // epgSourcesV2Set, even if its value is not a list.
                    view.epgSourcesV2Set = map.containsKey("epgSourcesV2") || map.containsKey("epgSources");
                    view.hasEpgField = view.epgSourcesV2Set || map.containsKey("epgUrl");
                    List epgList = FilmDaoImpl.asList(map.get("epgSourcesV2"));
                    if (epgList == null) {
                        epgList = FilmDaoImpl.asList(map.get("epgSources"));
                    }
                    ArrayList sources = view.epgSources;
                    if (epgList != null) {
                        int position = 1;
                        for (Map entry : (List<Map>) epgList) {
                            if (entry == null) {
                                continue;
                            }
                            // Entries that are null or have a blank URL are skipped without
                            // advancing position, so later priorities stay dense.
                            String url = FilmDaoImpl.toStringOrEmpty(entry.get("url")).trim();
                            if (url.isEmpty()) {
                                continue;
                            }
                            PlaylistSource source = new PlaylistSource();
                            String sourceId = FilmDaoImpl.toStringOrEmpty(entry.get("sourceId")).trim();
                            if (sourceId.isEmpty()) {
                                sourceId = null;
                            }
                            source.sourceId = sourceId;
                            source.url = url;
                            int priority;
                            if (entry.get("priority") instanceof Number) {
                                priority = ((Number) entry.get("priority")).intValue();
                            } else {
                                priority = position;
                            }
                            if (priority <= 0) {
                                priority = position;
                            }
                            source.revision = priority;
                            // A missing "enabled" makes the source visible; a present value goes
                            // through toBoolean.
                            source.visible = entry.get("enabled") == null || FilmDaoImpl.toBoolean(entry.get("enabled"));
                            String label = FilmDaoImpl.toStringOrEmpty(entry.get("label")).trim();
                            if (label.isEmpty()) {
                                label = null;
                            }
                            source.name = label;
                            sources.add(source);
                            position++;
                            // at most five EPG sources per playlist
                            if (sources.size() >= 5) {
                                break;
                            }
                        }
                    }
                    // primaryEpg is what the parsed list would supply. epgUrlDiffers is true only
                    // when the map sent epgUrl and that URL differs from primaryEpg after
                    // trimming.
                    String primaryEpg = FilmDaoImpl.firstUsableUrl(sources);
                    boolean epgUrlDiffers = hasEpgUrlKey && !FilmDaoImpl.trimmedEquals(primaryEpg, epgUrl);
                    if (epgUrlDiffers && view.epgSourcesV2Set && epgUrl != null && !epgUrl.trim().isEmpty()) {
                        // the explicit epgUrl replaces the preferred source
                        String trimmedEpg = epgUrl.trim();
                        // The target is the first visible source that passes
                        // PlaylistSyncUtils.hasValidName; if there is none, the first source that
                        // passes regardless of visibility.
                        int enabledIndex = -1;
                        for (int i = 0; i < sources.size(); i++) {
                            PlaylistSource source = (PlaylistSource) sources.get(i);
                            if (source != null && source.visible && PlaylistSyncUtils.hasValidName(source)) {
                                enabledIndex = i;
                                break;
                            }
                        }
                        int targetIndex = enabledIndex;
                        if (targetIndex < 0) {
                            for (int i = 0; i < sources.size(); i++) {
                                if (PlaylistSyncUtils.hasValidName((PlaylistSource) sources.get(i))) {
                                    targetIndex = i;
                                    break;
                                }
                            }
                        }
                        // When no source passes hasValidName, the epgUrl is appended as a new
                        // visible source with priority 1 instead of replacing one.
                        if (targetIndex < 0) {
                            PlaylistSource newSource = new PlaylistSource();
                            newSource.url = trimmedEpg;
                            newSource.revision = 1;
                            newSource.visible = true;
                            sources.add(newSource);
                        } else {
                            ((PlaylistSource) sources.get(targetIndex)).url = trimmedEpg;
                            // Walking backwards lets remove() run without shifting the indexes
                            // still to be visited. Every other valid source with the same trimmed
                            // URL is dropped, so the overridden URL appears once.
                            for (int idx = sources.size() - 1; idx >= 0; idx--) {
                                PlaylistSource source = (PlaylistSource) sources.get(idx);
                                if (idx != targetIndex && PlaylistSyncUtils.hasValidName(source) && trimmedEpg.equals(source.url.trim())) {
                                    sources.remove(idx);
                                }
                            }
                        }
                    }
                    // epgUrlChanged is false when epgUrl was not sent. When it was sent, the flag
                    // is set if there was no source list or the URL differed from the list's first
                    // usable URL. It later decides whether local EPG state is reconciled.
                    view.epgUrlChanged = hasEpgUrlKey && (!view.epgSourcesV2Set || epgUrlDiffers);
                    // With no list but a non-blank epgUrl, that URL becomes the single source, so
                    // epgSources is never empty while an EPG URL is known.
                    if (sources.isEmpty() && FilmDaoImpl.hasText(view.epgUrl)) {
                        PlaylistSource singleSource = new PlaylistSource();
                        singleSource.sourceId = null;
                        singleSource.url = view.epgUrl;
                        singleSource.revision = 1;
                        singleSource.visible = true;
                        singleSource.name = null;
                        sources.add(singleSource);
                    }
                    sources.sort(new EntityComparator(4));
                    int priorityIdx = 0;
                    // After sorting, priorities are renumbered 1..n in list order, so gaps and
                    // ties disappear: revisions 2, 7, 7 become 1, 2, 3.
                    while (priorityIdx < sources.size()) {
                        PlaylistSource source = (PlaylistSource) sources.get(priorityIdx);
                        priorityIdx++;
                        source.revision = priorityIdx;
                    }
                    // view.epgUrl is replaced by the first usable URL of the final list; if that
                    // has no text, the epgUrl parsed earlier is kept.
                    String firstEpg = FilmDaoImpl.firstUsableUrl(sources);
                    if (FilmDaoImpl.hasText(firstEpg)) {
                        view.epgUrl = firstEpg;
                    }
                    view.isActive = FilmDaoImpl.toBoolean(map.get("isActive"));
                    view.lastUpdatedAt = FilmDaoImpl.toLong(map.get("lastUpdatedAt"));
                    Boolean disabled = Boolean.FALSE;
                    // Only a Boolean false disables these; a missing key, null, the string "false"
                    // or 0 all leave syncing enabled.
                    view.favoritesSyncEnabled = !disabled.equals(map.get("favoritesSyncEnabled"));
                    view.historySyncEnabled = !disabled.equals(map.get("historySyncEnabled"));
                    long syncCursor = FilmDaoImpl.toLong(map.get("syncCursor"));
                    // A cursor of zero or less is stored as null rather than 0.
                    view.syncCursor = syncCursor > 0L ? Long.valueOf(syncCursor) : null;
                    view.groupState = PlaylistSyncUtils.fromSyncPayload(FilmDaoImpl.asMap(map.get("groupState")));
                    // groupSyncCursor and groupStateExists stay null when their keys are absent,
                    // so "not sent" stays distinct from 0 or false.
                    view.groupSyncCursor = map.containsKey("groupSyncCursor")
                            ? Long.valueOf(FilmDaoImpl.toLong(map.get("groupSyncCursor"))) : null;
                    FilmDaoImpl.toBoolean(map.get("groupStateUnchanged"));
                    view.groupStateExists = map.containsKey("groupStateExists")
                            ? Boolean.valueOf(FilmDaoImpl.toBoolean(map.get("groupStateExists"))) : null;
                    List favorites = FilmDaoImpl.asList(map.get("favorites"));
                    if (favorites != null) {
                        for (Map item : (List<Map>) favorites) {
                            SyncState record = new SyncState();
                            record.contentId = FilmDaoImpl.toStringOrEmpty(item.get("contentId"));
                            record.contentType = FilmDaoImpl.toStringOrEmpty(item.get("contentType"));
                            String providerId = FilmDaoImpl.toStringOrEmpty(item.get("providerId"));
                            if (providerId.isEmpty()) {
                                providerId = null;
                            }
                            record.providerId = providerId;
                            record.addedAt = FilmDaoImpl.toLong(item.get("addedAt"));
                            // displayOrder is null unless the value is a Number. sortOrder is set
                            // only when present, so a missing one keeps the record's default.
                            record.displayOrder = item.get("displayOrder") instanceof Number
                                    ? Integer.valueOf(((Number) item.get("displayOrder")).intValue()) : null;
                            Object sortOrder = item.get("sortOrder");
                            if (sortOrder != null) {
                                record.sortOrder = FilmDaoImpl.toLong(sortOrder);
                            }
                            record.updatedAt = FilmDaoImpl.toLong(item.get("updatedAt"));
                            record.isDeleted = FilmDaoImpl.toBoolean(item.get("isDeleted"));
                            view.favorites.add(record);
                        }
                    }
                    List history = FilmDaoImpl.asList(map.get("history"));
                    if (history != null) {
                        for (Map item : (List<Map>) history) {
                            WatchHistoryEntry historyEntry = new WatchHistoryEntry();
                            historyEntry.contentId = FilmDaoImpl.toStringOrEmpty(item.get("contentId"));
                            historyEntry.contentType = FilmDaoImpl.toStringOrEmpty(item.get("contentType"));
                            String providerId = FilmDaoImpl.toStringOrEmpty(item.get("providerId"));
                            if (providerId.isEmpty()) {
                                providerId = null;
                            }
                            historyEntry.providerId = providerId;
                            // The series id is taken from seriesId, then serieId, then series_id;
                            // if all are empty it is stored as null.
                            String seriesId = FilmDaoImpl.toStringOrEmpty(item.get("seriesId"));
                            if (seriesId.isEmpty()) {
                                seriesId = FilmDaoImpl.toStringOrEmpty(item.get("serieId"));
                            }
                            if (seriesId.isEmpty()) {
                                seriesId = FilmDaoImpl.toStringOrEmpty(item.get("series_id"));
                            }
                            if (seriesId.isEmpty()) {
                                seriesId = null;
                            }
                            historyEntry.seriesId = seriesId;
                            historyEntry.watchedAt = FilmDaoImpl.toLong(item.get("watchedAt"));
                            historyEntry.durationWatched = FilmDaoImpl.toLong(item.get("durationWatched"));
                            historyEntry.totalDuration = FilmDaoImpl.toLong(item.get("totalDuration"));
                            historyEntry.finished = FilmDaoImpl.toBoolean(item.get("finished"));
                            historyEntry.updatedAt = FilmDaoImpl.toLong(item.get("updatedAt"));
                            historyEntry.isDeleted = FilmDaoImpl.toBoolean(item.get("isDeleted"));
                            view.history.add(historyEntry);
                        }
                    }
                    parsed.add(view);
                }
            }
        }
        // The filter compares remote UUIDs ignoring case, and drafts with a null UUID never match.
        // With no match, call() returns a snapshot with cursor -1 and no ids, before any merge,
        // database work or broadcast.
        String playlistUuid = this.playlistUuid;
        if (!playlistUuid.isEmpty()) {
            itemList = new ItemList();
            ArrayList filtered = itemList.playlists;
            for (Object o : parsed) {
                PlaylistDraft view = (PlaylistDraft) o;
                String uuid = view.remotePlaylistUuid;
                if (uuid != null && uuid.equalsIgnoreCase(playlistUuid)) {
                    filtered.add(view);
                }
            }
            if (filtered.isEmpty()) {
                ArrayList empty = new ArrayList<>();
                return new SyncSnapshot(-1L, empty, null);
            }
        }
        // The validator rides along on the item list handed to the merge.
        itemList.parent = this.validator;
        ArrayList items = itemList.playlists;
        for (Object o : items) {
            PlaylistDraft view = (PlaylistDraft) o;
            // HashSet.contains(null) is false unless null was stored, so a draft without a remote
            // UUID is normally flagged localPlaylist too.
            view.localPlaylist = !this.localUuids.contains(view.remotePlaylistUuid);
        }
        // The snapshot reports the groupStateExists of the first draft, in list order, that sent
        // one; null if none did.
        Boolean firstGroupExists = null;
        for (Object o : items) {
            PlaylistDraft view = (PlaylistDraft) o;
            if (view == null) {
                continue;
            }
            if (view.groupStateExists != null) {
                firstGroupExists = view.groupStateExists;
                break;
            }
        }
        // The connector's services: the merge engine is their repository (PlaylistSyncService).
        AppServices engine = (AppServices) connector.filmAdapter;
        PlaylistSyncService merger = (PlaylistSyncService) engine.repository;
        Context engineContext = (Context) engine.context;
        boolean wasUnauthenticated = this.wasUnauthenticated;
        int mode;
        if (wasUnauthenticated) {
            mode = 1;
        } else {
            mode = 2;
        }
        items.size();
        if (mode != 1 && mode != 2) {
            throw null;
        }
        long accountId = this.accountId;
        MergeResult mergeResult;
        // Mode 2 only merges. Mode 1 first counts existing playlists, so the count reflects the
        // state before this pull. A failed count is taken as zero, which marks the pull as a first
        // import.
        if (!wasUnauthenticated) {
            mergeResult = merger.apply(itemList, accountId, mode);
        } else {
            int existingCount;
            try {
                AppDatabase database = AppDatabase.getInstance(engineContext);
                if (database != null) {
                    existingCount = database.playlistDao().countAll();
                } else {
                    existingCount = 0;
                }
            } catch (Exception e) {
                existingCount = 0;
            }
            mergeResult = merger.apply(itemList, accountId, mode);
            try {
                // Each playlist of the account joins the automatic updates (as an import does);
                // one newly added is enough to start UpdateService once.
                List userPlaylists = AppDatabase.getInstance(engineContext).playlistDao().findByUser(accountId);
                // registerAutoUpdate receives that first-import flag for every playlist the
                // account now owns, after the merge.
                boolean firstImport = existingCount == 0;
                boolean needsUpdate = false;
                for (Object o : userPlaylists) {
                    PlaylistEntity entity = (PlaylistEntity) o;
                    // Null entities and playlists for which registerAutoUpdate returns false are
                    // skipped; any true result schedules one UpdateService start after the loop.
                    if (entity == null || !StringUtils.registerAutoUpdate(entity.getPlaylistId(), engineContext, firstImport)) {
                        continue;
                    }
                    needsUpdate = true;
                }
                if (needsUpdate) {
                    UpdateService.startUpdate(engineContext);
                }
            } catch (Exception e) {
                // refreshing content after the pull is best effort
            }
        }
        // This runs only for drafts that sent a source list without a differing epgUrl and have a
        // remote UUID. The account's matching mapping must be marked epgSourcesDirty, and its
        // locally stored EPG sources must equal the pulled list. Then updateLocalId is called with
        // the mapping's current epgSourcesVersion.
        for (Object o : items) {
            PlaylistDraft view = (PlaylistDraft) o;
            if (view != null && view.epgSourcesV2Set && !view.epgUrlChanged && FilmDaoImpl.hasText(view.remotePlaylistUuid)) {
                String uuid = view.remotePlaylistUuid.trim();
                PlaylistSyncMappingEntity mapping = repository.playlistSyncDao.findByRemoteKey(uuid);
                if (mapping != null && mapping.userId == accountId && mapping.epgSourcesDirty
                        && FilmDaoImpl.epgSourcesEqual(((EpgChannelMatcher) connector.channelMatcher).getEpgSources(accountId,
                        mapping.playlistId, view.epgUrl), view.epgSources)) {
                    long playlistId = mapping.playlistId;
                    String trimmedUuid = view.remotePlaylistUuid.trim();
                    long epgSourcesVersion = mapping.epgSourcesVersion;
                    repository.playlistSyncDao.updateLocalId(playlistId, accountId, epgSourcesVersion, trimmedUuid);
                }
            }
        }
        // updatedIds is a copy, so the loops below are not affected by later changes to the merge
        // result's list.
        ArrayList updatedIds = new ArrayList<>(mergeResult.updatedPlaylistIds);
        for (Object o : updatedIds) {
            long playlistId = (Long) o;
            PlaylistSyncMappingEntity mapping = repository.playlistSyncDao.findMappingById(playlistId);
            if (mapping != null && mapping.userId == accountId) {
                // Playlists whose mapping is missing or belongs to another user are not reported.
                PlaylistSyncUtils.reportPlaylistPulled(accountId, context, mapping.remotePlaylistUuid, (String) this.data.get("sessionId"));
            }
        }
        ArrayList changedIds = new ArrayList<>(mergeResult.changedPlaylistIds);
        ArrayList groupChangedIds = new ArrayList<>(mergeResult.groupChangedPlaylistIds);
        // changedIds and groupChangedIds become order-keeping sets. For example, changed [3, 5, 3]
        // and group-changed [5, 7] give groupTargetIds {3, 5} and, after retainAll,
        // favoriteTargetIds {5}.
        LinkedHashSet groupTargetIds = CloudSyncUtils.toUniqueIdSet(changedIds);
        if (!groupTargetIds.isEmpty()) {
            LinkedHashSet favoriteTargetIds = CloudSyncUtils.toUniqueIdSet(groupChangedIds);
            favoriteTargetIds.retainAll(groupTargetIds);
            // Every id in one pull shares a single generation number from the shared sequence. In
            // the example, 3 and 5 get it in userVersions and only 5 gets it in playlistVersions.
            long changeVersion = CloudSyncUtils.sequence.incrementAndGet();
            for (Long id : (LinkedHashSet<Long>) groupTargetIds) {
                CloudSyncUtils.userVersions.put(CloudSyncUtils.makeKey(accountId, id), changeVersion);
            }
            for (Long id : (LinkedHashSet<Long>) favoriteTargetIds) {
                CloudSyncUtils.playlistVersions.put(CloudSyncUtils.makeKey(accountId, id), changeVersion);
            }
            if (!favoriteTargetIds.isEmpty()) {
                GroupMenuCache menuCache = GroupMenuCache.getInstance(context);
                // Menu caches are invalidated only when some group-changed playlist also changed.
                // A negative account id clears the whole cache; otherwise the LIVE, VOD and SERIE
                // groups of that account are cleared.
                if (accountId < 0L) {
                    menuCache.invalidateAll();
                } else {
                    menuCache.invalidateGroups(3, "LIVE", accountId);
                    menuCache.invalidateGroups(3, "VOD", accountId);
                    menuCache.invalidateGroups(3, "SERIE", accountId);
                }
            }
            // The local broadcast carries the generation, the account and both id arrays, so
            // receivers can match it with the version maps written above.
            Intent groupIntent = new Intent("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED");
            groupIntent.putExtra("cloud_pull_applied", true);
            groupIntent.putExtra("cloud_pull_generation", changeVersion);
            groupIntent.putExtra("cloud_pull_user_id", accountId);
            groupIntent.putExtra("cloud_pull_playlist_ids", CloudSyncUtils.toLongArray(groupTargetIds));
            groupIntent.putExtra("cloud_pull_group_playlist_ids", CloudSyncUtils.toLongArray(favoriteTargetIds));
            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(groupIntent);
        }
        // The home-screen sync is requested only when the merge reported changed playlists;
        // onPlaylistsPulled runs on every path that gets this far, even with no updated ids.
        if (!changedIds.isEmpty()) {
            TvHomeSync.requestSync(context, "playlist_sync_pull", false, false);
        }
        PlaylistSyncUtils.onPlaylistsPulled(context, accountId, updatedIds);
        // Group sync is requested once per distinct positive updated id, and only for a positive
        // account whose group state is both enabled and dirty.
        if (accountId > 0L && !updatedIds.isEmpty()) {
            SyncManager scheduler = SyncManager.getInstance(context);
            for (Long id : new HashSet<Long>(updatedIds)) {
                if (id != null && id > 0L) {
                    GroupSyncStateEntity stateEntity = ((GroupSyncDao) connector.groupSyncDao).findState(id);
                    if (stateEntity != null && stateEntity.enabled && stateEntity.dirty) {
                        scheduler.requestSync(accountId, id, SyncScope.GROUPS, false);
                    }
                }
            }
        }
        items.size();
        items.size();
        // The merge's cursor becomes the snapshot's next cursor, alongside the updated ids and the
        // first groupStateExists value.
        long nextSinceValue = mergeResult.cursor;
        return new SyncSnapshot(nextSinceValue, updatedIds, firstGroupExists);
    }
}
