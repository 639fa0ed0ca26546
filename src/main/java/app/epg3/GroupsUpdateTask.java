/*
 * Runs one of two jobs on FilmsActivity, chosen by which constructor built it. Mode 0 applies a
 * loaded list to contentRecycler. It first drops stale results, then records focus and scroll
 * state and feeds either the history adapter or the grid adapter. It then restores the focused
 * position or posts a default action, and always ends with finishListUpdate. Mode 1 writes each
 * group's list index as its stored order, both on the entity and through groupDao, and stops as
 * soon as the user is no longer logged in.
 */
package app.epg3;

import android.os.Parcelable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;

public final class GroupsUpdateTask implements Runnable {
    /**
     * 0 when built with (activity, groupId, groups) and 1 when built with (activity, groups, j).
     */
    public final int mode;
    public final FilmsActivity activity;
    public final long groupId;
    public final ArrayList groups;

    public GroupsUpdateTask(FilmsActivity activity, long groupId, ArrayList groups) {
        this.mode = 0;
        this.activity = activity;
        this.groupId = groupId;
        this.groups = groups;
    }

    @Override
    public final void run() {
        int modeIndex = mode;
        long groupId = this.groupId;
        ArrayList groups = this.groups;
        FilmsActivity activity = this.activity;

        switch (modeIndex) {
            case 0:
                // Results are dropped when the group is no longer the active one, when a load is
                // still running or when the activity is destroyed.
                if (!activity.clock.isActiveGroup(groupId) || activity.dataLoading || activity.destroyed)
                    return;

                // Focus and layout state are captured before the adapter items change, so they can
                // be restored afterwards.
                View focusedView = activity.contentRecycler.findFocus();
                Parcelable layoutState2 = null;
                if (activity.contentRecycler.getLayoutManager() != null) {
                    Parcelable layoutState = activity.contentRecycler.getLayoutManager().onSaveInstanceState();
                    layoutState2 = layoutState;
                }

                int focusedPosition = -1;
                if (focusedView != null) {
                    RecyclerView rv2 = activity.contentRecycler;
                    View v3 = rv2.findContainingItemView(focusedView);
                    // A focused view that is not inside an item row leaves the position at -1.
                    androidx.recyclerview.widget.RecyclerView.ViewHolder vh = v3 != null ? rv2.getChildViewHolder(v3) : null;
                    if (vh != null) {
                        focusedPosition = vh.getAdapterPosition();
                    } else {
                        focusedPosition = -1;
                    }
                }

                if (activity.historyMode && activity.groupAdapter2 != null) {
                    // The adapter is swapped only when a different one is attached.
                    if (activity.contentRecycler.getAdapter() != activity.groupAdapter2) activity.contentRecycler.setAdapter(activity.groupAdapter2);
                    ArrayList items = activity.replaceItems(groups);
                    activity.groupAdapter2.setItems(items);
                    if (!groups.isEmpty()) {
                        activity.setLoadingVisibility(8, false);
                        // 0 and 8 passed to setVisibility are View.VISIBLE and View.GONE.
                        activity.contentRecycler.setVisibility(0);
                        activity.contentRecycler.post(new FilmsActionRunnable(activity, 26));
                    } else {
                        activity.showEmptyMessage(activity.getString(R.string.text_historique_de_lecture));
                        activity.contentRecycler.setVisibility(8);
                    }
                } else {
                    // allItems always gets the raw groups. The list shown goes through
                    // replaceItems only in favorites mode and is otherwise a plain copy.
                    activity.allItems.clear();
                    activity.allItems.addAll(groups);
                    ArrayList targetList = activity.favoritesMode ? activity.replaceItems(groups) : new ArrayList(groups);
                    if (activity.contentRecycler.getAdapter() != activity.gridAdapter2) {
                        // The focus listener and activity references are wired only when the grid
                        // adapter is newly attached.
                        activity.contentRecycler.setAdapter(activity.gridAdapter2);
                        activity.gridAdapter2.setOnFocusChangeListener(activity);
                        activity.gridAdapter2.hostActivity = activity;
                        activity.gridAdapter2.ownerActivity = activity;
                    }

                    activity.updateGroupList(targetList, true);

                    // In favorites mode, if more items exist and the list cannot scroll further
                    // down, FilmsActionRunnable 28 is posted.
                    if (activity.favoritesMode && activity.hasMore && activity.contentRecycler != null && !activity.contentRecycler.canScrollVertically(1)) {
                        activity.contentRecycler.post(new FilmsActionRunnable(activity, 28));
                    }

                    // The old position is restored only if it still exists. For example, focus at
                    // 12 with 10 new items skips the restore, and action 27 is posted instead if
                    // groups is non-empty.
                    if (focusedPosition >= 0 && activity.contentRecycler.getAdapter() != null && focusedPosition < activity.contentRecycler.getAdapter().getItemCount()) {
                        if (activity.contentRecycler.getLayoutManager() != null && layoutState2 != null) {
                            activity.contentRecycler.getLayoutManager().onRestoreInstanceState(layoutState2);
                        }
                        // The scroll to the old position runs 200 ms later, after the layout state
                        // has been restored.
                        activity.mainHandler.postDelayed(new ScrollTask(activity, focusedPosition, 9), 200L);
                    } else if (!groups.isEmpty()) {
                        activity.contentRecycler.post(new FilmsActionRunnable(activity, 27));
                    }
                }

                activity.finishListUpdate();
                groups.size();
                return;

            default:
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                for (int index = 0; index < groups.size(); ++index) {
                    // The check runs before each row. If it fails midway, rows already written
                    // keep their new order.
                    if (!activity.isLoggedIn()) {
                        androidx.core.app.LibraryThrowHelpers.d();
                        return;
                    }

                    GroupEntity group = (GroupEntity) groups.get(index);
                    // Order equals list position, so groups A, B, C get 0, 1, 2, and groupId goes
                    // to the DAO as the third argument.
                    group.setOrder(index);
                    activity.groupDao.updateGroupOrder(index, group.getId(), groupId);
                }
        }
    }

    public GroupsUpdateTask(FilmsActivity activity, ArrayList groups, long j) {
        this.mode = 1;
        this.activity = activity;
        this.groups = groups;
        groupId = j;
    }
}
