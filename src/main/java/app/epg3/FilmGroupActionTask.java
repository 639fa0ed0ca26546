/*
 * Runnable that carries a FilmsActivity, a group id and a name, and uses kind to pick one group
 * action: loading content, applying an empty or failed result while the request is still current,
 * opening group management, or renaming a group. Kind 5 does the rename. It writes through the
 * group DAO, passes the stored row to GroupSyncCoordinator, updates matching pageCache entries and
 * then posts a BackgroundTask2 result to the UI thread. Kinds 5, 6 and 7 form a chain: when the
 * user is not logged in, kind 5 posts kind 6, and kind 6 hands kind 7 to runWithPermission, which
 * then calls manageGroup.
 */
package app.epg3;

import android.view.View;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.core.AppUtils;
import app.sync3.GroupSyncCoordinator;

public final class FilmGroupActionTask implements Runnable {
    /**
     * Selects the branch in run. Values 0 to 7 have their own cases, and any other value takes the
     * default branch.
     */
    public final int kind;

    public final FilmsActivity activity;
    public final long groupId;
    public final String name;

    /**
     * This constructor takes the group id before the name. The one at the end takes the name
     * first, and both fill the same fields.
     */
    public FilmGroupActionTask(FilmsActivity activity, long groupId, String name, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.groupId = groupId;
        this.name = name;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                FilmsActivity currentActivity = this.activity;
                String currentName = this.name;
                long currentGroupId = this.groupId;

                // Passes the fixed value -1000 unchanged as the first argument, followed by this
                // group id, the all-groups label string and this task's name.
                currentActivity.loadContent(
                        (long) -1000,
                        currentGroupId,
                        currentActivity.getString(R.string.vod_group_all),
                        currentName
                );

                break;
            }
            case 1: {
                FilmsActivity activity = this.activity;
                long groupId = this.groupId;
                String groupName = this.name;

                // Loads nothing when isCurrentRequest rejects this id and name pair, so a
                // superseded request does not replace newer content.
                if (activity.isCurrentRequest(groupId, groupName)) {
                    activity.loadGroupByName(groupName);
                }

                break;
            }
            case 2: {
                FilmsActivity activity = this.activity;
                long groupId = this.groupId;
                String groupName = this.name;

                // Empty result: the comparator finishes for this group with false, the no-group
                // message is shown, and the loading indicator and the list are hidden.
                if (activity.isCurrentRequest(groupId, groupName)) {
                    activity.contentComparator.finish(groupId, false);
                    activity.emptyMessageView.setText(activity.getString(R.string.btn_aucun_groupe_dans_cette_playlist));
                    activity.setLoadingVisibility(0, false);
                    activity.contentRecycler.setVisibility(View.GONE);
                }

                break;
            }
            case 3: {
                FilmsActivity activity = this.activity;
                long requestId = this.groupId;
                String groupName = this.name;

                // Failure path: marks the request failed and clears contentPending, lastFetchId
                // and the backdrop before it touches the views. The views are null-checked here,
                // unlike in kind 2.
                if (activity.isCurrentRequest(requestId, groupName)) {
                    activity.contentComparator.markFailed(requestId);
                    activity.contentPending = false;
                    activity.lastFetchId = 0;
                    activity.resetBackdrop();

                    if (activity.emptyMessageView != null) {
                        activity.emptyMessageView.setText(R.string.error_loading_results);
                        activity.setLoadingVisibility(0, false);
                    }

                    if (activity.contentRecycler != null) {
                        activity.contentRecycler.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case 4: {
                // Makes the same call as kind 7, but without the runWithPermission step that kind
                // 6 puts in front of kind 7.
                this.activity.manageGroup(this.groupId, this.name);

                break;
            }
            case 5: {
                FilmsActivity activity = this.activity;
                long groupId = this.groupId;
                String requestedName = this.name;

                // When not logged in, the task hands off to kind 6 on the UI thread, and no rename
                // is attempted.
                if (!activity.isLoggedIn()) {
                    activity.runOnUiThread(new FilmGroupActionTask(
                            activity,
                            groupId,
                            requestedName,
                            6
                    ));

                    break;
                }

                // Stays false when any step below throws, so BackgroundTask2 reports failure. The
                // exception itself is discarded.
                boolean updated = false;

                try {
                    // Login is checked again. This path reports through FilmsIdActionTask kind 22
                    // and skips the BackgroundTask2 report.
                    if (!activity.isLoggedIn()) {
                        activity.runOnUiThread(
                                new FilmsIdActionTask(
                                        activity,
                                        groupId,
                                        22
                                )
                        );
                        break;
                    }

                    // Stores the new name with the current wall-clock time, then reads the row
                    // back so the coordinator receives the stored entity.
                    activity.groupDao.updateGroupName(
                            groupId,
                            System.currentTimeMillis(),
                            requestedName
                    );

                    GroupEntity updatedGroup = activity.groupDao.getGroupById(groupId);

                    // A missing row skips the sync, but the cache pass below still runs.
                    if (updatedGroup != null) {
                        new GroupSyncCoordinator(activity.database).onGroupUpdated(
                                updatedGroup.playlistId,
                                updatedGroup
                        );
                    }

                    // Keep the cached pages in step with the renamed group
                    Iterator cacheIterator = activity.pageCache.entrySet().iterator();

                    // Each cache value is cast to a list of GroupEntity, and null lists are
                    // skipped. Every entry with a matching id gets the new custom name, so copies
                    // of the group on several pages all change.
                    while (cacheIterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) cacheIterator.next();
                        List groups = (List) entry.getValue();

                        if (groups == null) {
                            continue;
                        }

                        Iterator groupIterator = groups.iterator();

                        while (groupIterator.hasNext()) {
                            GroupEntity group = (GroupEntity) groupIterator.next();

                            if (group != null && group.getId() == groupId) {
                                group.setCustomName(requestedName);
                            }
                        }
                    }

                    updated = true;
                } catch (Exception e) {
                }

                // Runs whether the try finished or threw. It is skipped only when the inner login
                // check has already left the switch through its break.
                activity.runOnUiThread(
                        new BackgroundTask2(
                                activity,
                                updated,
                                groupId,
                                requestedName,
                                4
                        )
                );
                break;
            }
            case 6: {
                FilmsActivity activity = this.activity;
                long groupId = this.groupId;
                String groupName = this.name;

                // The pending group is recorded before the permission step. runWithPermission
                // receives kind 7 as the task and null as its third argument.
                activity.setPendingGroup(groupId);
                activity.runWithPermission(
                        activity.getString(R.string.menu_gestion_des_groupes),
                        new FilmGroupActionTask(
                                activity,
                                groupId,
                                groupName,
                                7
                        ),
                        null
                );

                break;
            }
            case 7: {
                FilmsActivity activity = this.activity;
                long groupId = this.groupId;
                String groupName = this.name;

                activity.manageGroup(
                        groupId,
                        groupName
                );

                break;
            }
            default: {
                FilmsActivity activity = this.activity;
                String groupName = this.name;
                long groupId = this.groupId;

                // The selection is updated first. If the data comes from the database, the drawer
                // opens only once, because isActive is cleared, and only for the active request.
                // Otherwise the section loads asynchronously with FilmsIdActionTask kind 4.
                activity.updateGroupedSelection(groupName);

                if (activity.loadFromDatabase(groupName)) {
                    // Example: with isActive true and activeRequestId holding this id, the drawer
                    // opens and isActive turns false, so a second task for the same id skips this
                    // block.
                    if (activity.isActive && activity.activeRequestId.get() == groupId) {
                        activity.openDrawer();
                        activity.isActive = false;

                        // With the grouped_by_playlist layout and a live executor, the parent
                        // section from toParentGroupName is also loaded, with no completion task.
                        if ("grouped_by_playlist".equals(AppUtils.getGroupMenuLayout(activity))
                                && activity.isExecutorAlive()) {
                            String parentGroupName = FilmsActivity.toParentGroupName(groupName);
                            activity.loadSectionAsync(parentGroupName, groupId, true, null);
                        }
                    }
                } else {
                    activity.loadSectionAsync(groupName, groupId, true, new FilmsIdActionTask(activity, groupId, 4));
                }
                break;
            }
        }
    }

    /**
     * Overload that takes the name before the group id and fills the same fields.
     */
    public FilmGroupActionTask(FilmsActivity activity, String name, long groupId, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.name = name;
        this.groupId = groupId;
    }
}
