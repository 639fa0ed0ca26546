/*
 * Runnable that carries one FilmsActivity and an integer kind, so a single class can be posted for
 * many deferred UI steps; run switches on kind and calls into the activity. Kinds drive loading
 * (4, 13, 28), paging bookkeeping after a page arrives (5), focus requests once rows are laid out
 * (9, 18, 25, 27), toasts for session and delete errors, and cache resets after history or
 * favourites are cleared (16, 24). Kinds 5 and 26 post a new instance with kind 28 back onto a
 * view, which calls loadMore when the list cannot scroll further and more items remain. Any kind
 * without its own case reaches the default, which shows the user session error toast.
 */
package app.epg3;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.core.PlaylistUtils;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wavetvplayer.R;

public final class ActionRunnable implements Runnable {

    /**
     * Selects the branch in run; 0 to 28 have cases, every other value goes to the default.
     */
    public final int kind;
    public final FilmsActivity activity;

    public ActionRunnable(FilmsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                activity.restorePendingAction();
                return;
            case 1:
                // Marking a TextView selected is what starts a marquee on one set up for it;
                // skipped when the title is hidden or has no text.
                if (activity.filmTitleView.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(activity.filmTitleView.getText())) {
                    activity.filmTitleView.setSelected(true);
                }
                return;
            case 2:
                activity.resetContent();
                return;
            case 3:
                activity.showErrorMessage("Erreur de session");
                PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.toast_user_session_error), 0).show();
                return;
            case 4:
                activity.startLoading();
                activity.refreshContent();
                return;
            case 5: {
                // Recomputes the paging counters from what gridAdapter2 holds against the full
                // list. Example: 20 adapter items and 50 in allItems give totalCount 50,
                // loadedCount 20, hasMore true; with allItems null, totalCount equals the adapter
                // size, so hasMore is false.
                int adSlots = activity.gridAdapter2 != null ? activity.gridAdapter2.items.size() : 0;
                activity.totalCount = activity.allItems != null ? activity.allItems.size() : adSlots;
                activity.loadedCount = Math.min(adSlots, activity.totalCount);
                activity.hasMore = activity.loadedCount < activity.totalCount;
                if (adSlots > 0) {
                    // Clamps browsePosition into 0..adSlots-1, so position 30 with 20 items
                    // selects 19.
                    activity.selectPosition(Math.max(0, Math.min(activity.browsePosition, adSlots - 1)));
                    activity.updateHeader();
                    // canScrollVertically(1) false means the list cannot move further down, so no
                    // scroll by the user would reach the next page; kind 28 is posted to call
                    // loadMore directly.
                    if (activity.hasMore && activity.contentRecycler != null && !activity.contentRecycler.canScrollVertically(1)) {
                        activity.contentRecycler.post(new ActionRunnable(activity, 28));
                    }
                } else if (activity.hasMore) {
                    // Nothing is shown yet but more exists, so loading is posted onto the recycler
                    // or, without one, onto the window's decor view.
                    View host = activity.contentRecycler != null ? activity.contentRecycler : activity.getWindow().getDecorView();
                    host.post(new ActionRunnable(activity, 28));
                } else {
                    // No items and nothing more to load: show the empty state and reset selection
                    // to the first position.
                    activity.showEmptyState();
                    activity.selectPosition(0);
                    activity.updateHeader();
                }
                return;
            }
            case 6:
                activity.tryResumeFromSavedState();
                return;
            case 7:
                // Same as kind 6 but skipped once the activity is finishing or destroyed, for
                // posts that may run late.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.tryResumeFromSavedState();
                }
                return;
            case 8:
                if (activity.autoRestore) {
                    activity.resetBrowseState();
                }
                return;
            case 9: {
                View view = activity.findFocusTarget();
                if (view != null) {
                    view.requestFocus();
                }
                return;
            }
            case 10:
                // The saved-position flag and the loadingView reference are set before the
                // playlist management screen is started.
                activity.hasSavedPosition = true;
                activity.loadingView = activity.headerView2;
                activity.startActivity(new Intent(activity, PlaylistManagementActivity.class));
                return;
            case 11:
                // Kinds 11 and 12 reset only when a valid playlist id is set or the favourites
                // view is active.
                if (FilmsActivity.isValidId(activity.currentPlaylistId) || activity.favoritesMode) {
                    activity.resetForNewLoad();
                }
                return;
            case 12:
                if (FilmsActivity.isValidId(activity.currentPlaylistId) || activity.favoritesMode) {
                    activity.resetForNewLoad();
                }
                return;
            case 13:
                activity.refreshContent();
                return;
            case 14:
                kotlin.collections.unsigned.CommonHelpers.toastString(activity, R.string.text_erreur_session_utilisateur, activity, 0);
                return;
            case 15:
                kotlin.collections.unsigned.CommonHelpers.toastString(activity, R.string.text_erreur_session_utilisateur, activity, 0);
                return;
            case 16:
                // Counts and caches are invalidated in all three branches; readiness and login
                // decide the rest. Not ready: caches only. Not logged in: clear cancelled2 and
                // reset content. Otherwise: toast that history was deleted, reload only if the
                // current title is the playback history one, then refresh the header.
                if (!activity.isReady()) {
                    VodSerieCountCache.invalidateCounts();
                    FilmsActivity.invalidateCaches();
                } else if (!activity.isLoggedIn()) {
                    VodSerieCountCache.invalidateCounts();
                    FilmsActivity.invalidateCaches();
                    activity.cancelled2 = false;
                    activity.resetContent();
                } else {
                    PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.toast_history_deleted), 0).show();
                    VodSerieCountCache.invalidateCounts();
                    FilmsActivity.invalidateCaches();
                    activity.cancelled2 = false;
                    if (activity.currentTitle != null && activity.currentTitle.equals(activity.getString(R.string.text_historique_de_lecture))) {
                        activity.refreshContent();
                    }
                    activity.updateHeader();
                }
                return;
            case 17:
                kotlin.collections.unsigned.CommonHelpers.toastString(activity, R.string.toast_error_deleting_history, activity, 0);
                return;
            case 18:
                // findViewByPosition returns null when row 0 is not laid out, in which case focus
                // goes to the recycler itself.
                View firstGroupRow = activity.groupRecyclerView.getLayoutManager().findViewByPosition(0);
                if (firstGroupRow != null) {
                    firstGroupRow.requestFocus();
                } else {
                    activity.groupRecyclerView.requestFocus();
                }
                return;
            case 19:
                activity.syncGroupEntities();
                return;
            case 20:
                activity.restoreSelection(true);
                return;
            case 21:
                activity.resetForNewLoad();
                return;
            case 22:
                kotlin.collections.unsigned.CommonHelpers.toastString(activity, R.string.toast_error_deleting_favorites, activity, 0);
                return;
            case 23:
                kotlin.collections.unsigned.CommonHelpers.toastString(activity, R.string.text_erreur_session_utilisateur, activity, 0);
                return;
            case 24:
                // Logged out: clear pending state and start a fresh load; logged in: confirm with
                // a toast and reload content only while playback is active.
                if (!activity.isLoggedIn()) {
                    activity.resetPendingState();
                    activity.resetForNewLoad();
                } else {
                    PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.toast_all_favorites_deleted), 0).show();
                    activity.resetPendingState();
                    if (activity.isPlaybackActive()) {
                        activity.refreshContent();
                    }
                    activity.updateHeader();
                }
                return;
            case 25:
                // Focus moves into the content list only when the content type can show a row, the
                // recycler exists, the activity is resumed and focused, autoRestore is off and no
                // menu item holds focus; otherwise focus stays where it is.
                if (!activity.canShowRow(activity.contentType) || activity.contentRecycler == null || !activity.isResumedAndFocused() || activity.autoRestore || activity.isMenuItemFocused()) {
                    return;
                }
                do {
                    View firstContentRow;
                    RecyclerView.LayoutManager layoutManager = activity.contentRecycler.getLayoutManager();
                    if (layoutManager != null) {
                        firstContentRow = layoutManager.findViewByPosition(0);
                    } else {
                        firstContentRow = null;
                    }
                    if (firstContentRow != null) {
                        firstContentRow.requestFocus();
                    } else {
                        activity.contentRecycler.requestFocus();
                    }
                    return;
                } while(false);
            case 26:
                // An empty list clears the backdrop; otherwise the first item sets the backdrop,
                // is dispatched as a click at index 0 and becomes the selection.
                if (activity.allItems.isEmpty()) {
                    activity.resetBackdrop();
                    return;
                } else {
                    Object first = activity.allItems.get(0);
                    activity.updateBackdrop(first);
                    activity.dispatchEntityClick(0, first);
                    activity.selectPosition(0);
                    // Same paging nudge as kind 5, for when the first page fits without scrolling.
                    if (activity.hasMore && activity.contentRecycler != null && !activity.contentRecycler.canScrollVertically(1)) {
                        activity.contentRecycler.post(new ActionRunnable(activity, 28));
                    }
                    View firstContentRow = activity.contentRecycler != null ? activity.contentRecycler.getLayoutManager().findViewByPosition(0) : null;
                    if (firstContentRow != null) {
                        firstContentRow.requestFocus();
                        return;
                    }
                    return;
                }
            case 27: {
                // Unlike kind 18, nothing gets focus when row 0 is not laid out.
                View view = activity.contentRecycler.getLayoutManager().findViewByPosition(0);
                if (view != null) {
                    view.requestFocus();
                }
                return;
            }
            case 28:
                // Target of the posts from kinds 5 and 26.
                activity.loadMore();
                return;
            default:
                // Kinds 14, 15 and 23 show this same toast.
                kotlin.collections.unsigned.CommonHelpers.toastString(activity, R.string.text_erreur_session_utilisateur, activity, 0);
                return;
        }
    }
}
