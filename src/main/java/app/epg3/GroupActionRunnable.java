/*
 * Carries the work for three separate actions, chosen by the constructor used and stored in mode,
 * and performs it in run(). Mode 0 applies the outcome of removing an item from a custom group in
 * FilmsActivity: it trims the shown grouped or grid list, reloads the group cache and shows a
 * toast. Mode 1 chooses between the manage-groups dialog, an error toast, refocusing the anchor,
 * and a picker listing the item's groups. Mode 2 builds a settings backup and posts a success or
 * failure task to PreferencesFragment through its main handler. The Object fields hold a different
 * value in each mode and are cast back in run().
 */
package app.epg3;


import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import app.callbacks.ViewActionRunnable;
import app.core.AppUtils;
import app.core.BackupIoException;
import app.core.BackupRefusedException;
import app.core.CancellationToken;
import app.core.InvalidStateException;
import app.core.PlaylistUtils;
import app.core.StringUtils;
import app.core.SyncException;
import app.core.SyncPayload;
import app.ui.FilterPredicate;
import app.ui2.GroupPickerTooltip;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;
import backup.BackupFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class GroupActionRunnable implements Runnable {

    /**
     * mode is 0, 1 or 2, set only by the constructor used; run() switches on it, and 2 is reached
     * through the default branch.
     */
    public final int mode;
    public final Object target;
    public final Object item;
    public final Object extra;
    public final boolean flag;
    public final Object data;
    public final Object type;

    /**
     * Mode 0 slots: flag is whether the removal succeeded, type is compared against "SERIE" and
     * "VOD", data is the group, item is the removed item, and extra is the group name used in
     * toasts.
     */
    public GroupActionRunnable(FilmsActivity filmsActivity, boolean flag, String type, GroupEntity group,
            Object object, String string) {
        this.mode = 0;
        this.target = filmsActivity;
        this.flag = flag;
        this.type = type;
        this.data = group;
        this.item = object;
        this.extra = string;
    }

    /**
     * Mode 1 slots: item is the content item, extra is the anchor view, flag true means show the
     * removal error toast, data is the list of groups, and type is the group type string.
     */
    public GroupActionRunnable(FilmsActivity filmsActivity, Object object, View view, boolean flag,
            List list, String type) {
        this.mode = 1;
        this.target = filmsActivity;
        this.item = object;
        this.extra = view;
        this.flag = flag;
        this.data = list;
        this.type = type;
    }

    /**
     * Mode 2 slots: type holds the selected backup sections or null, extra is the context, data is
     * the cancellation token, flag is copied into the sync payload's hasChanges, and item is the
     * preferences handed back to the fragment.
     */
    public GroupActionRunnable(PreferencesFragment preferencesFragment, Set set,
            Context context, CancellationToken cancellationToken, boolean flag,
            SharedPreferences sharedPreferences) {
        this.mode = 2;
        this.target = preferencesFragment;
        this.type = set;
        this.extra = context;
        this.data = cancellationToken;
        this.flag = flag;
        this.item = sharedPreferences;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // Result of removing an item from a custom group: update the visible lists and report it
                FilmsActivity activity = (FilmsActivity) this.target;
                String type = (String) this.type;
                GroupEntity group = (GroupEntity) this.data;
                String groupName = (String) this.extra;
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                // Every step below touches the activity's views, so nothing runs once it is
                // finishing or destroyed.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    if (this.flag) {
                        activity.reloadFilter(type, true);
                        if (group != null) {
                            // True only when the type matches the activity's contentType, "SERIE"
                            // with series or "VOD" with films; any other combination skips the
                            // list patching.
                            boolean isSeries = "SERIE".equals(type) ? "series".equalsIgnoreCase(activity.contentType) : "VOD".equals(type) ? "films".equalsIgnoreCase(activity.contentType) : false;
                            if (isSeries) {
                                // Two layouts are patched: the grouped view, where groupResults
                                // holds DownloadTask entries shown by groupAdapter, and otherwise
                                // the flat grid in gridAdapter2.
                                if (activity.gridActive && FilmsActivity.isSpecialId(activity.currentPlaylistId)) {
                                    ArrayList groupResults = activity.groupResults;
                                    // Patches only when the recycler currently shows groupAdapter
                                    // and the group's id is found in groupResults.
                                    if (activity.groupAdapter != null && activity.contentRecycler != null && activity.contentRecycler.getAdapter() == activity.groupAdapter) {
                                        int groupIndex = activity.indexOfItemById(group.getId());
                                        if (groupIndex != -1) {
                                            DownloadTask downloadTask = (DownloadTask) groupResults.get(groupIndex);
                                            // The search and removal work on a copy;
                                            // downloadTask.items is only cleared and refilled
                                            // after the entry is gone.
                                            ArrayList itemsCopy = new ArrayList(Collections.unmodifiableList(downloadTask.items));
                                            int index = 0;
                                            // Linear search for the first entry that isInGroup
                                            // matches against the removed item; index ends as -1
                                            // when none matches, and then nothing changes.
                                            while (true) {
                                                if (index >= itemsCopy.size()) {
                                                    index = -1;
                                                    break;
                                                } else if (activity.isInGroup(itemsCopy.get(index), this.item)) {
                                                    break;
                                                } else {
                                                    index++;
                                                }
                                            }
                                            if (index >= 0) {
                                                boolean currentItemRemoved = activity.currentItemId == downloadTask.id;
                                                // The start index moves back by one and is floored
                                                // at 0, so a startIndex of 5 becomes 4 and 0 stays
                                                // 0.
                                                int startIndex = Math.max(0, downloadTask.startIndex - 1);
                                                itemsCopy.remove(index);
                                                ArrayList downloadItems = downloadTask.items;
                                                downloadItems.clear();
                                                downloadItems.addAll(itemsCopy);
                                                // The task is rebuilt from the trimmed copy:
                                                // endIndex is the new size, progress resets to 0,
                                                // and done is set when endIndex falls below
                                                // startIndex. For example, 2 items left with
                                                // startIndex 4 gives done true.
                                                downloadTask.endIndex = downloadItems.size();
                                                downloadTask.progress = 0;
                                                downloadTask.startIndex = Math.max(0, startIndex);
                                                downloadTask.done = downloadTask.endIndex < downloadTask.startIndex;
                                                // A group with no items left and a start index of 0
                                                // is dropped from groupResults entirely.
                                                if (itemsCopy.isEmpty() && startIndex <= 0) {
                                                    groupResults.remove(groupIndex);
                                                    // contentLoader2 is cleared if it still points at
                                                    // the dropped task.
                                                    if (activity.contentLoader2 == downloadTask) {
                                                        activity.contentLoader2 = null;
                                                    }

                                                    if (activity.contentFilter != null) {
                                                        activity.contentFilter.setItems(groupResults);
                                                    }

                                                    // No groups are left, so the adapter is emptied, the
                                                    // empty message and loading state are shown, the
                                                    // position label is hidden, and focus moves to the
                                                    // list.
                                                    if (groupResults.isEmpty()) {
                                                        activity.currentItemId = -1L;
                                                        activity.groupAdapter.replaceItems(new ArrayList());
                                                        if (activity.emptyMessageView != null) {
                                                            activity.emptyMessageView.setText(activity.getString(R.string.grouped_view_empty));
                                                            activity.setLoadingVisibility(View.VISIBLE, false);
                                                        }

                                                        if (activity.categoryPositionView != null) {
                                                            activity.categoryPositionView.setText("");
                                                            activity.categoryPositionView.setVisibility(View.GONE);
                                                        }

                                                        activity.resetBackdrop();
                                                        activity.contentRecycler.requestFocus();
                                                    } else if (currentItemRemoved) {
                                                        // The dropped group was the one shown, so the group
                                                        // now at the same index is shown, or the last one if
                                                        // the dropped group was at the end. Removing index 3
                                                        // of 4 shows index min(3, 2) = 2.
                                                        int nextIndex = Math.min(groupIndex, groupResults.size() - 1);
                                                        activity.applyContent((DownloadTask) groupResults.get(nextIndex), nextIndex, true, true, true);
                                                    }
                                                } else {
                                                    // The selection stays at the removed index, clamped
                                                    // to the new last entry, or 0 when the list is
                                                    // empty. Removing index 5 of 6 selects min(5, 4) =
                                                    // 4.
                                                    int selectedIndex = itemsCopy.isEmpty() ? 0 : Math.min(index, itemsCopy.size() - 1);
                                                    downloadTask.setProgress(selectedIndex);
                                                    // Adapter, focus and page state are replaced only
                                                    // when currentItemId matches this task's id.
                                                    if (currentItemRemoved) {
                                                        activity.contentLoader2 = downloadTask;
                                                        activity.firstVisibleRow = selectedIndex;
                                                        activity.currentPage = selectedIndex;
                                                        activity.groupAdapter.replaceItems(itemsCopy);
                                                        activity.hideCountView();
                                                        if (itemsCopy.isEmpty()) {
                                                            activity.resetBackdrop();
                                                            // An emptied list whose task is marked done calls
                                                            // loadMoreGroupItems before focus returns to the
                                                            // list.
                                                            if (downloadTask.done) {
                                                                activity.loadMoreGroupItems(downloadTask);
                                                            }

                                                            activity.contentRecycler.requestFocus();
                                                        } else {
                                                            Object selectedItem = itemsCopy.get(selectedIndex);
                                                            activity.selectItem(selectedItem);
                                                            activity.showItemDetails(selectedItem);
                                                            // FilmsRunnable of kind 11 is posted on the recycler
                                                            // to run 50 ms later, after the selection and
                                                            // details above are set.
                                                            activity.contentRecycler.postDelayed(new FilmsRunnable(activity, 11), 50L);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // The flat grid is patched when it shows this group's playlist
                                    // id, or when the current id passes isSpecialId, and only
                                    // while gridAdapter2 is the recycler's adapter.
                                    boolean isCurrentPlaylist = activity.currentPlaylistId == group.getId();
                                    boolean showsAllItems = FilmsActivity.isSpecialId(activity.currentPlaylistId);
                                    if ((isCurrentPlaylist || showsAllItems) && activity.gridAdapter2 != null && activity.contentRecycler != null && activity.contentRecycler.getAdapter() == activity.gridAdapter2) {
                                        // A copy, so the adapter receives a new list through
                                        // replaceItems.
                                        ArrayList itemsCopy2 = new ArrayList(activity.gridAdapter2.items);
                                        int index2 = 0;
                                        while (true) {
                                            if (index2 >= itemsCopy2.size()) {
                                                index2 = -1;
                                                break;
                                            } else if (activity.isInGroup(itemsCopy2.get(index2), this.item)) {
                                                break;
                                            } else {
                                                index2++;
                                            }
                                        }
                                        if (index2 >= 0) {
                                            itemsCopy2.remove(index2);
                                            if (activity.allItems != null) {
                                                // removeIf drops every entry of allItems that the
                                                // FilterPredicate of kind 1, built on the removed
                                                // item, matches.
                                                activity.allItems.removeIf(new FilterPredicate(activity, this.item, 1));
                                            }
                                            activity.gridAdapter2.replaceItems(itemsCopy2);
                                            if (isCurrentPlaylist) {
                                                // The counts change only when the grid shows this
                                                // group itself: totalCount drops by one but never
                                                // below 0, and loadedCount is capped by both the new
                                                // list size and totalCount.
                                                activity.totalCount = Math.max(0, activity.totalCount - 1);
                                                activity.loadedCount = Math.min(itemsCopy2.size(), activity.totalCount);
                                            }
                                            // hasMore is recomputed in both cases, so a special-id
                                            // grid keeps its counts but still refreshes this flag.
                                            activity.hasMore = activity.loadedCount < activity.totalCount;
                                            if (activity.emptyMessageView != null) {
                                                if (itemsCopy2.isEmpty()) {
                                                    TextView textView = activity.emptyMessageView;
                                                    if (showsAllItems) {
                                                        textView.setText(activity.getString(R.string.vod_all_grid_empty));
                                                    } else {
                                                        textView.setText(activity.getString(R.string.btn_aucun_contenu_dans_le_groupe_format, activity.getGroupTitle(group)));
                                                    }
                                                    activity.setLoadingVisibility(View.VISIBLE, false);
                                                } else {
                                                    activity.setLoadingVisibility(View.GONE, false);
                                                }
                                            }
                                            if (itemsCopy2.isEmpty()) {
                                                activity.updatePositionLabel(0);
                                                activity.updateCountLabel();
                                                activity.resetBackdrop();
                                                // When the grid emptied but more pages exist,
                                                // FilmsActionRunnable of kind 28 is posted instead
                                                // of focusing the empty list.
                                                if (activity.hasMore) {
                                                    activity.contentRecycler.post(new FilmsActionRunnable(activity, 28));
                                                } else {
                                                    activity.contentRecycler.requestFocus();
                                                }
                                            } else {
                                                // Focus stays at the removed position, clamped to
                                                // the last remaining item. Removing index 9 of 10
                                                // items selects min(9, 8) = 8.
                                                int newIndex = Math.min(index2, itemsCopy2.size() - 1);
                                                activity.browsePosition = newIndex;
                                                activity.focusedPosition = newIndex;
                                                activity.selectItem(itemsCopy2.get(newIndex));
                                                activity.updatePositionLabel(newIndex);
                                                activity.updateCountLabel();

                                                // Load the next page right away when the list can no longer scroll
                                                if (activity.hasMore && activity.contentRecycler != null) {
                                                    if (!activity.contentRecycler.canScrollVertically(1)) {
                                                        activity.contentRecycler.post(new FilmsActionRunnable(activity, 28));
                                                    }
                                                }
                                                // ScrollTask of kind 10 for newIndex is posted on
                                                // the recycler to run 50 ms later.
                                                activity.contentRecycler.postDelayed(new ScrollTask(activity, newIndex, 10), 50L);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The cache reload and success toast run for every successful removal,
                        // whether or not a list was patched.
                        activity.reloadGroupCache();
                        PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.custom_groups_remove_from_group_success, groupName), 0).show();
                    } else {
                        // A failed removal only shows the error toast with the group name and
                        // leaves the lists untouched.
                        PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.custom_groups_remove_from_group_error, groupName), 0).show();
                    }
                    break;
                }
                return;
            }
            case 1: {
                // Offers the groups the item can be removed from
                FilmsActivity activity = (FilmsActivity) this.target;
                View anchorView = (View) this.extra;
                List groups = (List) this.data;
                String groupType = (String) this.type;

                if (!activity.isFinishing()) {
                    if (!activity.isDestroyed()) {
                        // When isLoggedIn is false, the manage-groups dialog opens with a
                        // ViewActionTask of kind 2 and a ViewActionRunnable of kind 12 on the
                        // anchor.
                        if (!activity.isLoggedIn()) {
                            ViewActionTask viewActionTask = new ViewActionTask(activity, this.item, anchorView, 2);
                            activity.showManageGroupsDialog(viewActionTask, new ViewActionRunnable(anchorView, 12));
                        } else if (this.flag) {
                            PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.custom_groups_remove_from_group_error, activity.getString(R.string.custom_groups_header_title)), 0).show();
                        } else if (groups.isEmpty()) {
                            anchorView.requestFocus();
                        } else {
                            // Any open popup is dismissed before the new picker replaces it in
                            // popupWindow.
                            if (activity.popupWindow != null) {
                                activity.popupWindow.dismiss();
                                activity.popupWindow = null;
                            }

                            // The title names series for "SERIE" and movies for any other type.
                            String removeTitle = activity.getString(R.string.custom_groups_select_remove_group_title, groupType.equals("SERIE") ? activity.getString(R.string.custom_groups_type_series) : activity.getString(R.string.custom_groups_type_movies));
                            // The picker gets a GroupEntityCallback of kind 1 for this item and
                            // type, and a FocusRequestAction of kind 1 on the anchor.
                            activity.popupWindow = GroupPickerTooltip.showGroupPicker(activity, anchorView, removeTitle, groups, new GroupEntityCallback(activity, this.item, groupType, 1), new FocusRequestAction(activity, anchorView, 1));
                        }
                    }
                }
                break;
            }
            default: {
                // Builds the settings backup in the background and reports the outcome to the fragment
                PreferencesFragment fragment = (PreferencesFragment) this.target;
                Set selectedSections = (Set) this.type;
                Context context = (Context) this.extra;
                CancellationToken cancellationToken = (CancellationToken) this.data;
                boolean wasEnabled = this.flag;
                SharedPreferences preferences = (SharedPreferences) this.item;
    
                // Each outcome is posted to the main handler: success as DeferredTask kind 25, I/O
                // failure as kind 6, invalid state as 7, refusal as 8, sync failure as
                // PreferencesAction 23, and any other exception as 24.
                try {
                    BackupFile payload;
                    // With sections selected, only those are backed up. With null, the stored sync
                    // payload is loaded, its hasChanges is set from flag, and the backup is built
                    // from it.
                    if (selectedSections != null) {
                        payload = AppUtils.createSettingsBackup(context, selectedSections, cancellationToken);
                    } else {
                        SyncPayload restorePayload = StringUtils.loadSyncPayload(context);
                        restorePayload.hasChanges = wasEnabled;
                        payload = StringUtils.createBackup(context, restorePayload, cancellationToken);
                    }
    
                    // The built backup and the preferences travel to the fragment together in the
                    // success task.
                    fragment.postToMainHandler(new DeferredTask(fragment, preferences, payload, 25));
                } catch (BackupIoException ignored) {
                    fragment.postToMainHandler(new BackupChoiceTask(fragment, preferences, 6));
                } catch (InvalidStateException ignored) {
                    fragment.postToMainHandler(new BackupChoiceTask(fragment, preferences, 7));
                } catch (BackupRefusedException ignored) {
                    fragment.postToMainHandler(new BackupChoiceTask(fragment, preferences, 8));
                } catch (SyncException ignored) {
                    fragment.postToMainHandler(new PreferencesAction(fragment, 23));
                } catch (Exception ignored) {
                    fragment.postToMainHandler(new PreferencesAction(fragment, 24));
                }
                break;
            }
        }
    }
}
