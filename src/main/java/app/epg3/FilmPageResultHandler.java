/*
 * Applies one page of film results to FilmsActivity for the request described by groupId,
 * playlistId and sectionKey. Pages for a request that is no longer current, or for a content type
 * whose row can't be shown, are dropped before any state changes. A reset page replaces allItems
 * and the grid adapter's items, and other pages append to them. It then recomputes hasMore and
 * shows either the empty message or the grid. Finally it selects the last loaded item and may post
 * FilmsActionRunnable steps 25 and 28.
 */
package app.epg3;

import android.view.View;

import io.reactivex.functions.Consumer;

import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.List;

/** Result consumer for a film page load — populates grid adapter and manages pagination state. */
public final class FilmPageResultHandler implements Consumer {

    public final com.albevo.wave_iptv.FilmsActivity activity;
    public final long   groupId;
    public final long   playlistId;
    public final String  sectionKey;
    public final boolean reset;
    public final boolean hasMore;

    public FilmPageResultHandler(com.albevo.wave_iptv.FilmsActivity activity,
                           long groupId, long playlistId, String sectionKey,
                           boolean reset, boolean hasMore) {
        this.activity = activity; this.groupId = groupId; this.playlistId = playlistId;
        this.sectionKey = sectionKey; this.reset = reset; this.hasMore = hasMore;
    }

    @Override
    public void accept(Object rawValue) {
        ItemBatch batch = (ItemBatch) rawValue;
        // isCurrentRequest compares the captured ids, so a page that arrives after another request
        // began is discarded here.
        if (!activity.isCurrentRequest(groupId, playlistId, sectionKey)) return;
        if (!activity.canShowRow(activity.contentType)) return;

        activity.loadingMore    = false;
        activity.contentPending = false;
        activity.updatePageState(this.groupId, !batch.items.isEmpty());
        // A negative total from the batch is clamped to 0.
        activity.totalCount = Math.max(0, batch.total);

        List incoming = batch.items;

        if (reset) {
            activity.allItems.clear();
            activity.allItems.addAll(incoming);
            activity.loadedCount = activity.allItems.size();
            // The adapter gets a new ArrayList copy, not the allItems list itself.
            activity.gridAdapter2.replaceItems(new ArrayList<>(activity.allItems));
        } else if (!incoming.isEmpty()) {
            activity.allItems.addAll(incoming);
            activity.loadedCount += incoming.size();
            activity.gridAdapter2.appendItems(incoming);
        }

        // True while fewer items are loaded than the total, e.g. loadedCount 40 with total 100; an
        // empty page forces it false even if the total says more exist.
        activity.hasMore = activity.loadedCount < activity.totalCount;
        if (incoming.isEmpty()) activity.hasMore = false;

        if (activity.allItems.isEmpty()) {
            if (activity.emptyMessageView != null) {
                activity.setLoadingVisibility(View.VISIBLE, false);
                activity.emptyMessageView.setText(activity.getString(R.string.vod_all_grid_empty));
            }
            activity.contentRecycler.setVisibility(View.GONE);
            activity.resetBackdrop();
            activity.selectPosition(0);
            return;
        }

        if (activity.emptyMessageView != null) activity.setLoadingVisibility(View.GONE, false);
        activity.contentRecycler.setVisibility(View.VISIBLE);
        activity.resetBackdrop();
        activity.animateDetailsPanel();

        // Selects the last loaded item, never below 0: with 40 items loaded, index is 39.
        int index = Math.max(0, Math.min(activity.loadedCount - 1, activity.allItems.size() - 1));
        activity.selectPosition(index);

        // The first check uses the hasMore passed in by the caller and delays step 25 by 120 ms;
        // the second uses the recomputed activity.hasMore and posts step 28 at once when the list
        // can't scroll further down.
        if (reset && hasMore && activity.contentRecycler != null) {
            activity.contentRecycler.postDelayed(
                    new FilmsActionRunnable(activity, 25), 120);
        }
        if (activity.hasMore &&
                activity.contentRecycler != null &&
                !activity.contentRecycler.canScrollVertically(1)) {
            activity.contentRecycler.post(
                    new FilmsActionRunnable(activity, 28));
        }
    }
}
