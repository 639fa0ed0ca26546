/*
 * Runs one step of the films screen, chosen by an integer action code, against the FilmsActivity
 * it was built with. The steps include paging the grid, restoring the tablet detail panel,
 * reopening a saved or requested section, refreshing or emptying adapters, clearing caches and
 * moving focus. Every branch reads or calls into the activity's own fields and methods, and the
 * task keeps no state beyond the code and the activity. Code 4 can hand a new task with code 10 to
 * runWithPermission. Code 5, and any value with no case, reaches the default branch.
 */
package app.epg3;

import android.os.BaseBundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.TokenStateMachine;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Objects;

public final class FilmsActionTask implements Runnable {

    /**
     * Selects the branch in run(). Codes 0 through 28 each have a case except 5, which falls to
     * the default like any unlisted value.
     */
    public final int action;
    /**
     * The activity that every branch acts on. Each branch works only through it or through static
     * helpers.
     */
    public final FilmsActivity activity;

    public FilmsActionTask(FilmsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                FilmsActivity a0 = activity;
                // Case 0 decides whether to fetch the next page. It goes on only when the list is
                // ready and the layout is a GridLayoutManager, because the position checks below
                // need one.
                if (!a0.isListReady()) {
                    return;
                }
                RecyclerView.LayoutManager lm = a0.contentRecycler.getLayoutManager();
                if (!(lm instanceof GridLayoutManager)) {
                    return;
                }
                GridLayoutManager glm = (GridLayoutManager) lm;
                // A grid that fits on screen loads the next page right away; otherwise only near the end.
                boolean fitsOnScreen =
                        !a0.contentRecycler.canScrollVertically(-1)
                                && !a0.contentRecycler.canScrollVertically(1);
                int lastVisible = glm.findLastVisibleItemPosition();
                // When the grid overflows the screen, the load is stopped by any of these: no
                // visible item (-1), no further pages, a load already running, gridActive, or an
                // empty adapter. All of these checks are skipped when the grid fits on screen.
                if (!fitsOnScreen) {
                    if (lastVisible == -1) {
                        return;
                    }
                    int itemCount = glm.getItemCount();
                    if (!a0.hasMore || a0.loadingMore || a0.gridActive || itemCount == 0) {
                        return;
                    }
                    // The page loads once the last visible position is within 12 of the end. With
                    // 100 items, position 88 passes because 88 is not below 88, while position 87
                    // returns.
                    if (lastVisible < itemCount - 12) {
                        return;
                    }
                }
                a0.loadMore();
                return;
            case 1:
                FilmsActivity a1 = activity;
                // Case 1 acts only on a tablet that is resumed and focused, in plain browse mode
                // (not My Wave, favorites or history), not destroyed, with the recycler built. The
                // comparator must also still match the session's active user and playlist, or the
                // branch leaves the UI untouched.
                if (!a1.isResumedAndFocused() || !a1.isTablet || a1.myWaveMode || a1.favoritesMode
                        || a1.historyMode || a1.destroyed || a1.contentRecycler == null
                        || !a1.contentComparator.matches(a1.playlistSession.getActiveUserId(), a1.playlistSession.getActivePlaylistId())) {
                    return;
                }
                // With content already loaded, both lists are made visible and the details panel
                // is animated before the current item is looked up.
                if (a1.hasLoadedContent()) {
                    a1.contentRecycler.setVisibility(View.VISIBLE);
                    if (a1.contentView2 != null) {
                        a1.contentView2.setVisibility(View.VISIBLE);
                    }
                    a1.animateDetailsPanel();
                    int currentPos = a1.resolveIndex(a1.getDisplayCount());
                    Object item = a1.getItemAt(currentPos);
                    if (item != null) {
                        // When an active tag exists, details are filled in only while the title
                        // view is still empty, so details already shown are kept. Without a tag
                        // they are always shown.
                        if (a1.activeTag != null) {
                            if (a1.filmTitleView != null && TextUtils.isEmpty(a1.filmTitleView.getText())) {
                                a1.showItemDetails(item);
                            }
                        } else {
                            a1.showItemDetails(item);
                        }
                        // The click is replayed only for the item whose entity key equals
                        // activeTag.
                        if (Objects.equals(a1.activeTag, a1.buildEntityKey(item))) {
                            a1.dispatchEntityClick(currentPos, item);
                        }
                    }
                    if (a1.isEmptyPending) {
                        a1.restoreFocusOrReload();
                        return;
                    }
                    return;
                }
                // Without loaded content, reopening a section is considered only when the activity
                // is not dirty, alwaysSort is off, no callback is pending, no fetch id is recorded
                // and the activity is not idle.
                if (!a1.isDirty && !a1.alwaysSort && a1.pendingCallback == null && a1.lastFetchId == 0L && !a1.isIdle()) {
                    boolean listPresent = a1.emptyMessageView != null && a1.emptyMessageView.getVisibility() == 0;
                    boolean processed;
                    TokenStateMachine tsm0 = a1.contentComparator;
                    long jq0 = a1.requestCounter2.get();
                    // Holding the comparator's lock makes the started check, the requestId
                    // comparison and the state read one snapshot. There is no reopen if the
                    // current counter value has already started. A different requestId means
                    // reopen. Otherwise the section reopens for state 1 or 3, or when the
                    // empty-message view is not visible.
                    synchronized (tsm0) {
                        boolean dupCallback = tsm0.isStarted(jq0);
                        if (dupCallback) {
                            processed = false;
                        } else if (tsm0.requestId != jq0) {
                            processed = true;
                        } else {
                            int st0 = tsm0.state;
                            processed = st0 == 1 || st0 == 3 || !listPresent;
                        }
                    }
                    if (processed) {
                        // With autoRestore set, searchQuery rather than contentType names the
                        // section to reopen.
                        a1.openSection(FilmsActivity.normalizeType(a1.autoRestore ? a1.searchQuery : a1.contentType));
                    }
                }
                return;
            case 2:
                FilmsActivity a2 = activity;
                // The refresh runs only while filmsAdapter is the adapter attached to
                // groupRecyclerView, so any other adapter there is left alone.
                if (a2.filmsAdapter != null && a2.groupRecyclerView != null && a2.groupRecyclerView.getAdapter() == a2.filmsAdapter) {
                    a2.filmsAdapter.refreshVisible(a2.groupRecyclerView);
                    return;
                }
                return;
            case 3:
                activity.refreshAdapter2();
                return;
            case 4:
                FilmsActivity a3 = activity;
                // Case 4 consumes savedState: it is cleared before use, so a later run of this
                // case reads the intent instead.
                BaseBundle restore = a3.savedState;
                a3.savedState = null;
                if (restore == null) {
                    // Without saved state, the intent's root-section extra decides. "favorites"
                    // opens favorites only when logged in and otherwise falls through to
                    // openSection(null). Any other non-null value opens watch history, and a
                    // logged-out user first goes through runWithPermission with a code-10 task
                    // that calls openWatchHistory.
                    String secFromIntent = FilmsActivity.getRootSectionExtra(a3.getIntent());
                    if (secFromIntent != null) {
                        if ("favorites".equals(secFromIntent)) {
                            if (a3.isLoggedIn()) {
                                a3.showFavorites();
                                return;
                            }
                        } else if (!a3.isLoggedIn()) {
                            a3.runWithPermission(a3.getString(R.string.text_historique_de_lecture), new FilmsActionTask(a3, 10), null);
                            return;
                        } else {
                            a3.openWatchHistory();
                            return;
                        }
                    }
                    a3.openSection(null);
                    return;
                }
                // The saved section defaults to "browse". Favorites and history are restored only
                // when logged in; every other case reopens the saved type, which defaults to
                // "films".
                String sec = restore.getString("section", "browse");
                if ("favorites".equals(sec) && a3.isLoggedIn()) {
                    a3.showFavorites();
                    return;
                } else if ("history".equals(sec) && a3.isLoggedIn()) {
                    a3.openWatchHistory();
                    return;
                } else {
                    a3.openSection(restore.getString("type", "films"));
                    return;
                }
            case 6:
                FilmsActivity a6 = activity;
                if (a6.isEmptyPending) {
                    a6.restoreFocusOrReload();
                    return;
                }
                return;
            case 7:
                activity.restoreListFocus();
                return;
            case 8:
                activity.refreshContent();
                return;
            case 9:
                activity.showFavorites();
                return;
            case 10:
                activity.openWatchHistory();
                return;
            case 11:
                FilmsActivity a11 = activity;
                a11.resetBackdrop();
                a11.reloadGrid(true);
                return;
            case 12:
                FilmsActivity a12 = activity;
                a12.resetBackdrop();
                a12.setupGridLayout();
                return;
            case 13:
                activity.refreshAdapterView();
                return;
            case 14:
                activity.dismissFocusOverlay();
                return;
            case 15:
                // Cases 15 and 17 clear both caches and reset cancelled2, then post a
                // FilmsActionRunnable with code 4 or 13 through runOnUiThread so the follow-up
                // runs on the UI thread.
                VodSerieCountCache.invalidateCounts();
                FilmsActivity.invalidateCaches();
                activity.cancelled2 = false;
                activity.runOnUiThread(new FilmsActionRunnable(activity, 4));
                return;
            case 16:
                FilmsActivity.startLoading(activity);
                return;
            case 17:
                VodSerieCountCache.invalidateCounts();
                FilmsActivity.invalidateCaches();
                activity.cancelled2 = false;
                activity.runOnUiThread(new FilmsActionRunnable(activity, 13));
                return;
            case 18:
                activity.startGroupLoad("series");
                return;
            case 19:
                activity.startGroupLoad("films");
                return;
            case 20:
                FilmsActivity a20 = activity;
                // Case 20 acts only in My Wave mode while the content container is shown. The
                // fragment's own focus helper gets the first chance, and if it returns false focus
                // falls back to the sections list when that view is focusable.
                if (!a20.myWaveMode || a20.contentContainer == null || !a20.contentContainer.isShown()) {
                    return;
                }
                Fragment fragment = a20.getSupportFragmentManager().findFragmentByTag("MyWaveFragment");
                if (fragment instanceof MyWaveFragment) {
                    MyWaveFragment mwf = (MyWaveFragment) fragment;
                    if (mwf.attachFocusAssist()) {
                        return;
                    }
                }
                View rv = a20.contentContainer.findViewById(R.id.rvMyWaveSections);
                if (rv != null && rv.isFocusable()) {
                    rv.requestFocus();
                    return;
                }
                return;
            case 21:
                // Cases 21 and 22 empty their adapters by passing each one a new empty list.
                activity.gridAdapter2.setItems(new ArrayList<>());
                return;
            case 22:
                activity.groupAdapter2.setItems(new ArrayList<>());
                return;
            case 23:
                FilmsActivity a23 = activity;
                View focused = a23.getCurrentFocus();
                // Focus is restored only when nothing holds focus or the focused view lies outside
                // contentRecycler. Focus already inside the list is left as it is.
                if (focused == null || !FilmsActivity.isDescendantOf(focused, a23.contentRecycler)) {
                    a23.restoreFocusOrReload();
                    return;
                }
                return;
            case 24:
                activity.openSection(null);
                return;
            case 25:
                activity.runAfterDrawerClose();
                return;
            case 26:
                activity.selectSection("films");
                return;
            case 27:
                activity.startContentLoad();
                return;
            case 28:
                activity.updateLayoutState();
                return;
            // Reached by code 5 and by any value not listed above.
            default:
                activity.applyPendingState();
        }
    }
}
