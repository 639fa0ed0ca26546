/*
 * Loads the film or series list for one screen request off the main thread and hands the result to
 * the activity as a runnable to run on its UI thread. run picks one of four sources: the catalog
 * store for Stalker playlists, favorites when forceReload is set, watch history when skipCache is
 * set, or the database rows of one group or a whole playlist. Login is checked again around the
 * slow loads, and whenever a check fails the task stops, drops any partial results and dispatches
 * a different runnable instead. The loaded items pass the parental filter and are delivered only
 * if the activity still treats the request, keyed by scroll position, offset and query, as
 * current. The constructor chosen decides whether delivery uses runOnUiThread or postOnUiThread,
 * and both paths follow the same steps.
 */
package app.epg3;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import account.SessionManager;
import app.core.AppUtils;
import app.groups.ParentalFilter;
import nortador.Monitor;
import stalker.CatalogRegistry;
import stalker.PlaylistStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * FilmsDataLoadTask - Background task for loading films and series data.
 *
 * Features:
 * - Database access (playlists, groups, favorites, watch history)
 * - Stalker playlists served from the catalog store
 * - Custom groups handling
 * - Favorites and watch history modes
 * - Parental level filtering
 *
 * Threading:
 * - Runs on a background thread
 * - Delegates UI updates to Runnables posted to the main thread
 * - Checks the current request to avoid stale results
 */
public final class FilmsDataLoadTask implements Runnable {
        /**
         * Only the constructors set this. run's switch handles 0 in its case block, and any other
         * value falls through to the second path.
         */
        public final int mode; // 0 = results via runOnUiThread, 1 = results via postOnUiThread
        public final FilmsActivity activity;
        /**
         * Starting value of run's local refresh flag. run also forces it true for custom groups,
         * and when it is true a logged-out session stops delivery.
         */
        public final boolean refresh;
        /**
         * -1 means there is no playlist: run then posts an empty-load runnable and shuts the
         * executor down. Otherwise it is the key for the playlist lookup, the catalog store and
         * every DAO query.
         */
        public final long playlistId;
        /**
         * Selects favorites. It takes precedence over skipCache and also skips the Stalker catalog
         * path.
         */
        public final boolean forceReload;
        /**
         * With scrollOffset and searchQuery this identifies the request. isCurrentRequest compares
         * the three before results are delivered, and they are passed on to the load, request and
         * apply runnables.
         */
        public final long scrollPosition;
        public final long scrollOffset;
        public final String searchQuery;
        /**
         * Shut down only when the user id or playlist id is -1. Every other exit leaves it
         * running.
         */
        public final ExecutorService executor;
        /**
         * When forceReload is false, selects the watch-history list instead of a group listing.
         */
        public final boolean skipCache;
        /**
         * The group whose items are listed. -1000 lists the whole playlist, and an id with no
         * stored group gives an empty list on the database path.
         */
        public final long groupId;
        /**
         * Compared to films and series ignoring case when the queries are chosen. Any other value
         * loads nothing from the group or catalog queries.
         */
        public final String contentType;
        /**
         * Not read here. It is passed unchanged to FilmListApplyRunnable.
         */
        public final String sourceTag;

        /**
         * Builds a task that delivers through runOnUiThread (mode 0). Its parameter list differs
         * from the other constructor only in where forceReload sits, and that difference is what
         * lets the two overloads exist side by side.
         */
        public FilmsDataLoadTask(FilmsActivity activity, boolean refresh,
                        long playlistId, boolean forceReload,
                        long scrollPosition, long scrollOffset, String searchQuery,
                        ExecutorService executor, boolean skipCache,
                        long groupId, String contentType, String sourceTag) {
            this.mode = 0;
            this.activity = activity;
            this.refresh = refresh;
            this.playlistId = playlistId;
            this.forceReload = forceReload;
            this.scrollPosition = scrollPosition;
            this.scrollOffset = scrollOffset;
            this.searchQuery = searchQuery;
            this.executor = executor;
            this.skipCache = skipCache;
            this.groupId = groupId;
            this.contentType = contentType;
            this.sourceTag = sourceTag;
        }

        /**
         * Builds a task that delivers through postOnUiThread (mode 1). Here forceReload follows
         * searchQuery, so the order of the arguments decides which delivery route a caller gets.
         */
        public FilmsDataLoadTask(FilmsActivity activity, boolean refresh,
                        long playlistId,
                        long scrollPosition, long scrollOffset, String searchQuery,
                        boolean forceReload, ExecutorService executor,
                        boolean skipCache,
                        long groupId, String contentType, String sourceTag) {
            this.mode = 1;
            this.activity = activity;
            this.refresh = refresh;
            this.playlistId = playlistId;
            this.scrollPosition = scrollPosition;
            this.scrollOffset = scrollOffset;
            this.searchQuery = searchQuery;
            this.forceReload = forceReload;
            this.executor = executor;
            this.skipCache = skipCache;
            this.groupId = groupId;
            this.contentType = contentType;
            this.sourceTag = sourceTag;
        }

        @Override
        public final void run() {
            switch (this.mode) {
            case 0: {
                final ArrayList items = new ArrayList<>();
                final HashMap favTimeMap = new HashMap<>();
                final FilmsActivity activity = this.activity;
                // -1 means there is no active user. The check below tests it together with
                // playlistId.
                final long installId = SessionManager.getInstance(activity).getActiveUserId();
                final AppDatabase database = AppDatabase.getInstance(activity.getApplicationContext());
                final boolean forceReload = this.forceReload;
                final long scrollPosition = this.scrollPosition;
                final long scrollOffset = this.scrollOffset;
                final String searchQuery = this.searchQuery;
                // Kept as a local because the custom-group branches set it to true for this run
                // only, leaving the field unchanged.
                boolean refresh = this.refresh;
                // Without a user or a playlist nothing can be queried. An empty-state runnable is
                // posted, the executor is shut down so it accepts no new tasks, and the task ends.
                if (installId == -1L || this.playlistId == -1L) {
                    activity.runOnUiThread(new FilmsLoadRunnable(activity, forceReload, scrollPosition, scrollOffset, searchQuery, 0));
                    this.executor.shutdown();
                    return;
                }
                // Favorites need a signed-in user, so a logged-out forceReload is turned away
                // before any database work.
                if (forceReload && !activity.isLoggedIn()) {
                    activity.runOnUiThread(new FilmsRequestRunnable(activity, scrollPosition, scrollOffset, searchQuery, 1));
                    return;
                }
                // Any exception thrown by the DAOs, the catalog or the activity helpers reaches
                // the catch below and becomes an error runnable instead of leaving the executor
                // thread.
                try {
                    final boolean isStalker = AppUtils.isStalkerPlaylist(database.playlistDao().findByKey(this.playlistId));
                    final boolean skipCache = this.skipCache;
                    final long groupId = this.groupId;
                    String contentType = this.contentType;
                    boolean fromCatalog;
                    int expectedCount;
                    boolean appendMode;
                    // The catalog is used only for plain group browsing. Favorites and history go
                    // to the database branches even for Stalker playlists.
                    if (isStalker && !forceReload && !skipCache) {
                        final GroupEntity currentGroup = database.groupDao().getGroupById(groupId);
                        // Custom groups take their items and times from the database, not the
                        // catalog. refresh is forced true, so the login gate below applies before
                        // delivery.
                        if (currentGroup != null && currentGroup.isCustom()) {
                            activity.loadCustomGroupItems(database, groupId, installId, contentType, items);
                            favTimeMap.putAll(FilmsActivity.buildCustomGroupTimes(database, groupId, installId));
                            fromCatalog = false;
                            expectedCount = 0;
                            appendMode = false;
                            refresh = true;
                        } else {
                            final PlaylistStore catalog = CatalogRegistry.getOrCreate(activity.getApplicationContext(), this.playlistId);
                            if ("films".equalsIgnoreCase(contentType)) {
                                items.addAll(catalog.getFilms(groupId));
                            } else if ("series".equalsIgnoreCase(contentType)) {
                                items.addAll(catalog.getSeries(groupId));
                            }
                            // Example: contentType "Series" matches ignoring case, so getSeries is
                            // read and the type is SERIE. "films", null or any other value uses
                            // VOD for the count and hasMore, but only films adds items.
                            final String catalogType = "series".equalsIgnoreCase(contentType) ? "SERIE" : "VOD";
                            // The total the catalog reports for this group and whether it has more
                            // are sent to the apply runnable. The database branches send 0 and
                            // false instead.
                            expectedCount = catalog.getTotalCount(groupId, catalogType);
                            appendMode = catalog.hasMore(groupId, catalogType);
                            activity.dispatchTask(catalog, installId, this.playlistId);
                            fromCatalog = true;
                        }
                    } else {
                        if (forceReload) {
                            items.clear();
                            // Unknown content types fall back to the activity's current filter
                            if (contentType == null || !contentType.equals("films") && !contentType.equals("series")) {
                                // This test uses case-sensitive equals, so "Films" is replaced
                                // here too, while the queries further on match ignoring case.
                                contentType = activity.activeFilter;
                            }
                            // Fills items and favTimeMap from the playlists getPlaylists returns
                            // for this user, not only from playlistId.
                            activity.loadFavoritesForPlaylists(database, installId, activity.getPlaylists(database, installId), contentType, items, favTimeMap);
                            // Login is checked again after the slow load in case the session ended
                            // meanwhile. The partial favorites are thrown away.
                            if (!activity.isLoggedIn()) {
                                items.clear();
                                favTimeMap.clear();
                                activity.runOnUiThread(new FilmsRequestRunnable(activity, scrollPosition, scrollOffset, searchQuery, 2));
                                return;
                            }
                            activity.favoritesMode = true;
                        } else if (skipCache) {
                            // History checks login both before and after its query, so neither an
                            // earlier logout nor one during the load produces a list.
                            if (!activity.isLoggedIn()) {
                                items.clear();
                                favTimeMap.clear();
                                activity.runOnUiThread(new FilmsActionRunnable(activity, 2));
                                return;
                            }
                            items.clear();
                            // History falls back to defaultFilter, while favorites fall back to
                            // activeFilter.
                            final String defaultFilter = activity.defaultFilter;
                            if (contentType == null || !contentType.equals("films") && !contentType.equals("series")) {
                                contentType = defaultFilter;
                            }
                            final List playlists = activity.getPlaylists(database, installId);
                            activity.collectWatchHistory(database, installId, playlists, contentType, items, favTimeMap);
                            if (!activity.isLoggedIn()) {
                                items.clear();
                                favTimeMap.clear();
                                activity.runOnUiThread(new FilmsActionRunnable(activity, 2));
                                return;
                            }
                            activity.favoritesMode = false;
                        } else {
                            // -1000 selects all items of the playlist
                            if (groupId != -1000L) {
                                // Both group branches clear favoritesMode. The catalog path leaves
                                // it unchanged.
                                activity.favoritesMode = false;
                                final GroupEntity group = database.groupDao().getGroupById(groupId);
                                // An unknown group id leaves items empty, and the empty list is
                                // still filtered and delivered.
                                if (group != null) {
                                    if (group.isCustom()) {
                                        // Custom groups need a signed-in user, and this check
                                        // comes before any custom-group query.
                                        if (!activity.isLoggedIn()) {
                                            items.clear();
                                            favTimeMap.clear();
                                            activity.runOnUiThread(new FilmsIdActionTask(activity, groupId, 10));
                                            return;
                                        }
                                        favTimeMap.putAll(FilmsActivity.buildCustomGroupTimes(database, groupId, installId));
                                        refresh = true;
                                    }
                                    // The group is looked up again for each content type. A custom
                                    // group's entities come from the activity helpers, and other
                                    // groups come from the DAO filtered by user, playlist and
                                    // group.
                                    if ("films".equalsIgnoreCase(contentType)) {
                                        final GroupEntity filmGroup = database.groupDao().getGroupById(groupId);
                                        ArrayList entities;
                                        if (filmGroup != null && filmGroup.isCustom()) {
                                            entities = activity.loadGroups(database, groupId, installId);
                                        } else {
                                            entities = database.filmDao().findByGroup(installId, this.playlistId, groupId);
                                        }
                                        items.addAll(entities);
                                    } else if ("series".equalsIgnoreCase(contentType)) {
                                        final GroupEntity seriesGroup = database.groupDao().getGroupById(groupId);
                                        ArrayList entities;
                                        if (seriesGroup != null && seriesGroup.isCustom()) {
                                            entities = activity.queryGroupEntities(database, groupId, installId);
                                        } else {
                                            entities = database.seriesDao().findByIdRange(installId, this.playlistId, groupId);
                                        }
                                        items.addAll(entities);
                                    }
                                }
                            } else {
                                activity.favoritesMode = false;
                                if ("films".equalsIgnoreCase(contentType)) {
                                    items.addAll(database.filmDao().findByPlaylist(installId, this.playlistId));
                                } else if ("series".equalsIgnoreCase(contentType)) {
                                    items.addAll(database.seriesDao().findByProvider(installId, this.playlistId));
                                }
                            }
                        }
                        // The database branches report no catalog total and no append mode.
                        fromCatalog = false;
                        expectedCount = 0;
                        appendMode = false;
                    }

                    // Last login gate for refresh runs, including custom groups forced to refresh
                    // above. It runs before filtering, so no list is delivered after a logout.
                    if (refresh && !activity.isLoggedIn()) {
                        items.clear();
                        favTimeMap.clear();
                        activity.runOnUiThread(new FilmsIdActionTask(activity, groupId, 11));
                        return;
                    }
                    // Every source goes through the parental filter, which uses this user's
                    // settings and the activity clock.
                    final ArrayList filtered = ParentalFilter.create(database, installId, activity.clock, false, false).filterAllowed(items);
                    // The UI runnable gets its own HashMap copy of the mappings, so later changes
                    // to favTimeMap do not reach the map used on the main thread.
                    final HashMap timesCopy = new HashMap<>(favTimeMap);
                    // The staleness check comes last, after the slow work. If the request is no
                    // longer current, the result is dropped and nothing is posted.
                    if (!activity.isCurrentRequest(scrollPosition, scrollOffset, searchQuery)) {
                        return;
                    }
                    // Carries the filtered list, the times, the request keys and the catalog flags
                    // to the UI. The final 0 marks this delivery path.
                    activity.runOnUiThread(new FilmListApplyRunnable(activity, forceReload, scrollPosition, scrollOffset, searchQuery, skipCache, refresh, filtered, timesCopy,
                                                                   fromCatalog, expectedCount, appendMode, this.sourceTag, 0));
                    return;
                }
                catch (Exception dbError) {
                    // Records the failure with Monitor before posting the error runnable. The mode
                    // 1 path posts its error without this marker.
                    Monitor.markCurrent("films.data.load_error");
                    activity.runOnUiThread(new FilmsLoadRunnable(activity, forceReload, scrollPosition, scrollOffset, searchQuery, 1));
                    return;
                }
            }
            }

            // ---- mode 1: results are posted through postOnUiThread ----

            final ArrayList items = new ArrayList<>();
            // Same pipeline as case 0, except that each result runnable is handed to
            // postOnUiThread along with scrollPosition, scrollOffset and searchQuery, and the
            // integer codes passed to the runnables differ.
            final HashMap favTimeMap = new HashMap<>();
            final FilmsActivity activity = this.activity;
            final long installId = SessionManager.getInstance(activity).getActiveUserId();
            final AppDatabase database = AppDatabase.getInstance(activity.getApplicationContext());
            final long scrollPosition = this.scrollPosition;
            final long scrollOffset = this.scrollOffset;
            final String searchQuery = this.searchQuery;
            final boolean forceReload = this.forceReload;
            boolean refresh = this.refresh;
            // Same exit for a missing user or playlist: code 2 and an executor shutdown.
            if (installId == -1L || this.playlistId == -1L) {
                activity.postOnUiThread(scrollPosition, scrollOffset, searchQuery, new FilmsLoadRunnable(activity, forceReload, scrollPosition, scrollOffset, searchQuery, 2));
                this.executor.shutdown();
                return;
            }
            // A logged-out forceReload is turned away with code 4 before the database is touched.
            if (forceReload && !activity.isLoggedIn()) {
                activity.postOnUiThread(scrollPosition, scrollOffset, searchQuery, new FilmsRequestRunnable(activity, scrollPosition, scrollOffset, searchQuery, 4));
                return;
            }
            try {
                final boolean isStalker = AppUtils.isStalkerPlaylist(database.playlistDao().findByKey(this.playlistId));
                final boolean skipCache = this.skipCache;
                final long groupId = this.groupId;
                String contentType = this.contentType;
                boolean fromCatalog;
                int expectedCount;
                boolean appendMode;
                // Same choice of source: the catalog only for Stalker playlists browsed without
                // forceReload or skipCache.
                if (isStalker && !forceReload && !skipCache) {
                    final GroupEntity currentGroup = database.groupDao().getGroupById(groupId);
                    if (currentGroup != null && currentGroup.isCustom()) {
                        activity.loadCustomGroupItems(database, groupId, installId, contentType, items);
                        favTimeMap.putAll(FilmsActivity.buildCustomGroupTimes(database, groupId, installId));
                        expectedCount = 0;
                        refresh = true;
                        fromCatalog = false;
                        appendMode = false;
                    } else {
                        final PlaylistStore catalog = CatalogRegistry.getOrCreate(activity.getApplicationContext(), this.playlistId);
                        if ("films".equalsIgnoreCase(contentType)) {
                            items.addAll(catalog.getFilms(groupId));
                        } else if ("series".equalsIgnoreCase(contentType)) {
                            items.addAll(catalog.getSeries(groupId));
                        }
                        final String catalogType = "series".equalsIgnoreCase(contentType) ? "SERIE" : "VOD";
                        expectedCount = catalog.getTotalCount(groupId, catalogType);
                        appendMode = catalog.hasMore(groupId, catalogType);
                        activity.dispatchTask(catalog, installId, this.playlistId);
                        fromCatalog = true;
                    }
                } else {
                    // There is no items.clear() here, but items was just created and is still
                    // empty.
                    if (forceReload) {
                        // Unknown content types fall back to the activity's current filter
                        if (contentType == null || !contentType.equals("films") && !contentType.equals("series")) {
                            contentType = activity.activeFilter;
                        }
                        // Favorites from the playlists getPlaylists returns for this user, written
                        // into items and favTimeMap.
                        activity.loadFavoritesForPlaylists(database, installId, activity.getPlaylists(database, installId), contentType, items, favTimeMap);
                        if (!activity.isLoggedIn()) {
                            items.clear();
                            favTimeMap.clear();
                            activity.postOnUiThread(scrollPosition, scrollOffset, searchQuery, new FilmsRequestRunnable(activity, scrollPosition, scrollOffset, searchQuery, 5));
                            return;
                        }
                        activity.favoritesMode = true;
                    } else if (skipCache) {
                        if (!activity.isLoggedIn()) {
                            items.clear();
                            favTimeMap.clear();
                            activity.postOnUiThread(scrollPosition, scrollOffset, searchQuery, new FilmsActionRunnable(activity, 2));
                            return;
                        }
                        // History falls back to defaultFilter, as in case 0.
                        final String defaultFilter = activity.defaultFilter;
                        if (contentType == null || !contentType.equals("films") && !contentType.equals("series")) {
                            contentType = defaultFilter;
                        }
                        activity.collectWatchHistory(database, installId, activity.getPlaylists(database, installId), contentType, items, favTimeMap);
                        if (!activity.isLoggedIn()) {
                            items.clear();
                            favTimeMap.clear();
                            activity.postOnUiThread(scrollPosition, scrollOffset, searchQuery, new FilmsActionRunnable(activity, 2));
                            return;
                        }
                        activity.favoritesMode = false;
                    } else {
                        // -1000 selects all items of the playlist
                        if (groupId != -1000L) {
                            // favoritesMode is cleared before the group lookup, so it ends false
                            // even when the group id is unknown.
                            activity.favoritesMode = false;
                            final GroupEntity group = database.groupDao().getGroupById(groupId);
                            if (group != null) {
                                if (group.isCustom()) {
                                    if (!activity.isLoggedIn()) {
                                        items.clear();
                                        favTimeMap.clear();
                                        activity.postOnUiThread(scrollPosition, scrollOffset, searchQuery, new FilmsIdActionTask(activity, groupId, 14));
                                        return;
                                    }
                                    // Custom group times are merged in only after the login check
                                    // has passed.
                                    favTimeMap.putAll(FilmsActivity.buildCustomGroupTimes(database, groupId, installId));
                                    refresh = true;
                                }
                                if ("films".equalsIgnoreCase(contentType)) {
                                    final GroupEntity filmGroup = database.groupDao().getGroupById(groupId);
                                    ArrayList entities;
                                    if (filmGroup != null && filmGroup.isCustom()) {
                                        entities = activity.loadGroups(database, groupId, installId);
                                    } else {
                                        entities = database.filmDao().findByGroup(installId, this.playlistId, groupId);
                                    }
                                    items.addAll(entities);
                                } else if ("series".equalsIgnoreCase(contentType)) {
                                    final GroupEntity seriesGroup = database.groupDao().getGroupById(groupId);
                                    ArrayList entities;
                                    if (seriesGroup != null && seriesGroup.isCustom()) {
                                        entities = activity.queryGroupEntities(database, groupId, installId);
                                    } else {
                                        entities = database.seriesDao().findByIdRange(installId, this.playlistId, groupId);
                                    }
                                    items.addAll(entities);
                                }
                            }
                        } else {
                            activity.favoritesMode = false;
                            if ("films".equalsIgnoreCase(contentType)) {
                                items.addAll(database.filmDao().findByPlaylist(installId, this.playlistId));
                            } else if ("series".equalsIgnoreCase(contentType)) {
                                items.addAll(database.seriesDao().findByProvider(installId, this.playlistId));
                            }
                        }
                    }
                    // The database branches report no catalog total and no append mode.
                    fromCatalog = false;
                    appendMode = false;
                    expectedCount = 0;
                }

                // Stops with code 15 when a refresh run finds the user logged out.
                if (refresh && !activity.isLoggedIn()) {
                    items.clear();
                    favTimeMap.clear();
                    activity.postOnUiThread(scrollPosition, scrollOffset, searchQuery, new FilmsIdActionTask(activity, groupId, 15));
                    return;
                }
                // Same parental filtering as case 0, applied before the staleness check.
                final ArrayList filtered = ParentalFilter.create(database, installId, activity.clock, false, false).filterAllowed(items);
                final HashMap timesCopy = new HashMap<>(favTimeMap);
                // This check happens here too, even though postOnUiThread also receives the
                // request keys.
                if (!activity.isCurrentRequest(scrollPosition, scrollOffset, searchQuery)) {
                    return;
                }
                activity.postOnUiThread(scrollPosition, scrollOffset, searchQuery, new FilmListApplyRunnable(activity, forceReload, scrollPosition, scrollOffset, searchQuery, skipCache, refresh, filtered, timesCopy,
                                                               fromCatalog, expectedCount, appendMode, this.sourceTag, 1));
                return;
            }
            catch (Exception dbError) {
                // Error runnable with code 3. No Monitor marker is recorded on this path.
                activity.postOnUiThread(scrollPosition, scrollOffset, searchQuery, new FilmsLoadRunnable(activity, forceReload, scrollPosition, scrollOffset, searchQuery, 3));
                return;
            }
        }
    }
