/*
 * Completion callback for a request to lock or unlock one group in the group visibility screen.
 * Both outcomes first check that the fragment is still attached with a view and still shows the
 * categoryId and playlistId captured at construction; a result that no longer matches is dropped
 * silently. On success it updates the row, shows a toast and sends a local broadcast describing
 * the change.
 */
package app.epg3;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import account.CompletionCallback;
import app.core.PlaylistUtils;
import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wavetvplayer.R;

public final class GroupLockResultCallback implements CompletionCallback {

    public final long userId;
    public final long playlistId;
    public final ItemSnapshot group;
    public final boolean locked;
    public final GroupVisibilityListFragment fragment;

    public GroupLockResultCallback(GroupVisibilityListFragment fragment, long userId, long playlistId, ItemSnapshot group, boolean locked) {
        this.fragment = fragment;
        this.userId = userId;
        this.playlistId = playlistId;
        this.group = group;
        this.locked = locked;
    }

    @Override
    public void onSuccess() {
        GroupVisibilityListFragment fragment = this.fragment;
        if (!fragment.isAdded() || fragment.getView() == null || fragment.categoryId != userId || fragment.playlistId != playlistId) {
            return;
        }
        // When the lock cannot be applied locally, the pending flag is cleared and the group list
        // reloaded instead of editing the row.
        if (!fragment.canApplyLock()) {
            fragment.lockPending = false;
            fragment.reloadGroups();
            return;
        }
        boolean locked = this.locked;
        ItemSnapshot group = this.group;
        // The captured locked value is written into the snapshot's visible field and only that row
        // is rebound; indexOf -1 means the snapshot is no longer in the list, so no rebind
        // happens.
        group.visible = locked;
        int indexOf = fragment.items.indexOf(group);
        RecyclerView.Adapter listAdapter = fragment.adapter;
        if (listAdapter != null && indexOf >= 0) {
            listAdapter.notifyItemChanged(indexOf);
        }
        PlaylistUtils.makeWaveToast(fragment.requireContext(), fragment.getString(locked ? R.string.toast_group_locked : R.string.toast_group_unlocked, new Object[]{group.title}), 0).show();
        // Extras carry playlist id, group id, user id and the new lock state; receivers must read
        // them under these keys.
        Intent intent = new Intent("com.albevo.wave_iptv.ACTION_GROUP_LOCK_CHANGED");
        intent.putExtra("extra_playlist_id", playlistId);
        intent.putExtra("extra_group_id", group.id);
        intent.putExtra("extra_user_id", userId);
        intent.putExtra("extra_is_locked", locked);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(intent);
    }

    @Override
    public void onFailure() {
        GroupVisibilityListFragment fragment = this.fragment;
        if (fragment.isAdded() && fragment.getView() != null && fragment.categoryId == userId && fragment.playlistId == playlistId) {
            // Failure only shows a generic error toast; the row is left unchanged.
            PlaylistUtils.makeWaveToast(fragment.requireContext(), fragment.getString(R.string.error_pin_generic), 1).show();
        }
    }
}
