/*
 * A single Runnable whose type, set by the constructor, selects one of several follow-ups for the
 * film, series, search and Trakt screens. The generic fields context, text, id, flag and payload
 * take a different meaning for each type, and run() casts them back. Types 0, 2 and 3 update
 * FilmsActivity, type 4 applies a page of search results, and type 5 writes a series' watched
 * state and requests a sync. Any other type records a Trakt error and queues a sync again.
 */
package app.epg3;

import android.os.Handler;
import android.os.Parcelable;
import android.view.View;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import search.SearchComparator;
import app.core.AppUtils;
import app.core.PlaylistUtils;
import app.core.SyncDaoImpl;
import app.sync3.SyncManager;
import trakt.sync.TraktActionQueue;
import trakt.sync.TraktSyncManager;

public final class FilmsBackgroundTask implements Runnable {
    public final int type;

    public final Object context;
    public final long id;
    public final Object text;
    public final boolean flag;
    public final Object payload;

    /**
     * Always type 4. A true flag marks a first page that replaces the results; false marks a later
     * page to be merged.
     */
    public FilmsBackgroundTask(GlobalSearchActivity context, long id, boolean flag, List payload, String text) {
        type = 4;
        this.context = context;
        this.id = id;
        this.flag = flag;
        this.payload = payload;
        this.text = text;
    }

    public FilmsBackgroundTask(FilmsActivity context, ArrayList text, long id, boolean flag, Parcelable payload, int action) {
        this.type = action;
        this.context = context;
        this.text = text;
        this.id = id;
        this.flag = flag;
        this.payload = payload;
    }

    public FilmsBackgroundTask(FilmsActivity context, long id, Object text, boolean flag, Object payload, int action) {
        this.type = action;
        this.context = context;
        this.id = id;
        this.text = text;
        this.flag = flag;
        this.payload = payload;
    }

    /**
     * Type 5 keeps the listener in text and the playlist id in id.
     */
    public FilmsBackgroundTask(SerieDetailsActivity context, boolean flag, SyncDaoImpl listener, long playlistId, SerieEntity serie) {
        type = 5;
        this.context = context;
        this.flag = flag;
        text = listener;
        id = playlistId;
        payload = serie;
    }

    /**
     * Type 6 has no case of its own and is handled by the default branch.
     */
    public FilmsBackgroundTask(TraktActionQueue context, TraktSyncManager text, long id, Exception payload, boolean flag) {
        type = 6;
        this.context = context;
        this.text = text;
        this.id = id;
        this.payload = payload;
        this.flag = flag;
    }

    @Override
    public final void run() {
        int i2;
        int i3;
        switch (type) {
            case 0:
                FilmsActivity act = (FilmsActivity) context;
                String actualName = (String) text;
                com.albevo.wave_iptv.entity.GroupEntity remoteGroup = (com.albevo.wave_iptv.entity.GroupEntity) payload;
                // Results are dropped when the activity is finishing or destroyed, or when this
                // request is no longer the current one for that name.
                if (act.isFinishing() || act.isDestroyed() || !act.isCurrentRequest(id, actualName)) {
                    break;
                }
                // A remote group is shown only when flag is set and a group was found; otherwise
                // the group is loaded by name.
                if (flag && remoteGroup != null) {
                    act.showRemoteGroup(id, remoteGroup, actualName);
                    break;
                } else {
                    act.loadGroupByName(actualName);
                    break;
                }

            case 2:
                FilmsActivity act2 = (FilmsActivity) context;
                ArrayList list = (ArrayList) text;
                FilmEntity filter = (FilmEntity) payload;
                int listSize2 = list.size();
                for (i2 = 0; i2 < listSize2; i2++) {
                    FilmEntity item2 = (FilmEntity) list.get(i2);
                    // Each film's endTime is passed to setFavoriteState as the item id, with the
                    // same id and flag for every item.
                    long itemId = item2.endTime;
                    act2.setFavoriteState(item2.type, id, itemId, flag, true);
                }
                // One toast covers the whole batch and names the film held in payload.
                PlaylistUtils.makeWaveToast(act2, flag ? act2.getString(R.string.toast_item_marked_as_watched, new Object[]{filter.title}) : act2.getString(R.string.toast_item_unmarked_as_watched, new Object[]{filter.title}), 0).show();
                break;

            case 3:
                FilmsActivity act3 = (FilmsActivity) context;
                ArrayList list2 = (ArrayList) text;
                SerieEntity serieFilter = (SerieEntity) payload;
                int listSize3 = list2.size();
                for (i3 = 0; i3 < listSize3; i3++) {
                    SerieEntity item3 = (SerieEntity) list2.get(i3);
                    long remoteSeason = item3.episodeNumber;
                    int providerId = item3.providerId;
                    act3.setSeriesWatched(id, providerId, remoteSeason, flag);
                }
                // This toast names the series by its backdropUrl field.
                PlaylistUtils.makeWaveToast(act3, flag ? act3.getString(R.string.toast_item_marked_as_watched, new Object[]{serieFilter.backdropUrl}) : act3.getString(R.string.toast_item_unmarked_as_watched, new Object[]{serieFilter.backdropUrl}), 0).show();
                break;

            case 4:
                GlobalSearchActivity searchActivity = (GlobalSearchActivity) context;
                List results = (List) payload;
                String query = (String) text;
                androidx.lifecycle.MutableLiveData resultsData = searchActivity.playlistsLiveData;
                // Only the search whose id is still active applies its results.
                if (searchActivity.isActiveSearch(id)) {
                    boolean hasMore = true;
                    int totalPages = searchActivity.loadedCount;
                    // With a loadedCount of 3, currentPage 2 leaves hasMore true, while
                    // currentPage 4 sets it false. A loadedCount of 0 or less always means there
                    // are no more pages.
                    if (totalPages <= 0 || searchActivity.currentPage > totalPages) {
                        hasMore = false;
                    }
                    searchActivity.reachedEnd = !hasMore;
                    searchActivity.loadingMore = false;
                    searchActivity.resultsAdapter.setLoading(false);
                    searchActivity.resultsAdapter.hasMore = hasMore;
                    if (results != null) {
                        results.size();
                    }
                    if (flag) {
                        // İlk sayfa: mevcut sonuçların yerine geçer
                        searchActivity.setLoadingVisible(false);
                        if (results == null || results.isEmpty()) {
                            searchActivity.showEmptyState(searchActivity.emptyMessageFor());
                        } else {
                            // Sorting a copy leaves the incoming list in its original order.
                            ArrayList sorted = new ArrayList<>(results);
                            sorted.sort(new SearchComparator(searchActivity, query));
                            resultsData.setValue(sorted);
                            searchActivity.resultsRecycler.setVisibility(View.VISIBLE);
                            searchActivity.emptyStateContainer.setVisibility(View.GONE);
                        }
                    } else if (results != null && !results.isEmpty()) {
                        // Sonraki sayfa: mevcut sonuçlara eklenir
                        ArrayList merged = new ArrayList<>();
                        // Existing values come first, then the new page, and the merged list is
                        // re-sorted as a whole, so new items can land between old ones.
                        List current = (List) resultsData.getValue();
                        if (current != null && !current.isEmpty()) {
                            merged.addAll(current);
                        }
                        merged.addAll(results);
                        merged.sort(new SearchComparator(searchActivity, query));
                        resultsData.setValue(merged);
                    } else if (!hasMore) {
                        // An empty later page only clears hasMore, and only when no pages remain.
                        searchActivity.resultsAdapter.hasMore = false;
                    }
                }
                break;

            case 5:
                SerieDetailsActivity act7 = (SerieDetailsActivity) context;
                SyncDaoImpl listener = (SyncDaoImpl) text;
                SerieEntity serie = (SerieEntity) payload;
                AppDatabase afterDbs2 = act7.database;
                long afterUid = act7.userId;
                long afterPid = act7.playlistId;
                SerieEntity currentSerie = act7.serie;
                long now = System.currentTimeMillis();
                // The activity's current serie, user and playlist are written, not the serie
                // passed in; that serie goes only to the listener.
                AppUtils.setSeriesWatched(afterDbs2, afterUid, afterPid, currentSerie, flag, now);
                SyncManager.getInstance(act7.getApplicationContext()).requestSync(act7.userId, act7.playlistId);
                listener.dispatchWithFlag(serie, id, flag);
                // Episodes are refreshed after the sync request, with a null argument.
                act7.refreshEpisodesAsync(null);
                break;

            default:
                Exception e = (Exception) payload;
                TraktSyncManager syncManager = (TraktSyncManager) text;
                // The exception message is stored as the sync status for this id before the sync
                // is requested again with force set to true.
                syncManager.setSyncStatus(id, e.getMessage());
                ((TraktActionQueue) context).queueWorker.requestSync(id, true, flag);
                break;
        }
    }
}
