/*
 * Applies a refreshed pair of per-group count maps to the films screen. The constructor captures
 * the request generation, the active user and playlist ids, the previous count maps and six
 * previous totals. accept compares these with the new maps and VodSerieCountCache to collect the
 * changed group ids, then refreshes the group list adapter and the films adapter for those ids. A
 * stale generation, or a different user or playlist, restarts loading instead. When the screen is
 * not resumed and focused, the result is dropped and a reload is marked as due.
 */
package app.epg3;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import account.SessionManager;
import io.reactivex.functions.Consumer;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public final class FilmsRefreshConsumer implements Consumer {
    public final FilmsActivity activity;
    /**
     * Value of requestCounter4 when the refresh started; a different current value means a newer
     * refresh has begun.
     */
    public final long generation;
    public final long profileId;
    public final long providerId;
    /**
     * Counts before the refresh, diffed against pair.first and pair.second to find the group ids
     * whose counts changed.
     */
    public final HashMap previousFirst;
    public final HashMap previousSecond;
    /**
     * The six previous totals pair up with VodSerieCountCache fields: limits with the vod and
     * serie totals, offsets with the favorite counts, and sorts with the count sums.
     */
    public final int previousLimitLow;
    public final int previousLimitHigh;
    public final int previousOffsetLow;
    public final int previousOffsetHigh;
    public final int previousSortLow;
    public final int previousSortHigh;

    public FilmsRefreshConsumer(FilmsActivity activity, long generation, long profileId, long providerId, HashMap previousFirst, HashMap previousSecond, int previousLimitLow, int previousLimitHigh, int previousOffsetLow, int previousOffsetHigh, int previousSortLow, int previousSortHigh) {
        this.activity = activity;
        this.generation = generation;
        this.profileId = profileId;
        this.providerId = providerId;
        this.previousFirst = previousFirst;
        this.previousSecond = previousSecond;
        this.previousLimitLow = previousLimitLow;
        this.previousLimitHigh = previousLimitHigh;
        this.previousOffsetLow = previousOffsetLow;
        this.previousOffsetHigh = previousOffsetHigh;
        this.previousSortLow = previousSortLow;
        this.previousSortHigh = previousSortHigh;
    }

    @Override
    public final void accept(Object obj) {
        FilmsActivity activity = this.activity;
        long generation = this.generation;
        long profileId = this.profileId;
        long providerId = this.providerId;
        HashMap previousFirst = this.previousFirst;
        HashMap previousSecond = this.previousSecond;
        int previousLimitLow = this.previousLimitLow;
        int previousLimitHigh = this.previousLimitHigh;
        int previousOffsetLow = this.previousOffsetLow;
        int previousOffsetHigh = this.previousOffsetHigh;
        int previousSortLow = this.previousSortLow;
        int previousSortHigh = this.previousSortHigh;
        Pair pair = (Pair) obj;
        DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
        // Setting isActive2 to true makes a later refresh that reaches the end of this method call
        // startLoading.
        if (!activity.isResumedAndFocused()) {
            activity.cancelled2 = activity.hasValidPlan();
            activity.hasLoaded = false;
            activity.isActive2 = true;
            return;
        }
        // A generation bump or a switch of user or playlist makes these counts stale, so they are
        // dropped, all three flags are cleared and loading restarts.
        if (generation != activity.requestCounter4.get() || profileId != SessionManager.getInstance(activity.getApplicationContext()).getActiveUserId() || providerId != SessionManager.getInstance(activity.getApplicationContext()).getActivePlaylistId()) {
            activity.hasLoaded = false;
            activity.cancelled2 = false;
            activity.isActive2 = false;
            activity.startLoading();
            return;
        }
        ConcurrentHashMap first = (ConcurrentHashMap) pair.first;
        ConcurrentHashMap second = (ConcurrentHashMap) pair.second;
        HashSet<Long> changed = new HashSet<>();
        changed.addAll(FilmsActivity.diffChangedIds(previousFirst, first));
        changed.addAll(FilmsActivity.diffChangedIds(previousSecond, second));
        // A difference in the cached totals adds a fixed negative id to the change set: -2 for
        // totals, -1 for favorites, -1000 for sums. Math.max makes a negative cache value compare
        // as 0, so a cache of -1 matches a previous 0.
        if (previousLimitLow != Math.max(0, VodSerieCountCache.vodTotalCount) || previousLimitHigh != Math.max(0, VodSerieCountCache.serieTotalCount)) {
            changed.add(-2L);
        }
        if (previousOffsetLow != Math.max(0, VodSerieCountCache.vodFavoriteCount) || previousOffsetHigh != Math.max(0, VodSerieCountCache.serieFavoriteCount)) {
            changed.add(-1L);
        }
        if (previousSortLow != Math.max(0, VodSerieCountCache.vodCountSum) || previousSortHigh != Math.max(0, VodSerieCountCache.serieCountSum)) {
            changed.add(-1000L);
        }
        RecyclerView groupRecycler = activity.groupRecycler;
        if (groupRecycler != null && (groupRecycler.getAdapter() instanceof FilmsGroupListAdapter)) {
            FilmsGroupListAdapter groupAdapter = (FilmsGroupListAdapter) activity.groupRecycler.getAdapter();
            if (groupAdapter != null) {
                // An empty change set clears the group list filter. Otherwise UiTaskRunnable gets
                // the ids and runs on the UI thread when the adapter's context is an Activity, or
                // right here when it is not.
                if (changed.isEmpty()) {
                    groupAdapter.clearFilter();
                } else if (changed.isEmpty()) {
                    groupAdapter.clearFilter();
                } else {
                    UiTaskRunnable uiTask = new UiTaskRunnable(groupAdapter, changed, 5);
                    Context context = groupAdapter.context;
                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(uiTask);
                    } else {
                        uiTask.run();
                    }
                }
            }
        }
        if (activity.filmsAdapter != null) {
            boolean empty = changed.isEmpty();
            GroupAdapter adapter = activity.filmsAdapter;
            // With no changes the maps go through setCounts. Otherwise only rows whose group id is
            // in the change set are redrawn; for example, {-1, 12} redraws the rows whose groups
            // have ids -1 and 12.
            if (empty) {
                adapter.setCounts(first, second);
            } else {
                // The adapter keeps HashMap copies, so later writes to the concurrent maps don't
                // reach its data; null maps become empty maps.
                adapter.vodCounts = first != null ? new HashMap<>(first) : Collections.EMPTY_MAP;
                adapter.serieCounts = second != null ? new HashMap<>(second) : Collections.EMPTY_MAP;
                if (changed.isEmpty()) {
                    adapter.refreshAll();
                } else {
                    for (int i = 0; i < adapter.rows.size(); i++) {
                        GroupEntity group = ((GroupRow) adapter.rows.get(i)).group;
                        if (group != null && changed.contains(group.getId())) {
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
        // After the counts are applied, cancelled2 follows hasValidPlan, and a reload marked while
        // the screen was unfocused runs now.
        activity.cancelled2 = activity.hasValidPlan();
        activity.hasLoaded = false;
        if (activity.isActive2) {
            activity.isActive2 = false;
            activity.startLoading();
        }
    }
}
