/*
 * Runs on the main looper after a multi-choice toggle finishes, and completes the UI side. When
 * the fragment is still attached and the account check passes, it re-enables the list that
 * MultiChoiceToggleListener disabled. On failure it also puts the row back to its state before the
 * click and shows the error's message as a toast. On success the row keeps the state the dialog
 * gave it.
 */
package actions;

import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.GeneralHelpers;

import app.core.PlaylistUtils;
import app.dao.SyncApiException;
import app.dao.SyncManager;
import app.ui.StreamKey;

import com.bumptech.glide.d_2;

/**
 * Task posted from ToggleCompletionConsumer — re-enables the list and reverts the item check on error.
 */
public final class ToggleRevertTask implements Runnable {
    public final Fragment fragment;
    public final SyncManager model;
    public final StreamKey target;
    public final ListView list;
    public final Throwable error;
    /**
     * Index of the toggled row in the list.
     */
    public final int checked;
    /**
     * The checked state the click asked for.
     */
    public final boolean position;

    public ToggleRevertTask(Fragment fragment, SyncManager model, StreamKey target, ListView listView, Throwable throwable, int position, boolean newState) {
        this.fragment = fragment;
        this.model = model;
        this.target = target;
        this.list = listView;
        this.error = throwable;
        this.checked = position;
        this.position = newState;
    }

    @Override
        public final void run() {
            Fragment fragment = this.fragment;
            // If the fragment is gone, has no view, or GeneralHelpers.isActiveAccount fails, nothing runs and the list
            // stays disabled.
            if (fragment.isAdded() && fragment.getView() != null && GeneralHelpers.Companion.isActiveAccount(fragment.requireContext(), fragment.getViewLifecycleOwner(), model, target)) {
                ListView listView = list;
                // Re-enabled before the error check, so both success and failure free the list.
                listView.setEnabled(true);
                Throwable error = this.error;

                if (error != null) {
                    boolean boolValue = !position;
                    // Undoes the click: a row the user ticked (true) is unticked, and an unticked
                    // row is ticked again.
                    listView.setItemChecked(checked, boolValue);
                    PlaylistUtils.makeWaveToast(fragment.requireContext(), fragment.getString(d_2.getErrorMessageRes(SyncApiException.errorCodeOf(error))), 0).show();
                }
            }
        }
}
