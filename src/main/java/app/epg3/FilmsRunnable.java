/*
 * Runs one of several deferred actions on a FilmsActivity, chosen by the integer action fixed at
 * construction, so one Runnable type can be posted for many different tasks. Each branch calls
 * straight into the activity's state and methods. The branches refresh filters, pass error string
 * resources to CommonHelpers.toastString, move focus inside contentRecycler, open favorites or
 * watch history, or rebuild the sorted group list in contentRecyclerView. Cases 3 and 15 first
 * return if the activity is finishing or destroyed.
 */
package app.epg3;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.FocusScrollRunnable;
import app.content.IntKeyExtractor;
import app.ui.FocusRunnable;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class FilmsRunnable implements Runnable {

    /**
     * Selects the branch taken in run; any value without its own case, including 8 and anything
     * above 16, falls to the default branch and calls syncSession.
     */
    public final int action;
    public final FilmsActivity activity;

    public FilmsRunnable(FilmsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        FilmsActivity activity = this.activity;
        switch (action) {
            case 0: {
                activity.refreshFilters();
                return;
            }
            case 1: {
                kotlin.collections.unsigned.CommonHelpers.toastString(activity, R.string.toast_erreur_contenu_invalide, activity, 0);
                return;
            }
            case 2: {
                // Focus is moved only when the activity is resumed and focused, is in neither
                // myWaveMode nor autoRestore, has no focused menu item, and the recycler exists
                // without already holding focus, so an existing focus is never taken away.
                if (!activity.isResumedAndFocused() ||
                        activity.myWaveMode || activity.autoRestore || activity.isMenuItemFocused() ||
                        activity.contentRecycler == null ||
                        activity.contentRecycler.hasFocus()) return;

                // The cast assumes the recycler uses a LinearLayoutManager or a subclass of it
                // such as GridLayoutManager.
                LinearLayoutManager lm = (LinearLayoutManager) activity.contentRecycler.getLayoutManager();
                if (lm == null) return;

                int pos = lm.findFirstCompletelyVisibleItemPosition();
                // The result is -1 when no row is fully on screen, for example when only partial
                // rows are showing; nothing is then focused.
                if (pos == -1) return;

                View target = lm.findViewByPosition(pos);
                if (target != null) target.requestFocus();

                return;
            }
            case 3: {
                if (activity.isFinishing() || activity.isDestroyed()) return;

                // Favorites take precedence: watch history opens only when the playlist is not a
                // favorites playlist, favoritesMode is off, and matchesFilter accepts the current
                // playlist id and title.
                if (FilmsActivity.isFavoritesPlaylist(activity.currentPlaylistId) || activity.favoritesMode) {

                    activity.showFavorites();

                } else if (activity.matchesFilter(activity.currentPlaylistId, activity.currentTitle)) {

                    activity.openWatchHistory();
                }
                return;
            }
            case 4: {
                // Cases 4, 5, 9 and 10 pass the same string resource with a last argument of 0;
                // case 6 passes a different resource with 1.
                kotlin.collections.unsigned.CommonHelpers.toastString(activity, R.string.text_erreur_session_utilisateur, activity, 0);
                return;
            }
            case 5: {
                kotlin.collections.unsigned.CommonHelpers.toastString(activity, R.string.text_erreur_session_utilisateur, activity, 0);
                return;
            }
            case 6: {
                kotlin.collections.unsigned.CommonHelpers.toastString(activity, R.string.error_insertion_base_donnees, activity, 1);
                return;
            }
            case 7: {
                activity.runAfterDrawerClose();
                return;
            }
            case 9: {
                kotlin.collections.unsigned.CommonHelpers.toastString(activity, R.string.text_erreur_session_utilisateur, activity, 0);
                return;
            }
            case 10: {
                kotlin.collections.unsigned.CommonHelpers.toastString(activity, R.string.text_erreur_session_utilisateur, activity, 0);
                return;
            }
            case 11: {
                activity.restoreFocus();
                return;
            }
            case 12: {
                activity.releaseContent();
                // releaseContent runs before loadIfPending, so any pending load starts after the
                // current content has been let go.
                activity.loadIfPending();
                return;
            }
            case 13: {
                activity.toggleContentType(activity.contentType);
                return;
            }
            case 14: {
                // The adapter's displayItems are copied, so the sort below reorders only this
                // local list and leaves the adapter's own list untouched.
                final List<GroupEntity> groups = new ArrayList<>(activity.filmsAdapter.displayItems);

                if (activity.contentRecyclerView == null)
                    return; // sécurité anti-crash

                // With no groups, the adapter is removed rather than kept, so the list does not go
                // on showing groups from an earlier load.
                if (groups.isEmpty()) {
                    activity.contentRecyclerView.setAdapter(null);
                    return;
                }

                // Groups are ordered in ascending order of the int key that IntKeyExtractor(20)
                // yields for each group.
                groups.sort(Comparator.comparingInt(new IntKeyExtractor(20)));

                // The comparison ignores case: "Series" or "SERIES" gives "SERIE", while "movies"
                // or a null contentType gives "VOD".
                String mediaType = "series".equalsIgnoreCase(activity.contentType) ? "SERIE" : "VOD";

                FilmsGroupListAdapter groupAdapter = new FilmsGroupListAdapter(activity, groups, new FilmsActivityHandler(activity, 2), mediaType);
                activity.contentRecyclerView.setAdapter(groupAdapter);

                int targetIndex = -1;
                String baseTitle = activity.baseTitle;
                
                // Only the first group whose display name equals baseTitle is picked; a null
                // baseTitle skips the search and leaves the index at -1.
                if (baseTitle != null) {
                    for (int i = 0; i < groups.size(); i++) {
                        GroupEntity group = groups.get(i);
                        if (group != null) {
                            // The display name is the custom name when one is set, otherwise the
                            // original name, so a group renamed from "ACTION FR" to "Action"
                            // matches a baseTitle of "Action" only.
                            String groupName = group.getCustomName() != null ? group.getCustomName() : group.getOriginalName();
                            if (baseTitle.equals(groupName)) {
                                targetIndex = i;
                                break;
                            }
                        }
                    }
                }

                if (targetIndex != -1) {
                    RecyclerView recyclerView = activity.contentRecyclerView;
                    // Both focus tasks are posted to the RecyclerView instead of running at once,
                    // so they start only after this adapter swap has returned.
                    recyclerView.post(new FocusScrollRunnable(recyclerView, targetIndex, 9, (byte) 0));
                } else {
                    RecyclerView recyclerView2 = activity.contentRecyclerView;
                    recyclerView2.post(new FocusRunnable(recyclerView2, 5));
                }
                return;
            }
            case 15: {
                // The guard keeps refreshFilters and scheduleRefresh2 from running on an activity
                // that is closing.
                if (activity.isFinishing() || activity.isDestroyed()) return;

                activity.refreshFilters();
                activity.scheduleRefresh2();
                return;
            }
            case 16: {
                activity.applyPendingFocus();
                return;
            }
            default: {
                activity.syncSession();
                return;
            }
        }
    }
}
