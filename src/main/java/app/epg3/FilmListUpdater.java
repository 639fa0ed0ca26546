/*
 * Applies a loaded film list to FilmsActivity, but only when every value captured with the request
 * still matches the activity's state. When they match, it stores the full list, keeps a first
 * page, and diffs that page into the adapter currently attached to contentRecycler: the grid
 * adapter for series or filtered loads, or the group adapter in group mode. It then refocuses the
 * focused row, or else the first visible one. When any check fails, the result is discarded and
 * nothing changes.
 */
package app.epg3;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DiffUtil;

import app.dispatch.MultiTypeDiffAdapter;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.ArrayList;
import java.util.HashMap;

public final class FilmListUpdater implements Runnable {
    public final FilmsActivity activity;
    public final long firstId;
    public final long secondId;
    public final String query;
    public final long loadVersion;
    public final long requestVersion;
    public final boolean seriesMode;
    public final boolean groupMode;
    public final boolean filtered;
    public final long filterId;
    public final String sortOrder;
    public final ArrayList items;
    public final HashMap extras;

    public FilmListUpdater(
            FilmsActivity ownerActivity,
            long Id1, long Id2,
            String filterString,

            long reqCode1, long reqCode2,

            boolean seriesAdapterMode,
            boolean isToday,
            boolean hasData,

            long elvisId,
            String sourceTag,
            ArrayList listItems,
            HashMap userCollections) {

        this.activity = ownerActivity;
        this.firstId = Id1;
        this.secondId = Id2;
        this.query = filterString;
        this.loadVersion = reqCode1;
        this.requestVersion = reqCode2;
        this.seriesMode = seriesAdapterMode;
        this.groupMode = isToday;
        this.filtered = hasData;
        this.filterId = elvisId;
        this.sortOrder = sourceTag;
        this.items = listItems;
        this.extras = userCollections;
    }

    @Override
    public final void run() {
        FilmsActivity activity = this.activity;
        long Id1 = this.firstId;
        long Id2 = this.secondId;
        String query = this.query;
        long reqCode1 = this.loadVersion;
        long reqCode2 = this.requestVersion;
        boolean seriesAdapterMode = this.seriesMode;
        boolean isAdultFilm = this.groupMode;
        boolean hasData = this.filtered;
        long elvisId = this.filterId;
        String sourceTag = this.sortOrder;
        ArrayList listItems = this.items;
        HashMap userCollections = this.extras;
        DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
        // Stale results are dropped. User, playlist, filter text, both request counters, the mode
        // flags and the source tag must all still be current. A filtered load also needs loading
        // to be true and filterId to equal currentPlaylistId. sourceTag is compared with
        // contentType when filtered, otherwise with activeFilter in series mode or defaultFilter.
        // Series and group modes also require a logged-in user.
        if (activity.isActive()
                && !activity.myWaveMode
                && Id1 == activity.playlistSession.getActiveUserId()
                && Id2 == activity.playlistSession.getActivePlaylistId()
                && TextUtils.equals(query, activity.categoryFilter)
                && reqCode1 == activity.requestCounter2.get()
                && reqCode2 == activity.requestCounter3.get()
                && seriesAdapterMode == activity.favoritesMode
                && isAdultFilm == activity.historyMode
                && (!hasData || activity.loading && elvisId == activity.currentPlaylistId)
                && TextUtils.equals(sourceTag, hasData ? activity.contentType : (seriesAdapterMode ? activity.activeFilter : activity.defaultFilter))
                && (!seriesAdapterMode || activity.isLoggedIn())
                && (!isAdultFilm || activity.isLoggedIn())
        ) {
            // The first page has at least 50 rows and never fewer than were already shown. For 120
            // items, loadedCount 30 gives 50 with hasMore true, and loadedCount 80 gives 80; 20
            // items give 20 with hasMore false; an empty list gives 0.
            int pageSize = Math.min(listItems.size(), Math.max(activity.loadedCount, 50));
            // allItems is final in the activity: its content is replaced (copied first, since
            // listItems may be that same list).
            ArrayList newItems = new ArrayList(listItems);
            activity.allItems.clear();
            activity.allItems.addAll(newItems);
            activity.totalCount = listItems.size();
            activity.loadedCount = pageSize;
            activity.hasMore = pageSize < activity.totalCount;
            activity.replaceActiveFilters(userCollections);
            // Copied out of the subList view so that the page does not follow later changes to
            // listItems.
            ArrayList pageSlice = new ArrayList(listItems.subList(0, pageSize));
            // Diff the new page into whichever adapter is currently attached.
            update: {
                // The grid path is tried first. When it applies, break update skips the group
                // path; when its adapter is not attached, control falls through to the group
                // check.
                if (seriesAdapterMode || hasData) {
                    FilmAdapter filmAdapter = activity.gridAdapter2;
                    if (activity.contentRecycler.getAdapter() == filmAdapter) {
                        ArrayList currentItems;
                        // The snapshot is taken under listLock while the diff is computed outside
                        // it, so the lock is held only for the copy and for the swap.
                        synchronized (filmAdapter.listLock) {
                            currentItems = new ArrayList(filmAdapter.items);
                        }
                        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                                new MultiTypeDiffAdapter(
                                        currentItems,
                                        pageSlice, 6
                                ),
                                true
                        );
                        synchronized (filmAdapter.listLock) {
                            filmAdapter.items.clear();
                            filmAdapter.items.addAll(pageSlice);
                            // items and itemsCopy both receive the new page, so the two lists are
                            // equal after the swap.
                            filmAdapter.itemsCopy.clear();
                            filmAdapter.itemsCopy.addAll(pageSlice);
                        }
                        diffResult.dispatchUpdatesTo(filmAdapter);
                        break update;
                    }
                }
                if (isAdultFilm) {
                    films.adapter.FilmAdapter groupAdapter = activity.groupAdapter2;
                    if (activity.contentRecycler.getAdapter() == groupAdapter && groupAdapter != null) {
                        ArrayList currentItems;
                        synchronized (groupAdapter.dataLock) {
                            currentItems = new ArrayList(groupAdapter.items);
                        }
                        ArrayList head = new ArrayList(pageSlice);
                        // With hasHeader set, the adapter object itself is put first in each
                        // non-empty list as a shared header entry, so the diff accounts for the
                        // header row; the stored items leave it out.
                        if (groupAdapter.hasHeader && !currentItems.isEmpty()) {
                            currentItems.add(0, groupAdapter);
                        }
                        if (groupAdapter.hasHeader && !head.isEmpty()) {
                            head.add(0, groupAdapter);
                        }
                        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                                new MultiTypeDiffAdapter(
                                        currentItems,
                                        head, 6
                                ),
                                true
                        );
                        groupAdapter.dataVersion += 1L;
                        synchronized (groupAdapter.dataLock) {
                            groupAdapter.items = new ArrayList(pageSlice);
                        }
                        diffResult.dispatchUpdatesTo(groupAdapter);
                    }
                }
            }
            // Runs even when neither adapter was attached. Without a focused child it uses
            // firstVisible, and Math.max turns RecyclerView's NO_POSITION (-1) into 0.
            View focusedChild = activity.contentRecycler.getFocusedChild();
            int position = focusedChild != null
                    ? ((RecyclerView.LayoutParams) focusedChild.getLayoutParams()).getAbsoluteAdapterPosition()
                    : activity.firstVisible;
            activity.focusPosition(Math.max(0, position));
        }

    }
}
