/*
 * Bundles a screen with the data for one step and applies it when run; the constructor used fixes
 * the kind and the meaning of the shared fields. Kind 0 hands a search page to a debounced search,
 * and kind 1 refills the EPG assignment editor's candidate list and can pick one automatically.
 * Kind 3 merges a category page into the global search paging state. Kind 4 marks every episode of
 * a season watched or unwatched and passes the change on. Kinds 0, 1 and 3 first check that their
 * request is still current and otherwise do nothing.
 */
package app.epg3;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wavetvplayer.R;

import app.core.AppUtils;
import app.core.PlaylistUtils;
import app.core.StringUtils;
import app.core.SyncDaoImpl;
import app.film.PageResult;
import app.playback.PlayerOverlayViews;
import app.playback.PlaylistPanelController;
import listeners.ChannelListener;
import app.sync3.SyncManager;
import app.ui.ContentType;
import bb.WatchedChangeStore;
import app.ui.widget.RecyclerFocusHelper;
import trakt.sync.MediaIds;
import trakt.sync.TraktSyncUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public final class TaskRunnable implements Runnable {
    /**
     * Set only by the constructors to 0, 1, 3 or 4; the switch sends kind 4 to the default branch.
     */
    public final int kind;
    public final Object target;
    /**
     * Holds the previous count, request id, page or season depending on kind; the other generic
     * fields are reused the same way.
     */
    public final int intValue;
    public final Object payload;
    public final Object extra;
    public final long longValue;
    public final boolean flag;

    /**
     * Kind 1 constructor: requestId is matched against the fragment's requestSequence, and
     * autoSelect asks run to apply the best candidate.
     */
    public TaskRunnable(EpgChannelAssignmentEditorFragment fragment, int requestId, ArrayList results, String query, long durationMs, boolean autoSelect) {
        this.kind = 1;
        this.target = fragment;
        this.intValue = requestId;
        this.payload = results;
        this.extra = query;
        this.longValue = durationMs;
        this.flag = autoSelect;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                DebouncedSearch debouncedSearch = (DebouncedSearch) this.target;
                long requestVersion = this.longValue;
                String requestQuery = (String) this.extra;
                int previousCount = this.intValue;
                boolean replaceResults = this.flag;
                PageResult pageResult = (PageResult) this.payload;
                // Results of an outdated or cancelled search are dropped
                if (!debouncedSearch.cancelled && requestVersion == debouncedSearch.version && requestQuery.equals(debouncedSearch.query)) {
                    // Clearing the future and the searching flag marks the request finished before
                    // the callback runs.
                    debouncedSearch.pendingFuture = null;
                    debouncedSearch.searching = false;
                    // The count only grows. With previousCount 20 and a total of 45, retryCount
                    // becomes 45 and ready is true if hasMore is true. With a total of 10,
                    // retryCount stays 20 and ready is false.
                    debouncedSearch.retryCount = Math.max(previousCount, pageResult.total);
                    debouncedSearch.ready = pageResult.hasMore && debouncedSearch.retryCount > previousCount;
                    debouncedSearch.callback.onGroupsLoaded(pageResult.items, replaceResults);
                    break;
                }
                return;
            }
            case 1: {
                EpgChannelAssignmentEditorFragment fragment = (EpgChannelAssignmentEditorFragment) this.target;
                int requestId = this.intValue;
                ArrayList<EpgAssignmentCandidate> results = (ArrayList) this.payload;
                String query = (String) this.extra;
                long durationMs = this.longValue;
                boolean autoSelect = this.flag;
                ArrayList<EpgAssignmentCandidate> candidates = fragment.candidates;
                // Only the newest request may update the list
                if (requestId != fragment.requestSequence) {
                    return;
                }
                fragment.updateCandidateVisibility(false);
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // The fragment's own list is cleared and refilled in place, so anything holding
                // that list sees the new candidates.
                candidates.clear();
                candidates.addAll(results);
                fragment.updateCandidates(candidates);
                fragment.pendingQuery = query;
                long updateDurationMs = SystemClock.elapsedRealtime() - elapsedRealtime;
                if (durationMs > 300 || updateDurationMs > 120) {
                    candidates.size();
                }
                // Assignments are refreshed for the fragment's user and playlist on every accepted
                // result, whether or not auto-select follows.
                fragment.epgRepository.refreshAssignments(fragment.userId, fragment.playlistId);
                if (autoSelect) {
                    // Pick the candidate with the highest match score, then programme count, that has a non-empty tvgId
                    EpgAssignmentCandidate best = null;
                    if (candidates != null && !candidates.isEmpty()) {
                        // For candidates with (score 5, 10 programmes), (score 5, 12) and (score
                        // 7, empty tvgId), the second one is chosen.
                        for (EpgAssignmentCandidate candidate : candidates) {
                            // A null candidate or one whose normalized tvgId is empty is never
                            // picked. On equal score and programme count the first one found stays.
                            if (!TextUtils.isEmpty(candidate != null ? StringUtils.normalize(candidate.tvgId) : null) && (best == null || candidate.matchScore > best.matchScore || (candidate.matchScore == best.matchScore && candidate.programmeCount > best.programmeCount))) {
                                best = candidate;
                            }
                        }
                    }
                    // When no candidate qualifies, a toast says so and nothing is applied.
                    if (best == null) {
                        PlaylistUtils.makeWaveToast(fragment.requireContext(), fragment.getString(R.string.epg_channel_assignment_dialog_auto_no_candidate), 0).show();
                        return;
                    } else {
                        fragment.applyAutoCandidate(best);
                        return;
                    }
                }
                return;
            }
            // Kind 2 (the guide's playlist panel focus restore) is built nowhere; it is set apart in
            // TaskRunnableUnbuiltKinds with its constructor.
            case 3: {
                GlobalSearchActivity globalSearchActivity = (GlobalSearchActivity) this.target;
                long requestId = this.longValue;
                HomeSection section = (HomeSection) this.extra;
                int page = this.intValue;
                List results = (List) this.payload;
                boolean firstPage = this.flag;
                // Results are dropped once a newer request started or the activity is destroyed.
                if (globalSearchActivity.isActiveSearch(requestId) && !globalSearchActivity.isDestroyed()) {
                    PagingState pagingState = globalSearchActivity.categoryStates.get(section);
                    if (pagingState == null) {
                        return;
                    }
                    // Only the first page of a new search removes the section from the pending
                    // set; later pages leave it alone.
                    if (firstPage && page == 0) {
                        // Other code touching pendingCategories must lock on the same set.
                        synchronized (globalSearchActivity.pendingCategories) {
                            globalSearchActivity.pendingCategories.remove(section);
                        }
                    }
                    // The first page replaces the section's items. Later pages append, and an
                    // empty later page changes nothing.
                    if (firstPage && page == 0) {
                        ArrayList items = pagingState.items;
                        items.clear();
                        items.addAll(results);
                    } else if (!results.isEmpty()) {
                        pagingState.items.addAll(results);
                    }
                    if (!results.isEmpty()) {
                        // offset becomes the next page to request, so page 0 with results sets it
                        // to 1; an empty page keeps the old offset.
                        pagingState.offset = Math.max(0, page + 1);
                    }
                    pagingState.loading = false;
                    int size = pagingState.items.size();
                    // size holds the largest item count known for the section and is raised here
                    // when the list has grown past it.
                    if (size > pagingState.size) {
                        pagingState.size = Math.max(0, size);
                    }
                    // A page of 25 or more results counts as full, and only a non-empty full page
                    // can enable loading more.
                    boolean fullPage = results.size() >= 25;
                    // Example: size 100 with a full first page of 25 leaves enabled true, since 25
                    // < 100. With size 0, that page raises size to 25 and, being full, also
                    // enables more. A later page of 10 then disables it.
                    if (pagingState.size > size) {
                        pagingState.enabled = (results.isEmpty() || !fullPage || size >= pagingState.size) ? false : true;
                    } else {
                        pagingState.enabled = (results.isEmpty() || !fullPage) ? false : true;
                    }
                    // When no more pages will load, a size above the loaded item count is cut down
                    // to that count, so the reported total matches what is held.
                    if (!pagingState.enabled && size < pagingState.size) {
                        Objects.toString(section);
                        pagingState.items.size();
                        pagingState.size = Math.max(0, pagingState.items.size());
                    }
                    // The adapter may not exist yet; the paging state is updated either way.
                    GlobalSearchAdapter globalSearchAdapter = globalSearchActivity.actorsAdapter;
                    if (globalSearchAdapter != null) {
                        globalSearchAdapter.refreshSection(section);
                    }
                    // The rows waiting on this section get the page, the more-pages flag and the total.
                    globalSearchActivity.notifyCategoryCallbacks(section, results, pagingState.enabled, pagingState.size);
                    globalSearchActivity.updateResultsVisibility();
                    return;
                }
                return;
            }
            default: {
                SerieDetailsActivity serieDetailsActivity = (SerieDetailsActivity) this.target;
                int season = this.intValue;
                boolean watched = this.flag;
                SyncDaoImpl syncDao = (SyncDaoImpl) this.extra;
                long itemId = this.longValue;
                SerieEntity serieEntity = (SerieEntity) this.payload;
                AppDatabase appDatabase = serieDetailsActivity.database;
                long userId = serieDetailsActivity.userId;
                long playlistId = serieDetailsActivity.playlistId;
                SerieEntity serie = serieDetailsActivity.serie;
                // One timestamp is taken and used for every episode, the Date and the series state
                // refresh.
                long currentTimeMillis = System.currentTimeMillis();
                // Episodes are looked up by the activity's current serie, not the serieEntity
                // passed in; that one only goes to the watched change listener or store below.
                ArrayList<EpisodeEntity> episodes = appDatabase.episodeDao().getSeasonEpisodes(String.valueOf(serie.providerId), userId, season, playlistId);
                Date date = new Date(currentTimeMillis);
                for (EpisodeEntity episodeEntity : episodes) {
                    // Null rows from the query are skipped.
                    if (episodeEntity != null) {
                        if (watched) {
                            AppUtils.markEpisodeWatched(appDatabase, userId, playlistId, episodeEntity, date, currentTimeMillis);
                        } else {
                            AppUtils.markEpisodeUnwatched(appDatabase, userId, playlistId, episodeEntity, currentTimeMillis);
                        }
                    }
                }
                // The series state is recomputed only after all episodes have changed, and then a
                // sync is requested for the user and playlist.
                AppUtils.refreshSeriesWatchState(appDatabase, userId, playlistId, serie, currentTimeMillis);
                SyncManager.getInstance(serieDetailsActivity.getApplicationContext()).requestSync(serieDetailsActivity.userId, serieDetailsActivity.playlistId);
                MediaIds mediaIds = serieDetailsActivity.getTraktItem();
                // Trakt is updated only when sync is on and ids exist. A watched time is sent only
                // when marking watched. Queued as the screen's whole-series mark does, for this season.
                if (serieDetailsActivity.canSyncWithTrakt() && mediaIds != null) {
                    serieDetailsActivity.traktRepository.localCache.enqueueHistory(serieDetailsActivity.userId, serieDetailsActivity.playlistId, ContentType.TV, mediaIds, watched, watched ? TraktSyncUtils.formatIsoUtc(System.currentTimeMillis()) : null, true, season, null, serieDetailsActivity.serie.providerId);
                }
                Integer seasonNumber = season;
                ChannelListener listener = (ChannelListener) syncDao.sink;
                // The listener in sink takes precedence. Without it, source must be a WatchedChangeStore or the
                // cast fails.
                if (listener != null) {
                    listener.onWatchedChanged(itemId, serieEntity, seasonNumber, null, watched);
                } else {
                    ((WatchedChangeStore) syncDao.source).put(itemId, serieEntity, seasonNumber, null, watched, false);
                }
                // Episodes are reloaded last, after storage, sync, Trakt and the listener have
                // been updated.
                serieDetailsActivity.refreshEpisodesAsync(null);
                return;
            }
        }
    }

    /**
     * Kind 3 constructor: requestId is checked with isActiveSearch, and firstPage with page 0
     * marks a fresh search that replaces the section's items.
     */
    public TaskRunnable(GlobalSearchActivity globalSearchActivity, long requestId, HomeSection section, int page, List results, boolean firstPage) {
        this.kind = 3;
        this.target = globalSearchActivity;
        this.longValue = requestId;
        this.extra = section;
        this.intValue = page;
        this.payload = results;
        this.flag = firstPage;
    }

    /**
     * Kind 4 constructor: watched chooses marking or unmarking, and itemId and serieEntity are
     * handed to the watched change listener or store.
     */
    public TaskRunnable(SerieDetailsActivity serieDetailsActivity, int season, boolean watched, SyncDaoImpl syncDao, long itemId, SerieEntity serieEntity) {
        this.kind = 4;
        this.target = serieDetailsActivity;
        this.intValue = season;
        this.flag = watched;
        this.extra = syncDao;
        this.longValue = itemId;
        this.payload = serieEntity;
    }

    /**
     * Kind 0 constructor: requestVersion and requestQuery must still match the debounced search
     * when run, and previousCount is the count known before this page.
     */
    public TaskRunnable(DebouncedSearch debouncedSearch, long requestVersion, String requestQuery, int previousCount, boolean replaceResults, PageResult pageResult) {
        this.kind = 0;
        this.target = debouncedSearch;
        this.longValue = requestVersion;
        this.extra = requestQuery;
        this.intValue = previousCount;
        this.flag = replaceResults;
        this.payload = pageResult;
    }
}
