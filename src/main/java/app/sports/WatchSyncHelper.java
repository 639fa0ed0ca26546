package app.sports;

import android.content.Context;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.MyApplication;
import com.albevo.wave_iptv.SerieDao;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.dao.CustomGroupEntryDao;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupSyncDao;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.GroupSyncStateEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.dao.TraktSectionSnapshotDao;
import com.albevo.wave_iptv.entity.TraktActionQueueEntity;
import com.albevo.wave_iptv.entity.TraktSectionSnapshotEntity;
import com.google.protobuf.ThrowHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import app.binding.LocalBindingManager;
import app.content.CustomGroupContent;
import app.content.CustomGroupEntryKey;
import app.content.GroupActionLambda;
import app.content.SyncErrorState;
import app.core.AppUtils;
import app.core.StringUtils;
import app.groupmenu.GroupMenuCache;
import app.sync3.GroupSyncCoordinator;
import app.ui.ContentType;
import stalker.CatalogRegistry;
import stalker.PlaylistStore;
import trakt.sync.ListType;
import trakt.sync.MediaIds;
import trakt.sync.ProgressEntry;
import trakt.sync.TraktClient;
import trakt.sync.TraktHttpException;
import trakt.sync.TraktSyncManager;
import trakt.sync.TraktSyncUtils;

/**
 * The database side of custom groups (their DAOs and the group sync coordinator) and of Trakt
 * list writing (the Trakt manager, local bindings and favourite DAOs), built over one AppDatabase.
 */
public final class WatchSyncHelper {

    public final Context context;
    public final AppDatabase database;
    public final GroupDao groupDao;
    public final CustomGroupEntryDao customGroupEntryDao;
    public final GroupSyncDao groupSyncDao;
    public final PlaylistDao playlistDao;
    public final ChaineTVDao chaineTVDao;
    public final FilmDao filmDao;
    public final SerieDao serieDao;
    /** A GroupSyncCoordinator over the database. */
    public final Object actionExecutor;
    /**
     * The single thread that the cloud sync steps (Tasks.call) run on, one at a time, in the order
     * they are submitted.
     */
    public final ExecutorService executor;
    /** The TraktSyncManager this helper writes for; null for a custom group repository. */
    public final Object manager;
    /** A LocalBindingManager over the database. */
    public final Object bindings;
    public final Object movieFavorites;
    public final Object serieFavorites;

    public WatchSyncHelper(Context context, AppDatabase database) {
        this(context, database, null);
    }

    public WatchSyncHelper(AppDatabase database) {
        this(null, database, null);
    }

    public WatchSyncHelper(TraktSyncManager manager) {
        this(manager.context, manager.database, manager);
    }

    /**
     * The (context, kind) form that the cloud sync screen, its view model and the intro build (kind 5,
     * the only kind built): the helper over the app's database, as the (context, database) form.
     */
    public WatchSyncHelper(Context context, int kind) {
        this(context, AppDatabase.getInstance(context), null);
    }

    private WatchSyncHelper(Context context, AppDatabase database, TraktSyncManager manager) {
        this.context = context;
        this.database = database;
        this.groupDao = database.groupDao();
        this.customGroupEntryDao = database.customGroupEntryDao();
        this.groupSyncDao = database.groupSyncDao();
        this.playlistDao = database.playlistDao();
        this.chaineTVDao = database.chaineTvDao();
        this.filmDao = database.filmDao();
        this.serieDao = database.serieDao();
        this.actionExecutor = new GroupSyncCoordinator(database);
        this.executor = Executors.newSingleThreadExecutor();
        this.manager = manager;
        this.bindings = new LocalBindingManager(database);
        this.movieFavorites = database.movieFavoriteDao();
        this.serieFavorites = database.serieFavoriteDao();
    }

    /**
     * The ids a key of MediaIds.getKey() stands for ("tmdb:603", "imdb:tt0133093", "slug:..."); a
     * key without a known prefix gives ids with none set.
     */
    public static MediaIds parseIds(String key) {
        if (key == null) {
            return new MediaIds(null, null, null, null, null);
        }
        int colon = key.indexOf(':');
        String prefix = colon > 0 ? key.substring(0, colon) : "";
        String value = colon > 0 ? key.substring(colon + 1) : null;
        switch (prefix) {
            case "tmdb":
                return new MediaIds(null, null, null, value, null);
            case "tvdb":
                return new MediaIds(null, null, null, null, value);
            case "imdb":
                return new MediaIds(null, null, value, null, null);
            case "trakt":
                return new MediaIds(value, null, null, null, null);
            case "slug":
                return new MediaIds(null, value, null, null, null);
            default:
                return new MediaIds(null, null, null, null, null);
        }
    }

    /** The ids stored on a Trakt section row, or null when it has none. */
    public static MediaIds idsOf(TraktSectionSnapshotEntity entity) {
        if (entity == null) {
            return null;
        }
        MediaIds ids = new MediaIds(entity.traktId, entity.slug, entity.imdbId, entity.tmdbId, null);
        return ids.getKey() != null ? ids : null;
    }

    /**
     * Whether the playlist is a Stalker portal, whose content lives in its PlaylistStore rather
     * than in the database tables. Unknown ids and database errors count as not.
     */
    public boolean isUserPlaylist(long playlistId) {
        return AppUtils.isStalkerPlaylistId(database, playlistId);
    }

    /**
     * The in-memory catalogue of a Stalker playlist (built on first use); null when the playlist
     * is not a Stalker portal or the catalogue can't be built.
     */
    public PlaylistStore loadSyncSettings(long playlistId) {
        try {
            return CatalogRegistry.getOrCreate(appContext(), playlistId);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The playlist that was picked (when it exists), or else every playlist of the user.
     */
    public ArrayList<PlaylistEntity> loadPlaylistsForUser(long userId, Long playlistId) {
        if (playlistId != null) {
            ArrayList<PlaylistEntity> one = new ArrayList<>();
            PlaylistEntity playlist = playlistDao.findByKey(playlistId);
            if (playlist != null) {
                one.add(playlist);
            }
            return one;
        }
        ArrayList<PlaylistEntity> all = playlistDao.findByUser(userId);
        return all != null ? all : new ArrayList<PlaylistEntity>();
    }

    /**
     * After a custom group's entries changed: raises the group menu's count revision of the user,
     * playlist and content type (updatedAt = now), so the menu counts are read again.
     */
    public void touchGroupMenu(long userId, long playlistId, String contentType) {
        database.groupMenuDao().setCountRevision(userId, playlistId, System.currentTimeMillis(), contentType);
    }

    /**
     * Takes the content out of custom group groupId when the group holds it, else adds it to the
     * group (for the group's user); then raises the group menu's count revision of that user.
     */
    public void toggleChannel(long groupId, long playlistId, String contentType, long contentId) {
        CustomGroupEntryEntity entry = customGroupEntryDao.findEntry(groupId, contentId, playlistId, contentType);
        GroupEntity group = groupDao.getGroupById(groupId);
        if (entry != null) {
            customGroupEntryDao.deleteEntry((int) entry.id, groupId);
        } else if (group != null && group.userId != null) {
            entry = new CustomGroupEntryEntity();
            entry.groupId = groupId;
            entry.contentType = contentType;
            entry.contentId = contentId;
            entry.playlistId = playlistId;
            entry.userId = group.userId;
            entry.addedAt = new Date();
            customGroupEntryDao.insertEntry(entry);
        }
        if (group != null && group.userId != null) {
            touchGroupMenu(group.userId, playlistId, contentType);
        }
    }

    /**
     * Throws SyncErrorState when saving a custom group would pass the cloud limit of 100 custom
     * groups (ActionExecutor syncs at most 100 per playlist, counting the playlist's own groups
     * and the all-playlists ones). Only playlists with group sync enabled are checked: the target
     * playlist, or every playlist of the user for an all-playlists group. excludeId (the group
     * being saved, or null for a new one) is not counted.
     */
    public void checkGroupLimits(long userId, long playlistId, boolean allPlaylists, Long excludeId) {
        List<Long> playlistIds = new ArrayList<>();
        if (allPlaylists) {
            for (PlaylistEntity playlist : loadPlaylistsForUser(userId, null)) {
                playlistIds.add(playlist.playlistId);
            }
        } else {
            playlistIds.add(playlistId);
        }
        List<GroupEntity> groups = groupDao.getGroupsForUser(userId);
        for (long id : playlistIds) {
            GroupSyncStateEntity state = groupSyncDao.findState(id);
            if (state == null || !state.enabled) {
                continue;
            }
            int count = 0;
            for (GroupEntity group : groups) {
                if (group == null || !group.isCustom || (excludeId != null && group.id == excludeId)) {
                    continue;
                }
                if (group.isAllPlaylists || group.playlistId == id) {
                    count++;
                }
            }
            if (count >= 100) {
                throw new SyncErrorState();
            }
        }
    }

    /**
     * The user's custom group of this type whose shown name (custom name, else original name)
     * equals name, ignoring case and surrounding blanks, among the groups of the playlist and the
     * all-playlists ones, or among all the user's groups for an all-playlists group; excludeId is
     * skipped. Null when there is none.
     */
    public GroupEntity findMatchingGroup(long userId, long playlistId, String type, String name,
            boolean allPlaylists, Long excludeId) {
        List<GroupEntity> candidates;
        if (allPlaylists) {
            candidates = new ArrayList<>();
            for (GroupEntity group : groupDao.getGroupsForUser(userId)) {
                if (group != null && group.isCustom
                        && type.equals(GroupMenuCache.normalizeContentType(group.type))) {
                    candidates.add(group);
                }
            }
        } else {
            candidates = groupDao.getGroupsByUser(userId, playlistId, type);
        }
        String wanted = name.trim();
        for (GroupEntity group : candidates) {
            if (group == null || (excludeId != null && group.id == excludeId)) {
                continue;
            }
            String shown = group.getCustomName();
            if (shown != null && shown.trim().equalsIgnoreCase(wanted)) {
                return group;
            }
        }
        return null;
    }

    /**
     * The custom groups of this type that the user can put a channel in (the guide options popup's
     * "add to group"): those of the playlist and the all-playlists ones, in their display order.
     */
    public List<GroupEntity> findGroupsForChannel(long userId, long playlistId, String type) {
        return groupDao.getGroupsByUser(userId, playlistId, type);
    }

    /** The logo shown for a channel, following its own and the global logo mode. */
    public String resolveChannelName(ChaineTVEntity channel) {
        return StringUtils.getChannelLogoUrl(appContext(), channel);
    }

    /** A channel as a custom group row; its group title is the subtitle. */
    public CustomGroupContent toLiveItem(ChaineTVEntity channel, String playlistName, String groupName) {
        String title = channel.name != null ? channel.name : channel.getCustomName();
        return new CustomGroupContent(
                channel.id,
                channel.sourceId,
                playlistName,
                title,
                channel.groupName,
                resolveChannelName(channel),
                "LIVE",
                channel,
                groupName);
    }

    /**
     * A film as a custom group row. Fields by the films pairing: type = id, endTime = playlist,
     * imageUrl = description, releaseDate = logo, subtitleUrl = backdrop.
     */
    public static CustomGroupContent toFilmItem(FilmEntity film, String playlistName, String groupName) {
        return new CustomGroupContent(
                film.type,
                film.endTime,
                playlistName,
                film.title != null ? film.title : "",
                film.imageUrl,
                film.releaseDate != null ? film.releaseDate : film.subtitleUrl,
                "VOD",
                film,
                groupName);
    }

    /**
     * A serie as a custom group row. Fields by the series pairing: providerId = id,
     * episodeNumber = playlist, backdropUrl = series name, genre = description,
     * posterUrl = logo, director = backdrop.
     */
    public static CustomGroupContent toSerieItem(SerieEntity serie, String playlistName, String groupName) {
        String title = serie.backdropUrl != null ? serie.backdropUrl
                : serie.title != null ? serie.title
                : "Serie " + serie.providerId;
        return new CustomGroupContent(
                serie.providerId,
                serie.episodeNumber,
                playlistName,
                title,
                serie.genre,
                serie.posterUrl != null ? serie.posterUrl : serie.director,
                "SERIE",
                serie,
                groupName);
    }

    /**
     * The name of a group: its custom name, else its original name, looked up once per id
     * through the cache; the item's own group title when the id is null or has no named row.
     */
    public static String resolveGroupName(WatchSyncHelper helper, Long groupId, String fallback,
            Map<Long, String> cache) {
        if (groupId == null) {
            return fallback;
        }
        String name;
        if (cache.containsKey(groupId)) {
            name = cache.get(groupId);
        } else {
            GroupEntity group = helper.groupDao.getGroupById(groupId);
            name = group == null ? null
                    : group.customName != null ? group.customName : group.originalName;
            cache.put(groupId, name);
        }
        return name != null ? name : fallback;
    }

    /**
     * The entries of custom group groupId as keys (content id, playlist id, content type), read
     * on the IO dispatcher. A suspend function for Kotlin callers.
     */
    @SuppressWarnings("unchecked")
    public Object getGroupMembers(long groupId, Continuation<? super List<CustomGroupEntryKey>> continuation) {
        return BuildersKt.withContext(Dispatchers.getIO(), (Function2) new GroupActionLambda(this, groupId, null, 1), continuation);
    }

    /** The key of a row, "TYPE:id@playlistId", by which repeated rows are told apart. */
    public static String itemKeyOf(WatchSyncHelper helper, CustomGroupContent item) {
        return item.getType() + ":" + item.getId() + "@" + item.getPlaylistId();
    }

    private Context appContext() {
        return context != null ? context : MyApplication.appContext();
    }

    /**
     * The group sync request of the user's playlist: the playlist and the remote playlist uuid of
     * its sync mapping, by which the cloud keys group playlists (SyncQueueState's accepted and
     * existing uuids, FilmDaoImpl.pushPlaylistSync's remotePlaylistUuid). Null when there is no
     * playlist, or it has no mapping of this user or no remote uuid.
     */
    public app.sync3.ManagedGroup buildGroupSyncRequest(long userId, Long playlistId) {
        if (playlistId == null) {
            return null;
        }
        com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity mapping = database.playlistSyncMappingDao().findMappingById(playlistId);
        if (mapping == null || mapping.userId != userId || mapping.remotePlaylistUuid == null
                || mapping.remotePlaylistUuid.trim().isEmpty()) {
            return null;
        }
        return new app.sync3.ManagedGroup(playlistId, mapping.remotePlaylistUuid.trim());
    }

    /**
     * Queues the group sync of the user's playlist, or of each of the user's playlists when none is
     * given, through GroupSyncCoordinator.requestGroupSync (which asks only where group sync is on
     * and changes are pending).
     */
    public void enqueueGroupSync(long userId, Long playlistId) {
        GroupSyncCoordinator coordinator = new GroupSyncCoordinator(database);
        for (PlaylistEntity playlist : loadPlaylistsForUser(userId, playlistId)) {
            coordinator.requestGroupSync(userId, playlist.playlistId);
        }
    }

    /**
     * Replays a sent Trakt action into the profile's stored Trakt sections (the rows the My Wave
     * shelves read): every row of the title takes the action's flag (inWatchlist, or watched with
     * the action's watched time), a removal drops the title from the sections it empties, and an
     * addition puts it first in its section with the newest matching row's title, art and ratings.
     * Scrobbles leave no local state. A payload that does not parse throws.
     */
    public void replayQueuedAction(TraktActionQueueEntity action) throws JSONException {
        JSONObject payload = new JSONObject(action.payloadJson);
        MediaIds ids = TraktSyncUtils.idsFromJson(payload);
        String type = action.actionType;
        boolean add = "ADD_WATCHLIST".equals(type) || "ADD_FAVORITE".equals(type) || "MARK_WATCHED".equals(type);
        List<String> sections;
        if ("ADD_WATCHLIST".equals(type) || "REMOVE_WATCHLIST".equals(type)) {
            sections = Arrays.asList("WATCHLIST");
        } else if ("ADD_FAVORITE".equals(type) || "REMOVE_FAVORITE".equals(type)) {
            sections = Arrays.asList("FAVORITES");
        } else if ("MARK_WATCHED".equals(type)) {
            sections = Arrays.asList("HISTORY");
        } else if ("MARK_UNWATCHED".equals(type) || "REMOVE_HISTORY".equals(type)) {
            sections = Arrays.asList("HISTORY", "WATCHED");
        } else {
            return;
        }
        String key = ids.getKey();
        if (key == null) {
            return;
        }
        String watchedAt = TraktSyncUtils.trimToNull(payload.optString("watchedAt", null));
        TraktSectionSnapshotDao dao = database.traktSectionSnapshotDao();
        List<TraktSectionSnapshotEntity> rows = dao.findByType(action.userId, action.contentType);
        ArrayList<TraktSectionSnapshotEntity> kept = new ArrayList<>();
        TraktSectionSnapshotEntity anchor = null;
        for (TraktSectionSnapshotEntity row : rows) {
            boolean same = TraktSyncUtils.matchesIds(row, ids);
            if (same) {
                if (anchor == null || anchor.cachedAt < row.cachedAt) {
                    anchor = row;
                }
                if (sections.contains("WATCHLIST")) {
                    row.inWatchlist = add;
                } else if (!sections.contains("FAVORITES")) {
                    row.watched = add;
                    row.lastWatchedAt = add ? TraktSyncUtils.firstNonEmpty(watchedAt, row.lastWatchedAt) : row.lastWatchedAt;
                }
            }
            if (sections.contains(row.sectionKey)) {
                // The title leaves the sections the action touches; an addition comes back first.
                if (same) {
                    continue;
                }
                row.sortOrder += add ? 1 : 0;
            }
            kept.add(row);
        }
        if (add) {
            TraktSectionSnapshotEntity row = new TraktSectionSnapshotEntity();
            if (anchor != null) {
                TraktSyncUtils.copyCachedFields(anchor, row);
            } else {
                row.title = TraktSyncUtils.firstNonEmpty(payload.optString("movieTitle", null), "");
                row.year = payload.optInt("movieYear", 0);
            }
            row.userId = action.userId;
            row.contentType = action.contentType;
            row.sectionKey = sections.get(0);
            row.itemKey = key;
            row.traktId = TraktSyncUtils.firstNonEmpty(ids.trakt, row.traktId);
            row.slug = TraktSyncUtils.firstNonEmpty(ids.slug, row.slug);
            row.imdbId = TraktSyncUtils.firstNonEmpty(ids.imdb, row.imdbId);
            row.tmdbId = TraktSyncUtils.firstNonEmpty(ids.tmdb, row.tmdbId);
            row.inWatchlist = "WATCHLIST".equals(row.sectionKey) || anchor != null && anchor.inWatchlist;
            row.watched = "HISTORY".equals(row.sectionKey) || row.watched;
            row.lastWatchedAt = "HISTORY".equals(row.sectionKey) ? TraktSyncUtils.firstNonEmpty(watchedAt, row.lastWatchedAt) : row.lastWatchedAt;
            row.sortOrder = 0;
            row.cachedAt = action.createdAt;
            kept.add(row);
        }
        database.runInTransaction(() -> {
            for (String section : sections) {
                dao.deleteSnapshot(action.userId, action.contentType, section);
            }
            dao.saveAll(kept);
        });
        TraktSyncUtils.bumpPresentationRevision((TraktSyncManager) manager, action.userId);
    }

    /**
     * The list writer's side of a Trakt sync pass, after the queue was drained: the profile's
     * movie and series watchlists (with the ratings Trakt gives) are stored as its WATCHLIST
     * sections, and the other rows of each title take the inWatchlist flag of the new lists. The
     * series watchlist is the one the pass fetched; when the pass fetched none, the lists are read
     * only when forced. The rows are written only while the session is still the one the pass
     * started with.
     */
    public void syncTraktState(long userId, String token, long generation, boolean force, ArrayList tvWatchlist)
            throws JSONException, TraktHttpException {
        if (tvWatchlist == null && !force) {
            return;
        }
        TraktSyncManager session = (TraktSyncManager) manager;
        ArrayList<ProgressEntry> series = tvWatchlist != null ? tvWatchlist : TraktClient.fetchWatchlist(ContentType.TV, token);
        ArrayList<ProgressEntry> movies = TraktClient.fetchWatchlist(ContentType.MOVIE, token);
        boolean current = session.tryPostSync(userId, generation, token, () -> {
            for (ContentType type : new ContentType[]{ContentType.MOVIE, ContentType.TV}) {
                List<ProgressEntry> list = type == ContentType.MOVIE ? movies : series;
                session.saveSection(userId, type, ListType.WATCHLIST, list);
                HashSet<String> keys = new HashSet<>();
                for (ProgressEntry entry : list) {
                    if (entry != null && entry.account != null && entry.account.getKey() != null) {
                        keys.add(entry.account.getKey());
                    }
                }
                ArrayList<TraktSectionSnapshotEntity> changed = new ArrayList<>();
                for (Object item : database.traktSectionSnapshotDao().findByType(userId, type.name())) {
                    TraktSectionSnapshotEntity row = (TraktSectionSnapshotEntity) item;
                    boolean listed = keys.contains(row.itemKey);
                    if (!"WATCHLIST".equals(row.sectionKey) && row.inWatchlist != listed) {
                        row.inWatchlist = listed;
                        changed.add(row);
                    }
                }
                if (!changed.isEmpty()) {
                    database.traktSectionSnapshotDao().saveAll(changed);
                }
            }
        });
        if (!current) {
            ThrowHelper.throwIomError("session_changed");
        }
        TraktSyncUtils.bumpPresentationRevision(session, userId);
    }

    /**
     * The Trakt watch progress of one title for the profile (the series screen asks once the
     * title's TMDB id is known): when Trakt is on and the profile holds a token, the profile's
     * sync is queued on TraktSyncWorker (SettingsUtils.startSync), which brings in its watched
     * episodes and progress; without a token, or without an id, nothing is asked.
     */
    public void syncProgress(long userId, ContentType type, String tmdbId) {
        TraktSyncManager session = (TraktSyncManager) manager;
        if (session == null || userId <= 0L || type == null || tmdbId == null || tmdbId.trim().isEmpty()
                || !session.isEnabled() || session.getAccessToken(userId) == null) {
            return;
        }
        util.SettingsUtils.startSync(userId, context, false);
    }
}
