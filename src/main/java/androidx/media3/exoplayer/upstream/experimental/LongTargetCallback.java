/*
 * Carries one target object and one long and serves three callbacks. report posts playlist
 * progress to a settings fragment on the main thread, accept appends a loaded page of films to a
 * films screen when its request is still current, and apply marks a record for retry through the
 * DAO. Only accept reads the kind, and handles only kind 3 here.
 */
package androidx.media3.exoplayer.upstream.experimental;

import android.os.Handler;
import android.os.Looper;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.simkl.persistence.SimklDao;

import app.dao.ProgressAction;

import app.epg3.FilmsActionRunnable;
import app.epg3.GroupRefreshRunnable;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stalker.ProgressListener;

import app.ui.StreamKey;


public final class LongTargetCallback implements Consumer, ProgressListener, ProgressAction {
    public final int a;
    /**
     * Passed with the progress in report, compared as a request id in accept, and given to
     * markRetry in apply.
     */
    public final long b;
    public final Object c;

    // The constructor taking the long first, the backdrop view model constructor and the members
    // that only kinds nothing builds reach are in LongTargetCallbackUnbuiltKinds.

    /**
     * Same fields as LongTargetCallbackUnbuiltKinds' long-first constructor, with the arguments in a different order.
     */
    public LongTargetCallback(Object target, long value, int kind) {
        super();
        this.a = kind;
        this.c = target;
        this.b = value;
    }

    @Override  // stalker.ProgressListener
    public final void report(int progress) {
        PlaylistSettingsFragment fragment = (PlaylistSettingsFragment)this.c;
        Handler handler = fragment.mainHandler;
        // Falls back to a new main-looper Handler when the fragment has none, so the refresh still
        // runs on the main thread.
        if(handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        handler.post(new GroupRefreshRunnable(fragment, this.b, progress));
    }

    @Override  // app.dao.ProgressAction
    public final void accept(Object value) {
        switch(this.a) {
            case 3: {
                FilmsActivity activity = (FilmsActivity)this.c;
                long requestId = this.b;
                List items = (List)value;
                HashMap filters = activity.activeFilters;
                // Drops stale pages: if another request was started since this one, its result is
                // ignored.
                if(!activity.clock.isCurrent(requestId)) {
                    return;
                }

                // A full reload in progress or a destroyed screen also discards the page.
                if(activity.dataLoading) {
                    return;
                }

                if(activity.destroyed) {
                    return;
                }

                if(!items.isEmpty()) {
                    activity.allItems.addAll(items);
                    activity.loadedCount = activity.loadedCount + items.size();
                    // Only date_ajout order with no filters lets a page be appended as is; any
                    // other order or filter re-sorts all items and replaces the adapter contents
                    // with a copy.
                    if("date_ajout".equals(activity.resolveSortKey(activity.sortOrder)) && !activity.isFilterActive && filters.isEmpty()) {
                        activity.gridAdapter2.appendItems(items);
                    }
                    else {
                        activity.sortItems(activity.allItems, filters);
                        activity.gridAdapter2.setItems(new ArrayList(activity.allItems));
                    }

                    // For example 40 loaded of 40 total gives false; the check below also covers
                    // loadedCount exceeding totalCount.
                    activity.hasMore = activity.loadedCount < activity.totalCount;
                    if(activity.loadedCount >= activity.totalCount) {
                        activity.hasMore = false;
                    }

                    // Clamped to a valid index: 40 loaded with 30 adapter items gives min(39, 29)
                    // = 29, and an empty adapter gives 0.
                    activity.updateSelectionPosition(Math.max(0, Math.min(activity.loadedCount - 1, Math.max(activity.gridAdapter2.items.size() - 1, 0))));
                    // Keep loading while the list is too short to scroll.
                    if(activity.hasMore && activity.contentRecycler != null && !activity.contentRecycler.canScrollVertically(1)) {
                        activity.contentRecycler.post(new FilmsActionRunnable(activity, 28));
                    }
                }
                else {
                    // An empty page ends paging even if the total count says more exist.
                    activity.hasMore = false;
                }

                // Cleared on both page outcomes, allowing the next page request.
                activity.loadingMore = false;
                return;
            }
            // The other kinds of accept (the backdrop view model) are in LongTargetCallbackUnbuiltKinds.
        }
    }

    @Override  // io.reactivex.functions.Consumer
    public final Object apply(SimklDao dao) {
        StreamKey key = (StreamKey)this.c;
        // Marks the record for retry, using this instance's long as the record value.
        dao.markRetry(key.ownerId, key.position, this.b, key.source);
        return null;
    }

}
