/*
 * Long-press handler for sidebar group rows, with the owner's nextHoldUntil as a shared throttle.
 * Kind 0 handles item rows and refuses presses before nextHoldUntil; any other kind handles group
 * rows, is not throttled and passes the group to onSelectionChanged. Both require showPlaceholder
 * to be true.
 */
package app.epg3;

import android.os.SystemClock;
import android.view.View;

import com.albevo.wave_iptv.entity.GroupEntity;

import kotlin.jvm.functions.Function1;

public final class GroupLongPressListener implements View.OnLongClickListener {

    public final SidebarGroupListAdapter owner;
    public final SidebarItemHolder holder;
    public final int kind;

    public GroupLongPressListener(SidebarGroupListAdapter owner, SidebarItemHolder holder, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.holder = holder;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View v) {
        switch (kind) {
            case 0:
                if (!owner.showPlaceholder || SystemClock.uptimeMillis() < owner.nextHoldUntil) {
                    return false;
                }
                GroupRow row = owner.itemAt(holder.getBindingAdapterPosition());
                EpgEventHandler listener = owner.listener;
                // Returning false leaves the press unconsumed when the row is missing, is not an
                // item, or no listener is set.
                if (row == null || !row.isItem() || listener == null) {
                    return false;
                }
                // An item press holds off the next item press for 250 ms; a group press below
                // holds it off for 450 ms.
                owner.nextHoldUntil = SystemClock.uptimeMillis() + 250L;
                listener.invoke(row);
                return true;
            default:
                boolean enabled = owner.showPlaceholder;
                Function1 function1 = owner.onSelectionChanged;
                if (!enabled || function1 == null) {
                    return false;
                }
                GroupRow row2 = owner.itemAt(holder.getBindingAdapterPosition());
                GroupEntity g = row2 != null ? row2.group : null;
                if (g == null) {
                    return false;
                }
                owner.nextHoldUntil = SystemClock.uptimeMillis() + 450L;
                function1.invoke(g);
                return true;
        }
    }
}
