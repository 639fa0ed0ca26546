/*
 * Completion callback for a group-lock request. On failure it re-enables the PIN button and shows
 * a generic PIN error toast, but only while the lifecycle is at least RESUMED. On success it runs
 * afterUnlock and broadcasts ACTION_GROUP_LOCK_CHANGED locally with the user, playlist and group
 * ids and extra_is_locked set to true; while resumed it also runs onUnlocked and shows a toast
 * naming the group. Most fields are typed Object and cast where they are used, so each must hold
 * the type its cast expects.
 */
package app.groups;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import account.CompletionCallback;

import app.callbacks2.DispatchRunnable;
import app.privavia.sync.AuthStore;
import app.privavia.sync.PrivaViaException;
import app.privavia.sync.PrivaViaRepository;
import app.onboarding.callbacks.LatencyCache;


import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wavetvplayer.R;

import integration.IntegrationStore;

import app.core.PlaylistUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Reports the result of locking a group and notifies listeners on success.
 */
public final class GroupLockCallback implements CompletionCallback {
    public String groupName;
    public Object lifecycleOwner;
    public Object onUnlocked;
    public final Object afterUnlock;
    public final long userId;
    public final Object activity;
    public long playlistId;
    public long groupId;
    public Object pinButton;

    public GroupLockCallback(VideoPlayerActivity videoPlayerActivity, long playlistId) {
        this.groupName = "";
        this.lifecycleOwner = "";
        this.onUnlocked = "";
        this.afterUnlock = PrivaViaRepository.getInstance(videoPlayerActivity);

        LatencyCache session = null;
        // The revision read and the session lookup both run under IntegrationStore.LOCK. The
        // lookup is attempted only when isPrivaviaLinked is true and hasTransition is false for
        // the playlist.
        synchronized (IntegrationStore.LOCK) {
            this.userId = IntegrationStore.getRevision(videoPlayerActivity, playlistId);
            if (IntegrationStore.isPrivaviaLinked(videoPlayerActivity, playlistId) && !IntegrationStore.hasTransition(videoPlayerActivity, playlistId)) {
                try {
                    session = ((PrivaViaRepository) this.afterUnlock).session.getSession(playlistId);
                } catch (PrivaViaException e) {
                    // A PrivaViaException is swallowed and leaves activity null, the same as when
                    // no lookup is attempted.
                    session = null;
                }
            }
        }
        this.activity = session;
    }

    @Override
    public void onFailure() {
        ((Button) pinButton).setEnabled(true);
        Lifecycle.State state = ((LifecycleRegistry) ((LifecycleOwner) lifecycleOwner).getLifecycle()).getCurrentState();
        // The toast appears only in RESUMED state or later, so a failure that arrives in the
        // background only re-enables the button.
        if (state.compareTo(Lifecycle.State.RESUMED) >= 0) {
            PlaylistUtils.makeToast((FragmentActivity) activity, R.string.error_pin_generic, 1).show();
        }
    }

    @Override
    public void onSuccess() {
        ((DispatchRunnable) afterUnlock).run();
        // The broadcast is sent whatever the lifecycle state, and LocalBroadcastManager keeps it
        // inside the app's own process.
        Intent intent = new Intent("com.albevo.wave_iptv.ACTION_GROUP_LOCK_CHANGED");
        intent.putExtra("extra_user_id", userId);
        intent.putExtra("extra_playlist_id", playlistId);
        intent.putExtra("extra_group_id", groupId);
        intent.putExtra("extra_is_locked", true);

        Context fragmentActivity = (FragmentActivity) activity;
        LocalBroadcastManager.getInstance(fragmentActivity).sendBroadcast(intent);

        Lifecycle.State state = ((LifecycleRegistry) ((LifecycleOwner) lifecycleOwner).getLifecycle()).getCurrentState();
        if (state.compareTo(Lifecycle.State.RESUMED) >= 0) {
            ((Runnable) onUnlocked).run();
            PlaylistUtils.makeWaveToast(fragmentActivity, fragmentActivity.getString(R.string.toast_group_locked, groupName), 0).show();
        }
    }

    /**
     * Gives every field the type that onSuccess and onFailure cast it to; playlistId, groupId and
     * pinButton are assigned only in this constructor.
     */
    public GroupLockCallback(DispatchRunnable afterUnlock, long userId, long playlistId, long groupId, FragmentActivity activity, LifecycleOwner lifecycleOwner, Runnable onUnlocked, String groupName, Button pinButton) {
        this.afterUnlock = afterUnlock;
        this.userId = userId;
        this.playlistId = playlistId;
        this.groupId = groupId;
        this.activity = activity;
        this.lifecycleOwner = lifecycleOwner;
        this.onUnlocked = onUnlocked;
        this.groupName = groupName;
        this.pinButton = pinButton;
    }
}
