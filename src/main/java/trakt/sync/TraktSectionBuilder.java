/*
 * Turns stored Trakt section snapshots into display items by matching each snapshot to local film
 * or series rows of the user's playlists. buildSections runs first: it batches database lookups by
 * mapped content id and by tmdbId, drops rows in hidden groups, and returns the matches for each
 * snapshot keyed by sectionItemKey. buildSectionItem then takes one of those match lists, picks
 * the row to show or resume, and builds a MediaItem2 with title, artwork, progress and favorite
 * state. It shares a progress cache and a favorite id set with its caller. lastActivityTime,
 * compareByRecency and findMappedEntity decide which row to resume in progress lists, and static
 * helpers clean ids and text.
 */
package trakt.sync;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.media3.exoplayer.analytics.ConcatAndHash;
import androidx.media3.exoplayer.hls.InflateAndConcat;

import app.epg3.FilmsRankingComparator;
import app.query.AppProvider;
import app.ratings.FeatureFlags;
import app.ui.ClampedPercent;
import app.ui.ContentType;
import app.ui.MediaItem2;
import app.ui.SectionId;
import content.ClockState;
import integration.IntegrationStore;
import app.core.AppUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupVisibilityDao;
import com.albevo.wave_iptv.dao.MovieFavoriteDao;
import com.albevo.wave_iptv.dao.SerieFavoriteDao;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;
import com.albevo.wave_iptv.entity.SerieProgressEntity;
import com.albevo.wave_iptv.entity.TraktSectionSnapshotEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TraktSectionBuilder {

    /**
     * Shared by every instance of the builder. clearCacheFor removes a user's entries by key
     * prefix, so keys are expected to start with that user's prefix.
     */
    public static final ConcurrentHashMap<String, SessionEntry> keyCache = new ConcurrentHashMap<>();

    /**
     * Taken from the Application, so it is not tied to one screen. It is used for preferences,
     * string resources and the language tag.
     */
    public final Context context;

    public final AppDatabase database;

    /**
     * Supplies the sync settings read by syncStateKey and getSyncState.
     */
    public final TraktSyncManager repository;

    /**
     * One worker thread, so any tasks submitted to it run one at a time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * All three fields are set here from the application context. The database comes from
     * AppDatabase.getInstance rather than being created per builder.
     */
    public TraktSectionBuilder(Application application) {
        this.context = application.getApplicationContext();
        this.database = AppDatabase.getInstance(context);
        this.repository = new TraktSyncManager(context);
    }

    /**
     * Joins three values with ':': the integration revision, the stored last_sync_at time (0 when
     * never synced) and the presentation revision. For example, revision 4, last sync
     * 1700000000000 and presentation 2 give "4:1700000000000:2". A change in any one part yields a
     * different string, so callers can compare two keys to tell whether the sections need
     * rebuilding.
     */
    public final String syncStateKey(long userId) {
        long revision = IntegrationStore.getRevision(context, userId);
        TraktSyncManager repository = this.repository;
        // syncSettings.prefs must be cast to SharedPreferences before getLong can read the
        // per-user last_sync_at entry.
        return
                revision + ":" +
                        ((SharedPreferences) repository
                                .syncSettings
                                .prefs)
                                .getLong(TraktSyncCache.userKey(userId, "last_sync_at"), 0L) + ":" +
                        repository
                                .syncSettings
                                .getPresentationRevision(userId)
                ;
    }

    /**
     * Delegates straight to the settings' loadState for this user.
     */
    public final TraktSyncSettings getSyncState(long userId) {
        return repository.syncSettings.loadState(userId);
    }

    /**
     * Works in four passes: group mapped content ids by playlist, load those rows, load rows by
     * tmdbId, then resolve group visibility. The last pass walks the snapshots in input order and
     * keeps each one that has at least one visible match. The result keeps snapshot order, and
     * each value lists the mapped row first and then any tmdbId matches.
     */
    public final LinkedHashMap<String, List<?>> buildSections(
            long userId,
            long playlistId,
            ContentType contentType,
            List<TraktSectionSnapshotEntity> sections
    ) {

        // Insertion ordered, so playlists are queried in the order the snapshots first name them.
        LinkedHashMap<Long, List<Integer>> mappedContentIdsByPlaylist = new LinkedHashMap<>();

        for (TraktSectionSnapshotEntity section : sections) {
            // Snapshots without a positive mapped playlist and content id cannot be looked up. The
            // content id must also fit in an int, because the DAO takes Integer ids and buildKey
            // takes an int.
            if (section == null || section.mappedPlaylistId <= 0 || section.mappedContentId <= 0) continue;
            if (section.mappedContentId > Integer.MAX_VALUE) continue;
            if (section.mappedPlaylistId <= 0) continue;
            // With a single playlist selected, only snapshots mapped to that playlist are
            // considered.
            if (!AppProvider.isAllPlaylists(playlistId) && section.mappedPlaylistId != playlistId) continue;

            List<Integer> ids =
                    mappedContentIdsByPlaylist
                            .get(section.mappedPlaylistId)
                    ;

            if (ids == null) {
                ids = new ArrayList<>();
                mappedContentIdsByPlaylist.put(section.mappedPlaylistId, ids);
            }

            int value = (int) section.mappedContentId;
            // Keeps each content id once per playlist, so a row shared by several snapshots is
            // queried only once.
            if (!ids.contains(value)) ids.add(value);
        }

        // Keyed by buildKey(contentId, playlistId). If two rows produce the same key, the later
        // one overwrites the earlier.
        LinkedHashMap<String, Object> mappedEntities = new LinkedHashMap<>();

        if (contentType == ContentType.MOVIE) {

            for (Map.Entry<Long, List<Integer>> entry : mappedContentIdsByPlaylist.entrySet()) {

                Long rowPlaylistId = entry.getKey();
                List<Integer> ids = entry.getValue();

                if (rowPlaylistId == null || rowPlaylistId <= 0 || ids == null || ids.isEmpty()) {
                    continue;
                }

                // query in batches of 800 ids
                for (int from = 0; from < ids.size(); from += 800) {

                    // subList is a view of ids. For example, 1700 ids give the batches 0–800,
                    // 800–1600 and 1600–1700.
                    List<Integer> batch =
                            ids.subList(
                                    from,
                                    Math.min(ids.size(), from + 800)
                            );

                    // A film's type field serves as its content id and endTime as its playlist id.
                    // This matches toKey and the lookup made for each snapshot further down.
                    for (FilmEntity e : (List<FilmEntity>) database.filmDao().findByIdsInPlaylist(batch, userId, rowPlaylistId)) {
                        if (e != null) {
                            mappedEntities.put(
                                    buildKey(e.type, e.endTime),
                                    e
                            );
                        }
                    }
                }
            }

        } else {

            for (Map.Entry<Long, List<Integer>> entry : mappedContentIdsByPlaylist.entrySet()) {

                Long rowPlaylistId = entry.getKey();
                List<Integer> ids = entry.getValue();

                if (rowPlaylistId == null || rowPlaylistId <= 0 || ids == null || ids.isEmpty()) {
                    continue;
                }

                for (int from = 0; from < ids.size(); from += 800) {

                    List<Integer> batch =
                            ids.subList(
                                    from,
                                    Math.min(ids.size(), from + 800)
                            );

                    // For series, providerId plays the content id role and episodeNumber the
                    // playlist id role. These are the same roles that toKey assigns.
                    for (SerieEntity serie : database.serieDao().findAllInRange(batch, userId, rowPlaylistId)) {

                        if (serie == null) continue;

                        mappedEntities.put(
                                buildKey(
                                        serie.providerId,
                                        serie.episodeNumber
                                ),
                                serie
                        );
                    }
                }
            }
        }

        // Holds distinct cleaned tmdbIds in first-seen order. Values that cleanId rejects, such as
        // blank, "0" or "null", never reach the queries.
        LinkedHashSet<String> unresolvedTmdbIds = new LinkedHashSet<>();

        for (TraktSectionSnapshotEntity section : sections) {

            String tmdbId = cleanId(section == null ? null : section.tmdbId);

            if (tmdbId != null) {
                unresolvedTmdbIds.add(tmdbId);
            }
        }

        // When there are no ids, the immutable empty map is used. It is never written to, because
        // the loops that fill it are skipped.
        Map<String, List<Object>> mappedTmdbEntities =
                unresolvedTmdbIds.isEmpty()
                        ? Collections.emptyMap()
                        : new LinkedHashMap<>()
                ;

        if (!unresolvedTmdbIds.isEmpty()) {

            List<String> unresolvedList =
                    new ArrayList<>(unresolvedTmdbIds)
                    ;

            if (contentType == ContentType.MOVIE) {

                for (int from = 0; from < unresolvedList.size(); from += 800) {

                    List<String> batch =
                            unresolvedList.subList(
                                    from,
                                    Math.min(
                                            unresolvedList.size(),
                                            from + 800
                                    )
                            );

                    // With all playlists selected, the query covers every film of the user.
                    // Otherwise it is limited to the selected playlist.
                    List<FilmEntity> rows =
                            AppProvider.isAllPlaylists(playlistId)
                                    ? database.filmDao().findByTmdbIds(userId, batch)
                                    : database.filmDao().findByTmdbIdsInPlaylist(batch, userId, playlistId)
                            ;

                    for (FilmEntity row : rows) {

                        // Rows are grouped under their cleaned trailerUrl, which this lookup
                        // matches against the snapshot tmdbId. Rows whose value cleans to null are
                        // dropped. One id can collect several rows, for example the same film in
                        // two playlists.
                        String tmdbId =
                                cleanId(row == null ? null : row.trailerUrl);

                        if (tmdbId == null) continue;

                        mappedTmdbEntities
                                .computeIfAbsent(tmdbId, ignored -> new ArrayList<>())
                                .add(row)
                        ;
                    }
                }

            } else {

                for (int from = 0; from < unresolvedList.size(); from += 800) {

                    List<String> batch =
                            unresolvedList.subList(
                                    from,
                                    Math.min(
                                            unresolvedList.size(),
                                            from + 800
                                    )
                            );

                    List<SerieEntity> rows =
                            AppProvider.isAllPlaylists(playlistId)
                                    ? database.serieDao().findByTmdbIds(userId, batch)
                                    : database.serieDao().findByIds(batch, userId, playlistId)
                            ;

                    for (SerieEntity row : rows) {

                        // Series rows are grouped under their cleaned externalId, mirroring the
                        // film branch.
                        String tmdbId =
                                cleanId(row == null ? null : row.externalId);

                        if (tmdbId == null) continue;

                        mappedTmdbEntities
                                .computeIfAbsent(tmdbId, ignored -> new ArrayList<>())
                                .add(row)
                        ;
                    }
                }
            }
        }

        LinkedHashMap<String, List<?>> result = new LinkedHashMap<>();
        Map<Long, Boolean> visibility;

        // When hidden groups are included, the visibility map is left empty. addIfVisible then
        // finds no entry for any group and keeps every item.
        if (AppUtils.includeHiddenGroups(context, userId)) {

            visibility = Collections.emptyMap();

        } else if (AppUtils.includeHiddenGroups(context, userId)) {

            visibility = Collections.emptyMap();

        } else {

            GroupDao groupDao = database.groupDao();
            GroupVisibilityDao visibilityDao = database.groupVisibilityDao();

            // Group category strings: "VOD" for movies and "SERIE" for every other content type.
            String groupType =
                    contentType == ContentType.MOVIE
                            ? "VOD"
                            : "SERIE"
                    ;

            // Lists every group of the type for the user when all playlists are selected, and
            // otherwise the selected playlist's groups.
            List<GroupEntity> mappedGroups =
                    AppProvider.isAllPlaylists(playlistId)
                            ? groupDao.getGroupsByCategory(userId, groupType)
                            : groupDao.getGroupsByPlaylistType(playlistId, groupType)
                    ;

            // A second group list is fetched only for a single playlist. Its groups are resolved
            // the same way as mappedGroups.
            List<GroupEntity> unresolvedGroups =
                    AppProvider.isAllPlaylists(playlistId)
                            ? Collections.emptyList()
                            : groupDao
                            .getGroupsByUser(
                                    userId,
                                    playlistId,
                                    groupType
                            )
                    ;

            // Per-user visibility choices keyed by group id. A stored choice wins over a group's
            // own isVisible flag.
            LinkedHashMap<Long, Boolean> visibleGroups =
                    visibilityDao
                            .findVisibilityByUser(userId);

            Map<Long, Boolean> resolvedVisibility =
                    new LinkedHashMap<>();

            // Each listed group gets the user's stored choice if there is one, and otherwise its
            // own isVisible value.
            for (GroupEntity group : mappedGroups) {

                if (group == null) continue;

                Boolean visible =
                        visibleGroups.get(group.getId())
                        ;

                resolvedVisibility.put(
                        group.getId(),
                        visible != null
                                ? visible
                                : group.isVisible()
                );
            }

            if (unresolvedGroups != null) {
                for (GroupEntity group : unresolvedGroups) {

                    if (group == null) continue;

                    Boolean visible =
                            visibleGroups.get(group.getId())
                            ;

                    resolvedVisibility.put(
                            group.getId(),
                            visible != null
                                    ? visible
                                    : group.isVisible()
                    );
                }
            }

            // Stored choices for groups missing from both lists are added as well. That way an
            // explicit hide still applies to items in those groups.
            for (Map.Entry<Long, Boolean> visible : visibleGroups.entrySet()) {
                resolvedVisibility.putIfAbsent(
                        visible.getKey(),
                        visible.getValue()
                );
            }

            visibility = resolvedVisibility;
        }

        // Each snapshot gathers its own items map keyed by buildKey. A row found both by mapping
        // and by tmdbId is therefore listed once, in its mapped position.
        for (TraktSectionSnapshotEntity section : sections) {

            LinkedHashMap<String, Object> items = new LinkedHashMap<>();

            // Repeats the filter from the first pass, so only snapshots whose ids were actually
            // queried are looked up.
            if (section != null
                    && section.mappedPlaylistId > 0
                    && section.mappedContentId > 0
                    && section.mappedContentId <= Integer.MAX_VALUE
                    && section.mappedPlaylistId > 0
                    && (AppProvider.isAllPlaylists(playlistId)
                    || section.mappedPlaylistId == playlistId)) {

                addIfVisible(
                        items,
                        mappedEntities.get(
                                buildKey(
                                        (int) section.mappedContentId,
                                        section.mappedPlaylistId
                                )
                        ),
                        contentType,
                        visibility
                );
            }

            List<Object> tmdbMatches = null;
            String tmdbId = cleanId(section == null ? null : section.tmdbId);

            if (tmdbId != null) {
                tmdbMatches = mappedTmdbEntities
                        .get(tmdbId)
                        ;
            }

            if (tmdbMatches != null) {
                for (Object match : tmdbMatches) {
                    addIfVisible(
                            items,
                            match,
                            contentType,
                            visibility
                    );
                }
            }

            // Snapshots with no visible local match are left out of the result entirely.
            if (items.isEmpty()) continue;

            // sectionItemKey needs a non-null section, and a null section never gathers items, so
            // this is only reached with one. If two snapshots share a key, the later list replaces
            // the earlier one but keeps the earlier position.
            result.put(
                    sectionItemKey(section),
                    new ArrayList<Object>(items.values())
            );
        }

        return result;
    }

    /**
     * For progress lists with several matches, it first chooses a preferred row and sorts the copy
     * around it. It then picks mediaSource, artwork, progress, the selected key and the title.
     * progressCache is read and filled across calls, and favoriteTmdbIds must be non-null. A null
     * section fails on its first field access.
     */
    @SuppressWarnings("unchecked")
    public final MediaItem2 buildSectionItem(
            ContentType contentType,
            ListType list,
            TraktSectionSnapshotEntity section,
            List<?> matches,
            HashMap<String, ClampedPercent> progressCache,
            Set<String> favoriteTmdbIds
    ) {

        // A null match list is treated as empty, so every later step sees a non-null list.
        List<?> items =
                matches == null ? Collections.emptyList() : matches
                ;

        boolean fromProgressList =
                isProgressSection(list);

        // Only progress lists with more than one match are reordered. Other lists keep the order
        // built by buildSections.
        if (fromProgressList && !items.isEmpty()) {

            if (items.size() > 1) {

                // Copying lets the sort below leave the caller's list untouched.
                items =
                        new ArrayList<>(items)
                ;

                // The snapshot's mapped row is the first candidate. The activity check below may
                // replace it.
                Object preferred =
                        findMappedEntity(
                                contentType,
                                section,
                                (List<Object>) items)
                        ;

                long newestActivity = 0L;
                Object newestItem = null;

                // Finds the row with the greatest lastActivityTime. Rows with activity 0 are never
                // picked. A tie between two positive values goes to the smaller compareByRecency
                // key, meaning the lower playlist id and then the lower content id. For example,
                // rows A (playlist 2, content 9) and B (playlist 1, content 4), both at 500, give
                // B.
                for (Object item : items) {

                    long activity =
                            lastActivityTime(
                                    contentType,
                                    section.userId,
                                    item
                            );

                    if (activity > newestActivity

                            || (activity > 0L
                            && activity == newestActivity
                            && (newestItem == null
                            || compareByRecency(contentType, item, newestItem) < 0))) {

                        newestActivity = activity;
                        newestItem = item;
                    }
                }

                // The mapped row is kept only when its activity is positive and equals the newest.
                // For example, mapped 300 against newest 500 switches to the newest, while mapped
                // 500 against newest 500 stays.
                if (newestItem != null) {

                    if (preferred != null) {

                        long preferredActivity =
                                lastActivityTime(
                                        contentType,
                                        section.userId,
                                        preferred
                                );

                        if (preferredActivity <= 0L
                                || preferredActivity != newestActivity) {

                            preferred =
                                    newestItem;
                        }

                    } else {

                        preferred =
                                newestItem;
                    }

                } else if (preferred == null) {

                    if (items.size() == 1) {

                        preferred =
                                items.get(0)
                        ;

                    } else {

                        // When no row has any activity and none is mapped, the row with the
                        // smallest playlist id, then content id, becomes preferred.
                        for (Object item : items) {

                            if (preferred == null

                                    || compareByRecency(
                                            contentType,
                                            item,
                                            preferred
                                    ) < 0) {

                                preferred =
                                        item
                                ;
                            }
                        }
                    }
                }

                // The comparator receives the preferred row. Whatever it sorts first becomes
                // mediaSource just below.
                items.sort(new FilmsRankingComparator(
                        this,
                        contentType,
                        preferred
                ));
            }
        }

        // For progress lists the first row after sorting is the media source. Other lists resolve
        // it through the fallbacks that follow.
        Object mediaSource =
                fromProgressList && !items.isEmpty()
                        ? items.get(0)
                        : null
                ;

        // The next preference is the snapshot's mapped row, found by playlist and content id.
        if (mediaSource == null) {
            mediaSource =
                    findMappedEntity(
                            contentType,
                            section,
                            items
                    );
        }

        if (mediaSource == null
                && items.size() == 1) {
            mediaSource = items.get(0);
        }

        // A snapshot without a title falls back to the first row, so a local title can be shown.
        if (mediaSource == null
                && TextUtils.isEmpty(section.title)
                && !items.isEmpty()) {
            mediaSource = items.get(0);
        }

        // Takes the first non-empty cleaned releaseDate of a film or posterUrl of a series. Rows
        // of other types are skipped, and the loop stops at the first usable value.
        String logoUrl = null;

        for (Object item : items) {

            if (item instanceof FilmEntity) {
                logoUrl = cleanText(
                        ((FilmEntity) item).releaseDate
                );

            } else if (item instanceof SerieEntity) {
                logoUrl = cleanText(
                        ((SerieEntity) item).posterUrl
                );

            } else {
                continue;
            }

            if (!TextUtils.isEmpty(logoUrl)) {
                break;
            }

            logoUrl = null;
        }

        // Same scan as the logo, using subtitleUrl for films and director for series.
        String trailerUrl = null;

        for (Object item : items) {

            if (item instanceof FilmEntity) {
                trailerUrl = cleanText(
                        ((FilmEntity) item).subtitleUrl
                );

            } else if (item instanceof SerieEntity) {
                trailerUrl = cleanText(
                        ((SerieEntity) item).director
                );

            } else {
                continue;
            }

            if (!TextUtils.isEmpty(trailerUrl)) {
                break;
            }

            trailerUrl = null;
        }

        // A missing Trakt rating becomes 0.
        double rating =
                section.traktRating == null
                        ? 0D
                        : section.traktRating
                ;

        String cleanTmdbId =
                cleanId(section.tmdbId);

        // Every watchlist entry is marked favorite. Other lists count as favorite only when the
        // cleaned tmdbId is in the shared favorite set.
        boolean favorite =
                list == ListType.WATCHLIST

                        || (cleanTmdbId != null

                        && favoriteTmdbIds
                        .contains(
                                cleanTmdbId
                        ));

        // Playable whenever at least one local row matched.
        boolean playback =
                !items.isEmpty()
                        ;

        // Clickable with either a usable tmdbId or a non-empty snapshot title, even without local
        // rows.
        boolean clickable =
                cleanTmdbId != null

                        || !TextUtils.isEmpty(section.title)
                ;

        boolean multipleGroups =
                items.size() > 1;

        // true when the resume item is the only one with its latest activity
        boolean hasClearResumeItem;

        // A single row always counts as clear. For example, activities [500, 500, 200] with the
        // resume row at 500 push matching to 2 and give false.
        if (fromProgressList && mediaSource != null) {

            if (items.size() > 1) {

                long resumeActivity =
                        lastActivityTime(
                                contentType,
                                section.userId,
                                mediaSource
                        );

                if (resumeActivity <= 0L) {

                    hasClearResumeItem = false;

                } else {

                    hasClearResumeItem = true;
                    int matching = 0;

                    for (Object candidate : items) {

                        // Because of short-circuit evaluation, matching only grows on equal
                        // activity. The resume row itself counts once, so any second row at the
                        // same time clears the flag.
                        if (lastActivityTime(
                                contentType,
                                section.userId,
                                candidate
                        ) == resumeActivity
                                && ++matching > 1) {

                            hasClearResumeItem = false;
                            break;
                        }
                    }
                }

            } else {

                hasClearResumeItem = true;
            }

        } else {

            hasClearResumeItem = false;
        }

        ClampedPercent progress;

        // Progress is computed only for progress lists. Other lists always pass null.
        if (!fromProgressList) {

            progress = null;

        } else {

            // The key comes from the first row, which for a progress list is also mediaSource.
            // Every content type other than MOVIE is keyed as TV, so only series rows yield a key
            // there.
            ClockState key =

                    contentType == ContentType.MOVIE
                            ? toKey(
                            ContentType.MOVIE,
                            items.isEmpty()
                                    ? null
                                    : items.get(0)
                    )

                    : toKey(
                            ContentType.TV,
                            items.isEmpty()
                                    ? null
                                    : items.get(0)
                    );

            // Identifies one snapshot within one list, for example "TV|PLAYBACK_PROGRESS|42". All
            // snapshots with a null itemKey share a single entry.
            String cacheKey =

                    contentType.name()
                            + "|"
                            + list.name()
                            + "|"

                            + (section.itemKey == null
                            ? ""
                            : section.itemKey.trim());

            // containsKey is used instead of a null check, so a cached null result is reused
            // rather than recomputed.
            if (progressCache
                    .containsKey(cacheKey)) {

                progress =
                        progressCache.get(cacheKey)
                ;

            } else {

                if (contentType == ContentType.MOVIE) {

                    // Without a local row, only the snapshot's own percent is available.
                    if (key == null) {

                        progress =
                                createProgress(
                                        section,
                                        null
                                );

                    } else {

                        // Local progress wins when the film is unwatched and its percent is above
                        // 0. A watched film or a 0 percent falls back to the snapshot value.
                        FilmProgressEntity local =
                                database
                                        .filmProgressDao()
                                        .getFilmProgress(
                                                key.contentId,
                                                section.userId,
                                                key.playlistId
                                        );

                        if (local != null
                                && !local.isWatched()) {

                            int localPercent =
                                    progressPercent(
                                            local.getProgress(),
                                            local.getDuration()
                                    );

                            progress =
                                    localPercent > 0

                                            ? new ClampedPercent(
                                            localPercent,
                                            null
                                    )

                                            : createProgress(
                                            section,
                                            null
                                    );

                        } else {

                            progress =
                                    createProgress(
                                            section,
                                            null
                                    );
                        }
                    }

                } else {

                    // The snapshot's next-episode label is null unless season >= 0 and episode >
                    // 0.
                    String episodeLabel =
                            formatEpisodeLabel(
                                    section.nextSeasonNumber,
                                    section.nextEpisodeNumber
                            );

                    if (key == null) {

                        progress =
                                createProgress(
                                        section,
                                        episodeLabel
                                );

                    } else {

                        ClampedPercent localProgress = null;

                        // Takes the series' most recent episode progress. The episode row then
                        // supplies its own season and episode numbers, and if that row is missing
                        // the snapshot label is used.
                        EpisodeProgressEntity resumableEpisode =
                                database
                                        .episodeProgressDao()
                                        .getLatestForSerie(
                                                section.userId,
                                                key.playlistId,
                                                String.valueOf(
                                                        key.contentId
                                                )
                                        );

                        if (resumableEpisode != null) {

                            EpisodeEntity episode =
                                    database
                                            .episodeDao()
                                            .getEpisode(
                                                    section.userId,
                                                    key.playlistId,
                                                    resumableEpisode.getEpisodeId()
                                            );

                            String localEpisodeLabel =

                                    episode == null
                                            ? episodeLabel

                                            : formatEpisodeLabel(
                                            episode.seasonNumber,
                                            episode.episodeNumber
                                    );

                            int localPercent =
                                    progressPercent(
                                            resumableEpisode.getProgress(),
                                            resumableEpisode.getDuration()
                                    );

                            // A label alone is enough, so local progress can show an episode label
                            // with 0 percent.
                            if (localPercent > 0
                                    || !TextUtils.isEmpty(
                                    localEpisodeLabel)) {

                                localProgress =
                                        new ClampedPercent(
                                                localPercent,
                                                localEpisodeLabel
                                        );
                            }
                        }

                        if (localProgress != null) {

                            progress =
                                    localProgress;

                        } else {

                            String episodeText =
                                    episodeLabel;

                            // When the snapshot gives no label, it uses the series' last watched
                            // season and episode instead.
                            if (TextUtils.isEmpty(
                                    episodeText)) {

                                SerieProgressEntity resumableSerie =
                                        database
                                                .serieProgressDao()
                                                .findProgress(
                                                        key.contentId,
                                                        section.userId,
                                                        key.playlistId
                                                );

                                if (resumableSerie != null) {

                                    episodeText =
                                            formatEpisodeLabel(
                                                    resumableSerie.getLastSeasonWatched(),
                                                    resumableSerie.getLastEpisodeWatched()
                                            );
                                }
                            }

                            progress =
                                    createProgress(
                                            section,
                                            episodeText
                                    );
                        }
                    }
                }

                // Null results are cached too, so later snapshots with the same key skip the
                // database.
                progressCache.put(
                        cacheKey,
                        progress
                );
            }
        }

        // Progress lists select their media source. Other lists select only the mapped row, so the
        // ids can be -1 even when rows exist.
        ClockState selectedKey =
                fromProgressList
                        ? toKey(contentType, mediaSource)
                        : toKey(
                        contentType,
                        findMappedEntity(
                                contentType,
                                section,
                                items
                        )
                );

        String displayTitle;

        // Local title: the film's title, or for a series its backdropUrl when non-empty and
        // otherwise its title.
        if (mediaSource instanceof FilmEntity) {

            displayTitle =
                    trimOrNull(
                            ((FilmEntity) mediaSource).title
                    );

        } else if (mediaSource instanceof SerieEntity) {

            SerieEntity serie =
                    (SerieEntity) mediaSource
                    ;

            displayTitle =
                    trimOrNull(
                            !TextUtils.isEmpty(serie.backdropUrl)
                                    ? serie.backdropUrl
                                    : serie.title
                    );

        } else {

            displayTitle = null;
        }

        // The local title is kept when the snapshot has no title, or for progress lists.
        boolean keepLocalTitle =
                !TextUtils.isEmpty(displayTitle)

                        && (TextUtils.isEmpty(section.title)
                        || fromProgressList);

        // Otherwise the local title survives only when the matching local record is dirty and not
        // deleted.
        if (!keepLocalTitle
                && mediaSource != null
                && section.userId > 0L) {

            // locally changed, not yet synced entries keep the playlist title
            boolean locallyChanged = false;
            long userId = section.userId;

            // These cases depend on the declaration order of ListType. Reordering or inserting
            // constants changes which lists check favorites (0, 8) and which check watch history
            // (3, 9).
            switch (list.ordinal()) {

                case 0:
                case 8:

                    if (contentType == ContentType.MOVIE
                            && mediaSource instanceof FilmEntity) {

                        FilmEntity film =
                                (FilmEntity) mediaSource;

                        MovieFavoriteDao favoriteDao =
                                database.movieFavoriteDao();

                        // Looks up the favorite with the same type and endTime values that toKey
                        // uses for films.
                        MovieFavoriteEntity savedFavorite =
                                favoriteDao.findMovieFavorite(
                                        film.type,
                                        userId,
                                        film.endTime
                                );

                        locallyChanged =
                                savedFavorite != null
                                        && !savedFavorite.isDeleted
                                        && savedFavorite.dirty;

                    } else if (contentType == ContentType.TV
                            && mediaSource instanceof SerieEntity) {

                        SerieEntity serie =
                                (SerieEntity) mediaSource;

                        SerieFavoriteDao favoriteDao =
                                database.serieFavoriteDao();

                        SerieFavoriteEntity savedFavorite =
                                favoriteDao.findFavorite(
                                        serie.providerId,
                                        userId,
                                        serie.episodeNumber
                                );

                        locallyChanged =
                                savedFavorite != null
                                        && !savedFavorite.isDeleted
                                        && savedFavorite.dirty;
                    }
                    break;

                case 3:
                case 9:

                    if (contentType == ContentType.MOVIE
                            && mediaSource instanceof FilmEntity) {

                        FilmEntity film =
                                (FilmEntity) mediaSource;

                        // Watch history is matched by endTime, the "MOVIE" kind and the film's
                        // type written as text.
                        WatchHistoryEntity history =
                                database
                                        .watchHistoryDao()
                                        .findWatchHistory(
                                                userId,
                                                film.endTime,
                                                "MOVIE",
                                                String.valueOf(film.type)
                                        );

                        locallyChanged =
                                history != null
                                        && !history.isDeleted
                                        && history.dirty;

                    } else if (contentType == ContentType.TV
                            && mediaSource instanceof SerieEntity) {

                        SerieEntity serie =
                                (SerieEntity) mediaSource;

                        // The series lookup uses episodeNumber, the "SERIE" kind and providerId
                        // written as text.
                        WatchHistoryEntity history =
                                database
                                        .watchHistoryDao()
                                        .findWatchHistory(
                                                userId,
                                                serie.episodeNumber,
                                                "SERIE",
                                                String.valueOf(serie.providerId)
                                        );

                        locallyChanged =
                                history != null
                                        && !history.isDeleted
                                        && history.dirty;
                    }
                    break;

                default:
                    break;
            }

            // Even a local change keeps the local title only when that title is non-empty.
            keepLocalTitle =
                    locallyChanged
                            && !TextUtils.isEmpty(displayTitle);
        }

        if (!keepLocalTitle) {

            // Falls back to the snapshot title, trimmed to empty rather than null.
            displayTitle =
                    MetadataUtils.trimToEmpty(section.title);

            String lookupTmdbId =
                    TraktSyncUtils.trimToNull(section.tmdbId);

            // use a cached translated title for non-English languages
            if (!TextUtils.isEmpty(lookupTmdbId)
                    && FeatureFlags.isLocalizedTitlesEnabled()) {

                String language =
                        MetadataUtils.getLanguageTag(context);

                if (!TextUtils.isEmpty(language)
                        && !language.toLowerCase(Locale.ROOT).startsWith("en")) {

                    // The cache key joins content type, tmdbId and language, for example
                    // "TV|1234|de".
                    String titleKey =
                            contentType.name()
                                    + "|"
                                    + lookupTmdbId
                                    + "|"
                                    + language;

                    String cachedTitle =
                            (String) MetadataUtils.cache.get(titleKey);

                    // The "__empty__" marker and a missing entry both leave the snapshot title in
                    // place. This method only reads the cache.
                    if (cachedTitle != null
                            && !"__empty__".equals(cachedTitle)) {

                        displayTitle =
                                cachedTitle;
                    }
                }
            }
        }

        // The tmdbId is passed as stored, not cleaned. Playlist and content ids are -1 when no row
        // was selected.
        return new MediaItem2(
                section.tmdbId,
                displayTitle,
                trimOrNull(section.overview),
                trimOrNull(section.releaseDate),
                rating,
                trimOrNull(section.posterUrl),
                trimOrNull(section.backdropUrl),

                logoUrl,
                trailerUrl,
                trimOrNull(section.titleLogoUrl),

                playback,
                clickable,
                multipleGroups,
                contentType,
                items,
                hasClearResumeItem,

                selectedKey == null
                        ? -1L
                        : selectedKey.playlistId,

                selectedKey == null
                        ? -1L
                        : selectedKey.contentId,

                progress,
                favorite
        );
    }

    /**
     * Returns the latest timestamp in milliseconds across the local progress and history records
     * for the row, or 0 when there is none. It also returns 0 for a user id of 0 or less, a null
     * item, or an item that does not match the content type.
     */
    public final long lastActivityTime(
            ContentType contentType,
            long userId,
            Object item
    ) {

        if (userId <= 0
                || item == null) {
            return 0L;
        }

        if (contentType == ContentType.MOVIE
                && item instanceof FilmEntity) {

            FilmEntity film =
                    (FilmEntity) item
                    ;

            FilmProgressEntity progress =
                    database
                            .filmProgressDao()
                            .getFilmProgress(
                                    film.type,
                                    userId,
                                    film.endTime
                            );

            // A missing progress record or a missing last-watched date both count as 0.
            long progressTime =
                    progress == null
                            ? 0L

                            : progress.getLastWatchedDate() == null
                            ? 0L
                            : progress
                            .getLastWatchedDate()
                            .getTime();

            WatchHistoryEntity history =
                    database
                            .watchHistoryDao()

                            .findLatestWatch(
                                    userId,
                                    film.endTime,
                                    "MOVIE",
                                    String.valueOf(
                                            film.type
                                    )
                            );

            // History prefers updatedAt and falls back to watchedAt. For example, film progress
            // 1000 with history updatedAt 0 and watchedAt 1500 returns 1500.
            long historyTime =
                    history == null
                            ? 0L

                            : history.updatedAt > 0L

                            ? history.updatedAt

                            : history.getWatchedAt() == null

                            ? 0L

                            : history
                            .getWatchedAt()
                            .getTime();

            return
                    Math.max(
                            progressTime,
                            historyTime
                    );
        }

        if (contentType == ContentType.TV
                && item instanceof SerieEntity) {

            SerieEntity serie =
                    (SerieEntity) item
                    ;

            // Episode progress is looked up with the same key roles as toKey: episodeNumber as
            // playlist and providerId as content.
            EpisodeProgressEntity episodeProgress =
                    database
                            .episodeProgressDao()
                            .getLatestForSerie(
                                    userId,
                                    serie.episodeNumber,
                                    String.valueOf(
                                            serie.providerId
                                    )
                            );

            // updatedAt is preferred over lastWatchedDate whenever it is positive.
            long episodeTime =
                    episodeProgress == null
                            ? 0L

                            : episodeProgress.getUpdatedAt() > 0L

                            ? episodeProgress.getUpdatedAt()

                            : episodeProgress.getLastWatchedDate() == null

                            ? 0L

                            : episodeProgress
                            .getLastWatchedDate()
                            .getTime();

            SerieProgressEntity serieProgress =
                    database
                            .serieProgressDao()
                            .findProgress(
                                    serie.providerId,
                                    userId,
                                    serie.episodeNumber
                            );

            long progressTime =
                    serieProgress == null
                            ? 0L

                            : serieProgress
                            .getLastWatchedDate() == null

                            ? 0L

                            : serieProgress
                            .getLastWatchedDate()
                            .getTime();

            WatchHistoryEntity history =
                    database
                            .watchHistoryDao()

                            .findLatestWatch(
                                    userId,
                                    serie.episodeNumber,
                                    "SERIE",
                                    String.valueOf(
                                            serie.providerId
                                    )
                            );

            long historyTime =
                    history == null
                            ? 0L

                            : history.updatedAt > 0L

                            ? history.updatedAt

                            : history.getWatchedAt() == null

                            ? 0L

                            : history
                            .getWatchedAt()
                            .getTime();

            // The largest of the three sources wins. A series with only a history entry takes that
            // entry's time.
            return
                    Math.max(
                            Math.max(
                                    episodeTime,
                                    progressTime
                            ),
                            historyTime
                    );
        }

        // Reached for a film under TV, a series under MOVIE, or any other type of object.
        return 0L;
    }

    /**
     * Compares keys, not timestamps. Rows without a key sort last, then the order is ascending
     * playlist id, then ascending content id. For example, (2, 5) against (2, 9) is negative.
     */
    public static int compareByRecency(
            ContentType contentType,
            Object left,
            Object right
    ) {

        ClockState leftKey =
                toKey(contentType, left)
                ;

        ClockState rightKey =
                toKey(contentType, right)
                ;

        if (leftKey == null
                && rightKey == null) {
            return 0;
        }

        if (leftKey == null) {
            return 1;
        }

        if (rightKey == null) {
            return -1;
        }

        int playlistOrder =
                Long.compare(

                        leftKey.playlistId,

                        rightKey.playlistId
                );

        if (playlistOrder != 0) {
            return playlistOrder;
        }

        return
                Integer.compare(

                        leftKey.contentId,

                        rightKey.contentId
                );
    }

    /**
     * Concatenation turns null fields into the text "null". For example, sectionKey "trending"
     * with itemKey "abc" gives "trending|abc".
     */
    public static String sectionItemKey(
            TraktSectionSnapshotEntity section
    ) {

        return section.sectionKey
                + "|"
                + section.itemKey;
    }

    /**
     * Both buildSections and addIfVisible key rows with this method, so lookups and de-duplication
     * agree on one format.
     */
    public static String buildKey(
            int contentId,
            long playlistId
    ) {

        return ConcatAndHash.join(
                contentId,
                "|",
                playlistId
        );
    }

    /**
     * The group id comes from fileSize for films and updatedAt for series. An item is dropped only
     * when the map holds an explicit false for that id. Unknown groups and ids of 0 or less stay
     * visible. putIfAbsent keeps the first row added under a key.
     */
    public static void addIfVisible(
            LinkedHashMap<String, Object> items,
            Object item,
            ContentType contentType,
            Map<Long, Boolean> visibility
    ) {

        ClockState key =
                toKey(contentType, item)
                ;

        // Rows that do not match the content type have no key and are ignored.
        if (key == null) return;

        Long groupId;

        if (item instanceof FilmEntity) {

            groupId =
                    ((FilmEntity) item).fileSize
            ;

        } else if (item instanceof SerieEntity) {

            groupId =
                    ((SerieEntity) item).updatedAt
            ;

        } else {

            groupId = null;
        }

        // skip items whose group is hidden
        if (groupId != null
                && groupId > 0

                && visibility
                .get(groupId) != null
                && !visibility
                .get(groupId)) {
            return;
        }

        items.putIfAbsent(
                buildKey(
                        key.contentId,
                        key.playlistId
                ),
                item
        );
    }

    /**
     * Films under MOVIE and series under TV get a key. Any other pairing gives null, which callers
     * treat as no match.
     */
    public static ClockState toKey(
            ContentType contentType,
            Object item
    ) {

        if (contentType == ContentType.MOVIE
                && item instanceof FilmEntity) {

            FilmEntity film =
                    (FilmEntity) item;

            return new ClockState(
                    film.endTime,
                    film.type
            );
        }

        if (contentType == ContentType.TV
                && item instanceof SerieEntity) {

            SerieEntity serie =
                    (SerieEntity) item;

            return new ClockState(
                    serie.episodeNumber,
                    serie.providerId
            );
        }

        return null;
    }

    /**
     * Returns the first row whose key equals the snapshot's mapped playlist and content id. It
     * returns null when the snapshot is unmapped or its content id exceeds the int range.
     */
    public static Object findMappedEntity(
            ContentType contentType,
            TraktSectionSnapshotEntity section,
            List<?> items
    ) {

        if (section.mappedPlaylistId <= 0
                || section.mappedContentId <= 0

                || section.mappedContentId
                > Integer.MAX_VALUE) {
            return null;
        }

        int mappedContentId =
                (int) section.mappedContentId
                ;

        for (Object item : items) {

            ClockState key =
                    toKey(contentType, item)
                    ;

            if (key != null

                    && key.playlistId
                    == section.mappedPlaylistId

                    && key.contentId
                    == mappedContentId) {
                return item;
            }
        }

        return null;
    }

    /**
     * Trims the value and maps blank, "0" and any casing of "null" to null. For example, " 42 "
     * becomes "42".
     */
    public static String cleanId(String value) {

        if (value == null) return null;

        String trimmed =
                value.trim()
                ;

        if (trimmed.isEmpty()
                || "0".equals(trimmed)
                || "null".equalsIgnoreCase(trimmed)) {
            return null;
        }

        return trimmed;
    }

    /**
     * Like cleanId, but it keeps "0" and also rejects any casing of "n/a".
     */
    public static String cleanText(String value) {

        if (TextUtils.isEmpty(value)) {
            return null;
        }

        String trimmed =
                value.trim()
                ;

        if (trimmed.isEmpty()
                || "null"
                .equalsIgnoreCase(trimmed)
                || "n/a"
                .equalsIgnoreCase(trimmed)) {
            return null;
        }

        return trimmed;
    }

    /**
     * Season 0 is accepted but episode must be at least 1. For example, (0, 3) gives a label and
     * (2, 0) gives null.
     */
    public final String formatEpisodeLabel(int season, int episode) {
        return
                season >= 0 && episode > 0

                        ? context.getString(
                        R.string.episode_number_format,
                        season,
                        episode
                )

                        : null;
    }

    /**
     * Only these two lists get progress bars, activity-based ordering and the resume check.
     */
    public static boolean isProgressSection(ListType list) {
        return list == ListType.CONTINUE_WATCHING

                || list == ListType.PLAYBACK_PROGRESS;
    }

    /**
     * Rounds the snapshot percent and clamps positive values to 1–100, so 0.4 shows as 1 and 150
     * as 100. Returns null when the percent is 0 or less and there is no label.
     */
    public static ClampedPercent createProgress(
            TraktSectionSnapshotEntity section,
            String episodeLabel
    ) {

        int percent =
                section.playbackProgressPercent <= 0

                        ? 0

                        : (int) Math.max(
                        1,
                        Math.min(
                                100,
                                Math.round(
                                        section.playbackProgressPercent
                                )
                        )
                );

        return

                percent > 0

                        || !TextUtils.isEmpty(
                        episodeLabel
                )

                        ? new ClampedPercent(
                        percent,
                        episodeLabel
                )

                        : null
                ;
    }

    /**
     * Caps position at duration, then floors the percentage and clamps it to 1–100. For example,
     * 30000 of 120000 gives 25, and 500 of 120000 floors to 0 and is raised to 1. A zero or
     * negative position or duration gives 0.
     */
    public static int progressPercent(
            long position,
            long duration
    ) {

        return
                position <= 0
                        || duration <= 0

                        ? 0

                        : (int) Math.max(
                        1,
                        Math.min(
                                100,
                                (Math.min(
                                        position,
                                        duration
                                ) * 100)

                                        / Math.max(
                                        1,
                                        duration
                                )
                        )
                );
    }

    /**
     * Returns null for null or blank input and the trimmed text otherwise.
     */
    public static String trimOrNull(String value) {

        if (value == null) return null;

        String trimmed =
                value.trim()
                ;

        return trimmed.isEmpty()

                ? null
                : trimmed;
    }

    /**
     * Removing keys while iterating a ConcurrentHashMap's key set does not throw, because its
     * iterators are weakly consistent. Keys added during the loop may be missed.
     */
    public static void clearCacheFor(long userId) {

        String prefix =
                InflateAndConcat.withSuffix(userId, "|");

        for (Iterator<String> iterator =
             keyCache
                     .keySet()
                     .iterator();

             iterator.hasNext(); ) {

            String key =
                    iterator.next();

            if (key.startsWith(prefix)) {

                keyCache.remove(key);
            }
        }
    }

    /**
     * Maps a section code to a ListType by declaration order. Example: MOVIE 900001 gives index
     * 0 and TV 901003 gives index 2. Codes of 0 or less, or codes past the last constant, give
     * null.
     */
    public static ListType sectionFromCode(
            ContentType contentType,
            SectionId code
    ) {

        // Any content type other than MOVIE uses the TV base.
        long id = code.number;

        if (id > 0L) {

            // codes start after a per-type base offset
            long index =
                    id
                            - (contentType == ContentType.MOVIE ? 900000L : 901000L)
                            - 1L;

            // values() returns a fresh array in declaration order, so the index depends on how the
            // constants are ordered.
            ListType[] sections =
                    ListType.values();

            if (index >= 0L
                    && index < sections.length) {
                return sections[(int) index];
            }
        }

        return null;
    }

    public final boolean saveToList(
            long userId,
            MediaItem2 item,
            Object source
    ) {
        return false;
    }
}
