package app.epg3;

import android.content.Context;
import android.view.View;

import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;

import app.core.PlaylistUtils;
import account.ParentalLockManager;

/**
 * Mode 0 starts the lock check for the current category (UiTaskRunnable task 6). Any other mode, the
 * show/hide all button, writes one visibility for every group of the list (VisibilityRefreshTask):
 * all shown when one is hidden, else all hidden.
 */
public final class GroupVisibilityClickListener implements View.OnClickListener {
    public final int mode;
    public final GroupVisibilityListFragment fragment;

    public GroupVisibilityClickListener(GroupVisibilityListFragment groupVisibilityListFragment, int mode) {
        this.mode = mode;
        this.fragment = groupVisibilityListFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                GroupVisibilityListFragment fragment = this.fragment;
                // A playlistId or categoryId of -1 means it is not set. Both must be set, or only
                // a toast is shown.
                if (fragment.isAdded() && fragment.ensureAccess()) {
                    if (fragment.playlistId != -1L && fragment.categoryId != -1L) {
                        ParentalLockManager lockManager = ParentalLockManager.getInstance(fragment.requireContext());
                        fragment.getExecutor().execute(new UiTaskRunnable(fragment, lockManager, 6));
                    } else {
                        PlaylistUtils.makeWaveToast(fragment.requireContext(), fragment.getString(R.string.toast_erreur_utilisateur_impossible_de), 0).show();
                    }
                }
                return;
            }
            default: {
                GroupVisibilityListFragment fragment = this.fragment;
                ArrayList groups = fragment.items;
                // loading blocks a second save while one is queued. ensureAccess gates both
                // modes.
                if (!fragment.loading && fragment.ensureAccess()) {
                    // An empty list has nothing to save, so loading is cleared and state 6 (empty
                    // list) is shown instead.
                    if (groups.isEmpty()) {
                        fragment.onAccessChecked(false);
                        fragment.setVisibilityState(6);
                    } else {
                        long playlistId = fragment.playlistId;
                        boolean focused = false;
                        if (playlistId == -1L) {
                            // getContext is null once the fragment is detached. The toast is then
                            // skipped, but loading is still cleared.
                            Context context = fragment.getContext();
                            if (context != null) {
                                PlaylistUtils.makeWaveToast(context,
                                        context.getString(R.string.toast_erreur_utilisateur_impossible_de), 0)
                                        .show();
                            }
                            fragment.onAccessChecked(false);
                        } else {
                            Context context = fragment.getContext();
                            if (context == null) {
                                fragment.onAccessChecked(false);
                            } else {
                                View saveButton = fragment.toggleAllButton;
                                // Focus and the target visibility are read on the click path,
                                // before the task runs, so later UI changes do not alter them.
                                boolean hadFocus = saveButton != null && saveButton.hasFocus() ? true : focused;
                                boolean showAll = fragment.hasHiddenItem();
                                // This is a shallow copy: later adds or removes on groups do not
                                // reach the task, but the element objects are shared.
                                ArrayList list = new ArrayList<>(groups);
                                long currentPlaylistId = fragment.playlistId;
                                long categoryId = fragment.categoryId;
                                // The flag is set before execute, so a second click arriving
                                // before the task starts is rejected.
                                fragment.loading = true;
                                fragment.getExecutor().execute(new VisibilityRefreshTask(fragment, hadFocus, list, currentPlaylistId, showAll, categoryId, context));
                            }
                        }
                    }
                }
                return;
            }
        }
    }
}
