/*
 * Long-press handler for group list rows: kind 0 handles header rows and edits the group, any
 * other kind handles item rows and opens a premium section gate. Both paths share the adapter's
 * suspendUntil timestamp; a header press blocks item presses for 450 ms and an item press blocks
 * further item presses for 250 ms. Both refuse when headersEnabled is off.
 */
package app.epg3;

import android.os.SystemClock;
import android.view.View;

import app.core.AppUtils;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;

public final class GroupItemLongClickListener implements View.OnLongClickListener {

    public final GroupItemViewHolder holder;
    public final GroupAdapter adapter;
    public final int kind;

    public GroupItemLongClickListener(GroupAdapter adapter, GroupItemViewHolder holder, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View v) {
        GroupEntity group = null;
        switch (kind) {
            case 0:
                if (!adapter.headersEnabled) {
                    return false;
                }
                GroupRow row = adapter.rowAt(holder.getBindingAdapterPosition());
                if (row != null) {
                    group = row.group;
                }
                if (group == null) {
                    return false;
                }
                // Example: a header press at uptime 1000 sets 1450, so an item long press at 1300
                // returns false.
                adapter.suspendUntil = SystemClock.uptimeMillis() + 450L;
                GroupListener listener = adapter.listener;
                if (listener != null) {
                    listener.onGroupEdited(group);
                }
                return true;
            default:
                // Only item presses check suspendUntil; header presses are never held off by it.
                if (!adapter.headersEnabled || SystemClock.uptimeMillis() < adapter.suspendUntil) {
                    return false;
                }
                GroupRow row2 = adapter.rowAt(holder.getBindingAdapterPosition());
                if (row2 == null || !row2.isItem() || adapter.hostActivity == null) {
                    return false;
                }
                adapter.suspendUntil = SystemClock.uptimeMillis() + 250L;
                FilmsActivity activity = adapter.hostActivity;
                if (row2.isItem() && !activity.isFinishing() && !activity.isDestroyed() && activity.autoRestore && !activity.hasDetailsAnimation) {
                    long id = row2.getId();
                    // An id of -1 still consumes the press but does nothing further.
                    if (id == -1) {
                        return true;
                    }
                    activity.selectedEntityId = id;
                    // Input is blocked and the matching header selected before the gate is shown;
                    // an indexOfHeader result below zero means the header is not in the list and
                    // selection is skipped.
                    activity.blockInputFor(350L);
                    GroupAdapter filmsAdapter = activity.filmsAdapter;
                    if (filmsAdapter != null) {
                        int indexOf = filmsAdapter.indexOfHeader(id);
                        if (indexOf >= 0) {
                            activity.selectGroupAt(indexOf);
                        }
                    }
                    String str = activity.getString(R.string.ui_playlists);
                    // The activity and row are handed to a SectionGateCallback with kind 24 for
                    // the gate to call back.
                    AppUtils.showPremiumSectionGate(activity, str, new SectionGateCallback(activity, row2, false, 24));
                }
                // Returning true consumes the long press even when the activity checks above fail.
                return true;
        }
    }
}
