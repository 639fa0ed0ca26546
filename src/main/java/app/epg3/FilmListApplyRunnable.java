/*
 * Applies a loaded film list to FilmsActivity after checking login state and whether the result
 * still belongs to the current request. Both modes share the same logged-out exits and the same
 * empty-list path. Mode 0 computes updateGroupList's second argument and finishes synchronously.
 * Every other mode passes false there and, outside favorites, history and the isLoading case,
 * starts a further background load whose success and error callbacks carry the same request
 * identity. All screen state lives in FilmsActivity fields; this runnable only reads its own final
 * copies.
 */
package app.epg3;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.google.firebase.crashlytics.internal.common.DeferredCall;
import com.albevo.wave_iptv.FilmsActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import kotlin.collections.unsigned.CommonHelpers;
import nortador.Monitor;

import java.util.ArrayList;
import java.util.HashMap;

public final class FilmListApplyRunnable implements Runnable {
    public final int mode;

    public final long endMillis;
    public final long startMillis;
    public final String sectionTitle;
    public final ArrayList items;
    public final boolean refresh;

    public final boolean fromCache;
    public final boolean hasMore;
    public final boolean offlineOnly;
    public final boolean hasError;

    public final FilmsActivity activity;
    public final int page;

    public final HashMap filters;
    public final String query;

    /**
     * Field names do not follow the parameter names. playlistId is kept in startMillis, generation
     * in endMillis, categoryId in query, localSource in offlineOnly, isRefresh in hasError,
     * showGroupEpgButton in filters, isLoading in fromCache, defaultVodSectionStyle in page and
     * scheduleDeferred in hasMore; run reads each back under its parameter name.
     */
    public FilmListApplyRunnable(FilmsActivity activity, boolean refresh, long playlistId, long generation, String categoryId, boolean localSource, boolean isRefresh, ArrayList items, HashMap showGroupEpgButton, boolean isLoading, int defaultVodSectionStyle, boolean scheduleDeferred, String sectionTitle, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.refresh = refresh;
        this.startMillis = playlistId;
        this.endMillis = generation;
        this.query = categoryId;
        this.offlineOnly = localSource;
        this.hasError = isRefresh;
        this.items = items;
        this.filters = showGroupEpgButton;
        this.fromCache = isLoading;
        this.page = defaultVodSectionStyle;
        this.hasMore = scheduleDeferred;
        this.sectionTitle = sectionTitle;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                FilmsActivity activity = this.activity;
                boolean refresh = this.refresh;
                long playlistId = this.startMillis;
                long current = this.endMillis;
                String categoryId = this.query;
                boolean localSource = this.offlineOnly;
                boolean isRefresh = this.hasError;
                ArrayList items = this.items;
                HashMap showGroupEpgButton = this.filters;
                boolean isLoading = this.fromCache;
                int defaultVodSectionStyle = this.page;
                boolean scheduleDeferred = this.hasMore;
                String sectionTitle = this.sectionTitle;
                final DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                // The three logged-out exits are checked in order, so refresh wins over
                // localSource, which wins over isRefresh. Only the refresh exit checks whether the
                // request is still current.
                if (refresh && !activity.isLoggedIn()) {
                    if (activity.isCurrentRequest(playlistId, current, categoryId))
                        activity.resetForNewLoad();
                    break;
                }
                if (localSource && !activity.isLoggedIn()) {
                    activity.resetContent();
                    break;
                }
                if (isRefresh && !activity.isLoggedIn()) {
                    activity.clearForPlaylist(current);
                    break;
                }
                // A result whose playlist id, generation or category no longer matches is dropped
                // without touching the screen.
                if (activity.isCurrentRequest(playlistId, current, categoryId)) {
                    activity.markLoaded(playlistId, !items.isEmpty());
                    activity.contentPending = false;
                    // loading mirrors this result's isRefresh flag.
                    activity.loading = isRefresh;
                    items.size();
                    activity.resetListState();
                    activity.replaceActiveFilters(showGroupEpgButton);
                    if (isLoading) {
                        // With isLoading the total is never below the item count, e.g. 40 items
                        // and 120 give 120, while 40 items and 25 give 40.
                        activity.totalCount = Math.max(items.size(), defaultVodSectionStyle);
                        activity.hasMore = scheduleDeferred;
                    }
                    // For an empty result the total falls back to the given value floored at zero,
                    // e.g. -1 gives 0. The recycler is hidden and given an empty list, so no
                    // earlier rows stay visible.
                    if (items.isEmpty()) {
                        Monitor.markCurrent("films.data.empty");
                        activity.isRefreshing = isLoading;
                        activity.totalCount = Math.max(0, defaultVodSectionStyle);
                        activity.hasMore = scheduleDeferred;
                        activity.applySectionTitle(sectionTitle);
                        activity.contentRecycler.setVisibility(View.GONE);
                        activity.gridAdapter2.setItems(new ArrayList<>());
                        break;
                    }
                    activity.contentPending = false;
                    activity.setLoadingVisibility(View.GONE, false);
                    activity.contentRecycler.setVisibility(View.VISIBLE);
                    // Only a non-isLoading result is sorted here, in place, using the filter map.
                    if (!isLoading) activity.sortItems(items, showGroupEpgButton);
                    ArrayList finalItems = items;
                    // Outside favorites and history the full list replaces allItems and sets
                    // loadedCount; in those modes replaceItems decides which list is shown.
                    if (!(activity.favoritesMode || activity.historyMode)) {
                        activity.allItems.clear();
                        activity.allItems.addAll(items);
                        activity.loadedCount = items.size();
                    } else finalItems = activity.replaceItems(items);
                    activity.isRefreshing = isLoading;
                    activity.resetListState();
                    // The second argument is true only while the activity is resumed and focused
                    // and none of myWaveMode, autoRestore, a focused menu item, grid mode or a
                    // category change applies.
                    activity.updateGroupList(finalItems, activity.isResumedAndFocused() && !activity.myWaveMode
                            && !activity.autoRestore && !activity.isMenuItemFocused()
                            && !activity.isGridMode && !activity.categoryChanged);
                    // Both flags are cleared only after being read for the call above, so they
                    // affect just this one update.
                    activity.isGridMode = false;
                    activity.categoryChanged = false;
                    activity.gridAdapter2.setOnFocusChangeListener(activity);
                    // The first item becomes the selection and receives a click dispatch at
                    // position 0 before the list scrolls to the top.
                    activity.selectItem(items.get(0));
                    activity.dispatchEntityClick(0, items.get(0));
                    activity.setScrollPosition(0);
                    activity.updateEmptyState();
                    // Action 28 is posted to the recycler's message queue only when more items
                    // remain and the recycler cannot scroll further down.
                    if ((activity.favoritesMode || activity.historyMode || isLoading) && activity.hasMore && !activity.contentRecycler.canScrollVertically(1))
                        activity.contentRecycler.post(new FilmsActionRunnable(activity, 28));
                }
                break;
            }
            default: {
                FilmsActivity activity = this.activity;
                boolean refresh = this.refresh;
                long playlistId = this.startMillis;
                long current = this.endMillis;
                String categoryId = this.query;
                boolean localSource = this.offlineOnly;
                boolean isRefresh = this.hasError;
                ArrayList items = this.items;
                HashMap showGroupEpgButton = this.filters;
                boolean isLoading = this.fromCache;
                int defaultVodSectionStyle = this.page;
                boolean scheduleDeferred = this.hasMore;
                String sectionTitle = this.sectionTitle;
                final DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                if (refresh && !activity.isLoggedIn()) {
                    if (activity.isCurrentRequest(playlistId, current, categoryId))
                        activity.resetForNewLoad();
                    break;
                }
                if (localSource && !activity.isLoggedIn()) {
                    activity.resetContent();
                    break;
                }
                if (isRefresh && !activity.isLoggedIn()) {
                    activity.clearForPlaylist(current);
                    break;
                }
                if (activity.isCurrentRequest(playlistId, current, categoryId)) {
                    activity.markLoaded(playlistId, !items.isEmpty());
                    activity.contentPending = false;
                    activity.loading = isRefresh;
                    activity.resetListState();
                    activity.replaceActiveFilters(showGroupEpgButton);
                    if (items.isEmpty()) {
                        Monitor.markCurrent("films.data.empty");
                        activity.isRefreshing = isLoading;
                        activity.totalCount = Math.max(0, defaultVodSectionStyle);
                        activity.hasMore = scheduleDeferred;
                        activity.applySectionTitle(sectionTitle);
                        activity.contentRecycler.setVisibility(View.GONE);
                        activity.gridAdapter2.setItems(new ArrayList<>());
                        break;
                    }
                    activity.setLoadingVisibility(View.GONE, false);
                    activity.contentRecycler.setVisibility(View.VISIBLE);
                    if (!isLoading) activity.sortItems(items, showGroupEpgButton);
                    ArrayList finalItems = items;
                    if (!(activity.favoritesMode || activity.historyMode)) {
                        activity.allItems.clear();
                        activity.allItems.addAll(items);
                        activity.loadedCount = items.size();
                    } else finalItems = activity.replaceItems(items);
                    activity.isRefreshing = isLoading;
                    // Unlike mode 0, the isLoading totals are set after the item lists are
                    // replaced. The isLoading branch below assigns the same values again.
                    if (isLoading) {
                        activity.totalCount = Math.max(items.size(), defaultVodSectionStyle);
                        activity.hasMore = scheduleDeferred;
                    }
                    activity.resetListState();
                    // Always false here, and the grid and category flags are left untouched.
                    activity.updateGroupList(finalItems, false);
                    activity.gridAdapter2.setOnFocusChangeListener(activity);
                    if (items.isEmpty()) activity.resetBackdrop();
                    else {
                        activity.selectItem(items.get(0));
                        activity.dispatchEntityClick(0, items.get(0));
                    }
                    // Favorites and history only scroll to the top and possibly post action 28.
                    // They read whatever hasMore the activity already holds, unless isLoading set
                    // it above.
                    if (activity.favoritesMode || activity.historyMode) {
                        activity.setScrollPosition(0);
                        // contentRecycler is null-checked here, unlike in mode 0.
                        if (activity.hasMore && activity.contentRecycler != null && !activity.contentRecycler.canScrollVertically(1))
                            activity.contentRecycler.post(new FilmsActionRunnable(activity, 28));
                    } else if (isLoading) {
                        activity.totalCount = Math.max(items.size(), defaultVodSectionStyle);
                        activity.hasMore = scheduleDeferred;
                        activity.setScrollPosition(0);
                        if (activity.hasMore && activity.contentRecycler != null && !activity.contentRecycler.canScrollVertically(1))
                            activity.contentRecycler.post(new FilmsActionRunnable(activity, 28));
                    } else {
                        // Load in the background, deliver the result on the main thread
                        CompositeDisposable disposables = activity.compositeDisposable;
                        // The DeferredCall built with 8 is the callable run on the io scheduler.
                        // Its result is delivered on the main thread to FilmsLoadCallback 1 on
                        // success or 2 on error, both given this run's playlist id, generation and
                        // category.
                        DeferredCall loadCall = new DeferredCall(activity, 8);
                        Single source = Single.fromCallable(loadCall).subscribeOn(Schedulers.io());
                        Scheduler mainScheduler = AndroidSchedulers.mainThread();
                        FilmsLoadCallback onSuccess = new FilmsLoadCallback(activity, playlistId, current, categoryId, 1);
                        FilmsLoadCallback onError = new FilmsLoadCallback(activity, playlistId, current, categoryId, 2);
                        ConsumerSingleObserver observer = new ConsumerSingleObserver(onSuccess, onError);
                        // A NullPointerException from subscribing is rethrown unchanged; any other
                        // throwable is wrapped by subscriptionFailure with the message
                        // "subscribeActual failed".
                        try {
                            source.observeOn(mainScheduler).subscribe(observer);
                        } catch (NullPointerException e) {
                            throw e;
                        } catch (Throwable e) {
                            throw CommonHelpers.subscriptionFailure(e, "subscribeActual failed", e);
                        }
                        // Registering the observer with the activity's CompositeDisposable lets it
                        // be disposed together with the activity's other subscriptions.
                        disposables.add(observer);
                    }
                }
            }
        }
    }
}
