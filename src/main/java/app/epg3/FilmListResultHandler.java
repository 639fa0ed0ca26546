/*
 * Applies a loaded list for one category to FilmsActivity. The category always becomes the current
 * title. When the list is non-empty, it replaces allItems, refreshes the group list, selects
 * position 0 and clears imageCache2. It then starts two PosterTask runs: one on the activity's
 * executor right away, and one posted 300 ms later.
 */
package app.epg3;

import android.os.Handler;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/** Result consumer for a group list load — populates allItems, updates the group list and starts poster loading. */
public final class FilmListResultHandler implements Consumer {

    public final String category;
    public final com.albevo.wave_iptv.FilmsActivity activity;

    public FilmListResultHandler(com.albevo.wave_iptv.FilmsActivity activity, String category) {
        this.activity = activity; this.category = category;
    }

    @Override public void accept(Object rawValue) {
        List list = (List) rawValue;
        activity.currentTitle = category;
        // An empty list changes only currentTitle; the previous items stay as they were.
        if (!list.isEmpty()) {
            activity.loadedCount          = list.size();
            activity.loadingMore          =  false;
            activity.allItems.clear();
            activity.allItems.addAll(list);
            activity.updateGroupList(list, true);
            activity.gridAdapter2.setOnFocusChangeListener(activity);
            activity.selectPosition(0);
            activity.imageCache2.clear();
            CompletableFuture.runAsync(new PosterTask(activity, list, 0), activity.executor);
            // A no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one, such as the main thread.
            new Handler().postDelayed(new PosterTask(activity, list, 1), 300);
            activity.contentRecycler.setNestedScrollingEnabled(true);
            if (activity.gridActive && com.albevo.wave_iptv.FilmsActivity.isSpecialId(activity.currentPlaylistId))
                activity.setupGridLayout();
        }
    }
}
