/*
 * Unlocks one group of the group menu once its PIN has been checked. onBackupChoice saves the
 * dialog's close action and PIN button, then queues GroupVisibilityTask2 on the lock manager's
 * executor with this object as its completion callback. The result comes back through onSuccess or
 * onFailure, and both read the saved fields, so onBackupChoice must run first. The broadcast goes
 * out whatever the screen's state, but toasts and the onUnlocked callback run only while the
 * lifecycle owner is resumed.
 */
package app.groups;

import android.content.Intent;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import account.CompletionCallback;
import account.ParentalLockManager;

import app.callbacks2.DispatchRunnable;
import app.core.PlaylistUtils;
import app.epg3.GroupVisibilityTask2;
import app.ui2.BackupChoiceCallback;

import com.albevo.wavetvplayer.R;

/**
 * The unlock of the group menu's lock entry (DialogUtils.onPrepare), the twin of GroupLockCallback's lock: once the
 * PIN is verified the group's lock goes on the lock manager's executor; a success closes the PIN dialog, tells
 * the other screens (extra_is_locked false) and, while the screen is resumed, hands it the group again.
 */
public final class GroupUnlockChoice implements BackupChoiceCallback, CompletionCallback {
    public final FragmentActivity activity;
    public final LifecycleOwner lifecycleOwner;
    public final long userId;
    public final long playlistId;
    public final long groupId;
    public final String groupName;
    public final Runnable onUnlocked;
    public DispatchRunnable closeDialog;
    public Button pinButton;

    public GroupUnlockChoice(FragmentActivity activity, LifecycleOwner lifecycleOwner, long userId, long playlistId, long groupId, String groupName, Runnable onUnlocked) {
        this.activity = activity;
        this.lifecycleOwner = lifecycleOwner;
        this.userId = userId;
        this.playlistId = playlistId;
        this.groupId = groupId;
        this.groupName = groupName;
        this.onUnlocked = onUnlocked;
    }

    @Override
    public void onBackupChoice(DispatchRunnable closeDialog, Button pinButton) {
        // Saved before the task is queued, because the completion callbacks read them.
        this.closeDialog = closeDialog;
        this.pinButton = pinButton;
        ParentalLockManager manager = ParentalLockManager.getInstance(activity);
        // The task is given false and this object as the callback that receives its result.
        manager.executor.execute(new GroupVisibilityTask2(manager, false, userId, playlistId, groupId, this));
    }

    @Override
    public void onSuccess() {
        closeDialog.run();
        Intent intent = new Intent("com.albevo.wave_iptv.ACTION_GROUP_LOCK_CHANGED");
        intent.putExtra("extra_user_id", userId);
        intent.putExtra("extra_playlist_id", playlistId);
        intent.putExtra("extra_group_id", groupId);
        intent.putExtra("extra_is_locked", false);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        // The broadcast above goes out even when the screen is not resumed, so other screens still
        // learn of the unlock; only the hand-back and the toast wait for the resumed state.
        if (isResumed()) {
            onUnlocked.run();
            // The toast text is filled in with the group's name.
            PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.toast_group_unlocked, groupName), 0).show();
        }
    }

    @Override
    public void onFailure() {
        // The button is enabled again so the PIN can be tried once more; this happens even when
        // the screen is not resumed.
        pinButton.setEnabled(true);
        if (isResumed()) {
            PlaylistUtils.makeToast(activity, R.string.error_pin_generic, 1).show();
        }
    }

    private boolean isResumed() {
        // RESUMED is the highest lifecycle state, so this is true only in exactly that state. The
        // cast throws if the owner's lifecycle is not a LifecycleRegistry.
        return ((LifecycleRegistry) lifecycleOwner.getLifecycle()).getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0;
    }
}
