package app.epg3;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import app.sports.IdFilter;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.core.StringUtils;

import java.util.Set;

/** OnClick listeners for GroupItemViewHolder — select a group, or toggle an id in the active set and reload the section. */
public final class ItemClickListener implements View.OnClickListener {

    public final int mode;
    public final GroupAdapter adapter;
    public final GroupItemViewHolder holder;

    public ItemClickListener(GroupAdapter adapter, GroupItemViewHolder holder, int mode) {
        this.mode = mode;
        this.adapter = adapter; this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0 -> {
                // group click: select the group and notify the listener
                if (SystemClock.uptimeMillis() < adapter.suspendUntil) return;
                if (adapter.headersEnabled && adapter.hostActivity.handleKeyCode(KeyEvent.KEYCODE_DPAD_CENTER)) return;
                int pos = holder.getBindingAdapterPosition();
                GroupRow row = adapter.rowAt(pos);
                // A row that is missing or has no group ends the click with no change.
                GroupEntity grp = row != null ? row.group : null;
                if (grp == null) return;
                // The selection is stored before the listener runs, and the row is redrawn after
                // it.
                adapter.selectedGroupId    = grp.getId();
                adapter.selectedPlaylistId = grp.getPlaylistId();
                if (adapter.listener != null) adapter.listener.onGroupDeleted(grp);
                adapter.notifyItemChanged(pos);
            }
            default -> {
                // item click: the toggle of the id in the active set and the section load stand in
                // ItemClickListenerUnbuiltKinds (they read a group filter that nothing builds)
                if (SystemClock.uptimeMillis() < adapter.suspendUntil) return;
                // The position may no longer be bound; then rowAt is expected to give no row and
                // the click is ignored.
                int pos = holder.getBindingAdapterPosition();
                GroupRow row = adapter.rowAt(pos);
                if (row == null || !row.isItem()) return;
            }
        }
    }
}
