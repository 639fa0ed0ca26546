package sync;

import android.content.Intent;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import app.core.PlaylistUtils;

/**
 * The guide's storage permission step for a recording, as app.recording.PermissionRequestTask and
 * StoragePermissionCallback use it: the guide fragment, the launcher of the all-files access
 * settings screen and the action that waits for the answer. Whoever creates it registers the
 * launcher with a StoragePermissionCallback of mode 1 on this object (before the fragment is
 * created, as registerForActivityResult requires) and sets pendingRequest before asking.
 */
public final class MdbListSyncManager {
    public final Fragment fragment;
    public ActivityResultLauncher<Intent> launcher;
    public Runnable pendingRequest;

    public MdbListSyncManager(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The answer to the request: the pending action is taken first, so a repeated answer cannot
     * run it twice; it runs when access was granted. A refusal drops it and shows the message
     * (none when messageResId is null) while the fragment is attached.
     */
    public void showPermissionResult(boolean granted, Integer messageResId) {
        Runnable pending = this.pendingRequest;
        this.pendingRequest = null;
        if (granted) {
            if (pending != null) {
                pending.run();
            }
            return;
        }
        if (messageResId != null && this.fragment.isAdded()) {
            PlaylistUtils.makeToast(this.fragment.requireContext(), messageResId, Toast.LENGTH_LONG).show();
        }
    }
}
