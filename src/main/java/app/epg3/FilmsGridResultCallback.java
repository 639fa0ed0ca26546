/*
 * Receives load results for FilmsActivity and applies them only while they still belong to the
 * current request. Mode 0 takes a grouped list, stores it in groupResults, pushes it to the filter
 * adapter and picks the item to select. Mode 1 shows the grouped-view error. The paging mode set
 * by the second constructor appends a page to allItems and the grid adapter. Each branch checks
 * refreshVersion or isCurrentRequest first, so a late answer from an older request changes little
 * beyond ending the load.
 */
package app.epg3;

import android.view.View;
import android.widget.TextView;

import io.reactivex.functions.Consumer;
import stalker.PlaylistStore;
import stalker.CatalogRegistry;

import account.SessionManager;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.List;

public final class FilmsGridResultCallback implements Consumer {

    public final int mode;

    public final FilmsActivity activity;

    public final long requestId;

    public final long folderId;

    public final String filter;

    public final long sourceId;
    public FilmsGridResultCallback(FilmsActivity activity, long requestId, long folderId, long sourceId, String filter, int mode) {

        this.mode = mode;
        this.activity = activity;
        this.requestId = requestId;
        this.folderId = folderId;
        this.sourceId = sourceId;
        this.filter = filter;
    }

    /**
     * In the paging-mode constructor, mode is fixed at 2, the source id is kept in requestId and
     * providerId in sourceId. The default branch uses these for its isCurrentRequest check and its
     * CatalogRegistry lookup.
     */
    public FilmsGridResultCallback(FilmsActivity activity, long sourceId, long folderId, String filter, long providerId) {
        this.mode = 2;
        this.activity = activity;
        this.requestId = sourceId;
        this.folderId = folderId;
        this.filter = filter;
        this.sourceId = providerId;
    }

    @Override
    public void accept(Object value) {
        switch (mode) {
            case 0:
                List<DownloadTask> list = (List<DownloadTask>) value;
                ArrayList<DownloadTask> results = activity.groupResults;
                long currentPlaylistId = activity.currentPlaylistId;
                // Results from an older refresh are dropped without touching the activity.
                if (requestId == activity.refreshVersion) {
                    activity.hasAdapterData = false;
                    // If the grid is off, the playlist id is not special, or the folder, source
                    // and filter no longer match, loading just ends.
                    if (!activity.gridActive || !FilmsActivity.isSpecialId(currentPlaylistId)
                            || !activity.isCurrentRequest(folderId, sourceId, filter)) {
                        activity.finishLoad();
                    } else {
                        activity.setCurrentPage(folderId, !list.isEmpty());
                        activity.contentPending = false;
                        for (DownloadTask item : list) {
                            if (item == null) {
                                continue;
                            }
                            long itemProfileId = activity.getCurrentProfileId();
                            long itemId = item.id;
                            // The item whose id is anchorId under the same selection gets the
                            // activity's currentPage as its progress.
                            if (itemId == activity.anchorId && activity.isSameSelection(itemProfileId, item.url)) {
                                item.setProgress(activity.currentPage);
                            }
                        }
                        // groupResults is refilled in place rather than replaced with a new list.
                        results.clear();
                        results.addAll(list);
                        VodGroupAdapter categoryAdapter3 = activity.contentFilter;
                        if (categoryAdapter3 != null) {
                            categoryAdapter3.setItems(results);
                        }
                        // An empty result shows the empty text, empties the group adapter, hides
                        // the position label and resets the backdrop instead of selecting
                        // anything.
                        if (list.isEmpty()) {
                            activity.setLoadingVisibility(View.VISIBLE, false);
                            activity.emptyMessageView.setText(activity.getString(R.string.grouped_view_empty));
                            FilmAdapter adapter = activity.groupAdapter;
                            if (adapter != null) {
                                adapter.replaceItems(new ArrayList<>());
                            }
                            TextView textView = activity.categoryPositionView;
                            if (textView != null) {
                                textView.setText("");
                                activity.categoryPositionView.setVisibility(View.GONE);
                            }
                            activity.resetBackdrop();
                        } else {
                            activity.setLoadingVisibility(View.GONE, false);
                            int selectedIndex = 0;
                            if (!list.isEmpty()) {
                                long profileId = activity.getCurrentProfileId();
                                // The id to reselect is anchorId under the same selection;
                                // otherwise it is the current item's id, or currentItemId when
                                // there is no current item.
                                long providerId = activity.isSameSelection(profileId, activity.contentType)
                                        ? activity.anchorId
                                        : (activity.currentItem != null ? activity.currentItem.id : activity.currentItemId);
                                boolean found = false;
                                for (int index = 0; index < list.size(); index++) {
                                    DownloadTask item = list.get(index);
                                    if (item != null && item.id == providerId) {
                                        selectedIndex = index;
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    // Fall back to the remembered position, clamped to the list
                                    selectedIndex = Math.max(0, Math.min(
                                            activity.isSameSelection(profileId, activity.contentType)
                                                    ? activity.committedPosition
                                                    : activity.currentIndex,
                                            list.size() - 1));
                                }
                            }
                            // Example: with 5 items and no id match, a remembered position of 9
                            // clamps to 4 and one of -1 clamps to 0, so this get stays in range.
                            DownloadTask selectedItem = list.get(selectedIndex);
                            activity.applyContent(selectedItem, selectedIndex, false, true, false);
                        }
                        activity.updateViewToggles();
                        activity.finishLoad();
                    }
                }
                break;

            case 1:
                Throwable ex1 = (Throwable) value;
                long requestId1 = requestId;
                // This is the same stale-request check as mode 0, so a failure from an older
                // refresh is ignored.
                if (requestId1 == activity.refreshVersion) {
                    activity.hasAdapterData = false;
                    if (activity.gridActive && activity.isCurrentRequest(folderId, sourceId, filter)) {
                        activity.setLoadingVisibility(View.VISIBLE, false);
                        activity.emptyMessageView.setText(activity.getString(R.string.grouped_view_error));
                        // On failure contentComparator marks the folder's request failed before
                        // loading ends.
                        activity.contentComparator.markFailed(folderId);
                        activity.contentPending = false;
                        activity.updateViewToggles();
                        activity.finishLoad();
                    } else {
                        // When the grid is off or the request changed, loading ends without
                        // showing the error text.
                        activity.finishLoad();
                    }
                }
                break;

            default:
                LoadResult result = (LoadResult) value;
                // The paging check passes requestId, folderId and filter and also needs
                // isRefreshing; otherwise only loadingMore is cleared.
                if (activity.isCurrentRequest(requestId, folderId, filter) && activity.isRefreshing) {
                    ArrayList<DownloadTask> incoming = result.items;
                    if (!incoming.isEmpty()) {
                        activity.allItems.addAll(incoming);
                        activity.loadedCount = activity.allItems.size();
                        activity.gridAdapter2.appendItems(incoming);
                    }
                    // totalCount never drops below what is loaded; for example, loadedCount 60
                    // with result.page 50 gives 60.
                    activity.totalCount = Math.max(activity.loadedCount, result.page);
                    activity.hasMore = result.hasMore;
                    activity.loadingMore = false;
                    // The position moves to the last loaded index, or to 0 when nothing is loaded.
                    activity.refreshPosition(Math.max(0, activity.loadedCount - 1));
                    // When a store is registered for sourceId, the task is dispatched with the
                    // active user id.
                    PlaylistStore playlistStore = CatalogRegistry.find(sourceId);
                    if (playlistStore != null) {
                        activity.dispatchTask(playlistStore, SessionManager.getInstance(activity.getApplicationContext()).getActiveUserId(), sourceId);
                    }
                    if (activity.hasMore) {
                        View contentRecycler = activity.contentRecycler;
                        // A FilmsActionRunnable of kind 28 is posted only when more pages remain
                        // and canScrollVertically(1) is false, meaning the list is already at its
                        // bottom.
                        if (contentRecycler != null && !contentRecycler.canScrollVertically(1)) {
                            activity.contentRecycler.post(new FilmsActionRunnable(activity, 28));
                        }
                    }
                } else {
                    activity.loadingMore = false;
                }
                break;
        }
    }

}
