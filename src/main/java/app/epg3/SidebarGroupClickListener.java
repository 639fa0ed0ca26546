/*
 * Selects a sidebar group when its row is clicked and passes it to the adapter's onGroupClick
 * callback; mode 0 does nothing. Clicks are dropped before adapter.nextHoldUntil and, while
 * showPlaceholder is set, while the fragment reports key 23 (KEYCODE_DPAD_CENTER) held.
 */
package app.epg3;

import android.os.SystemClock;
import android.view.View;

import com.albevo.wave_iptv.entity.GroupEntity;

import kotlin.jvm.functions.Function1;

public final class SidebarGroupClickListener implements View.OnClickListener {
    public final int mode;
    public final SidebarGroupListAdapter adapter;
    public final SidebarItemHolder holder;

    public SidebarGroupClickListener(SidebarGroupListAdapter adapter, SidebarItemHolder sidebarItemHolder, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.holder = sidebarItemHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                // The playlist header row's click hands the row to SidebarGroupListAdapter.onRowClick (in
                // SidebarGroupClickListenerUnbuiltKinds); the adapter builds no header rows (its rows are its groups).
                return;
            }
            default: {
                long jU = SystemClock.uptimeMillis();
                SidebarGroupListAdapter adapter = this.adapter;
                if (jU >= adapter.nextHoldUntil && (!adapter.showPlaceholder || !adapter.fragment.isKeyHeld(23))) {
                    // The position is read at click time, so it reflects moves since binding. If
                    // itemAt returns null for it, or the row has no group, the click is ignored.
                    int iS = this.holder.getBindingAdapterPosition();
                    GroupRow s1 = adapter.itemAt(iS);
                    if (s1 != null) {
                        GroupEntity groupEntity = s1.group;
                        if (groupEntity != null) {
                            // The selection ids are stored before the callback runs, and
                            // notifyItemChanged then rebinds this row with the new selection.
                            adapter.selectedGroupId = groupEntity.id;
                            adapter.selectedPlaylistId = groupEntity.playlistId;
                            adapter.onGroupClick.invoke(groupEntity);
                            adapter.notifyItemChanged(iS);
                        }
                    }
                }
                return;
            }
        }
    }
}
