package app.epg3;

import android.content.Context;
import android.view.View;

import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;

import app.core.PlaylistUtils;
import account.ParentalLockManager;

/**
 * Mode 0 starts the lock check for the current category. Any other mode saves the group visibility
 * list.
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
                        fragment.getExecutor().execute(new LockCheckTask(fragment, lockManager, 6));
                    } else {
                        PlaylistUtils.makeWaveToast(fragment.requireContext(), fragment.getString(R.string.toast_erreur_utilisateur_impossible_de), 0).show();
                    }
                }
                return;
            }
            default: {
                GroupVisibilityListFragment fragment = this.fragment;
                ArrayList groups = fragment.groups;
                // isSaving blocks a second save while one is queued. ensureAccess gates both
                // modes.
                if (!fragment.isSaving && fragment.ensureAccess()) {
                    // An empty list has nothing to save, so the edit state is reset and status 6
                    // is shown instead.
                    if (groups.isEmpty()) {
                        fragment.resetEditState();
                        fragment.showStatus(6);
                    } else {
                        long playlistId = fragment.playlistId;
                        boolean focused = false;
                        if (playlistId == -1L) {
                            // getContext is null once the fragment is detached. The toast is then
                            // skipped, but the edit state is still reset.
                            Context context = fragment.getContext();
                            if (context != null) {
                                PlaylistUtils.makeWaveToast(context,
                                        context.getString(R.string.toast_erreur_utilisateur_impossible_de), 0)
                                        .show();
                            }
                            fragment.resetEditState();
                        } else {
                            Context context = fragment.getContext();
                            if (context == null) {
                                fragment.resetEditState();
                            } else {
                                View saveButton = fragment.saveButton;
                                // Focus and the order flag are read on the click path, before the
                                // task runs, so later UI changes do not alter them.
                                boolean hadFocus = saveButton != null && saveButton.hasFocus() ? true : focused;
                                boolean orderChanged = fragment.isOrderChanged();
                                // This is a shallow copy: later adds or removes on groups do not
                                // reach the task, but the element objects are shared.
                                ArrayList list = new ArrayList<>(groups);
                                long currentPlaylistId = fragment.playlistId;
                                long categoryId = fragment.categoryId;
                                // The flag is set before execute, so a second click arriving
                                // before the task starts is rejected.
                                fragment.isSaving = true;
                                fragment.getExecutor().execute(new SaveGroupVisibilityTask(fragment, hadFocus, list, currentPlaylistId, orderChanged, categoryId, context));
                            }
                        }
                    }
                }
                return;
            }
        }
    }
}
