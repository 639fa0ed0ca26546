// Mode 0 of SidebarGroupClickListener (SidebarGroupListAdapter's playlist header rows) that cannot compile here: it hands the row to
// SidebarGroupListAdapter.onRowClick, a row callback the adapter has under no name (its constructor takes only the group
// click, refresh, long click and selection callbacks, and nothing in the tree expands or collapses a playlist header).
// It stands here as it is, out of the build; the staying mode 0 drops the click. No header row is ever built (the
// adapter's rows are its groups), so this click is reached by nothing.
package app.epg3;

import android.os.SystemClock;

import kotlin.jvm.functions.Function1;

final class SidebarGroupClickListenerUnbuiltKinds {
    // SidebarGroupClickListener's fields, as its constructor sets them.
    public SidebarGroupListAdapter adapter;
    public SidebarItemHolder holder;

    // SidebarGroupClickListener.onClick, case 0, as recovered.
    void mode0() {
                long jU = SystemClock.uptimeMillis();
                SidebarGroupListAdapter adapter = this.adapter;
                // Clicks before nextHoldUntil are dropped. nextHoldUntil must be on the
                // SystemClock.uptimeMillis clock for this comparison to hold.
                if (jU >= adapter.nextHoldUntil) {
                    // The holder's position can be RecyclerView.NO_POSITION while it is being
                    // rebound, so the row is null-checked before use.
                    GroupRow row = adapter.itemAt(this.holder.getBindingAdapterPosition());
                    if (row != null && row.isSelectable()) {
                        Function1 callback = adapter.onRowClick;
                        if (callback != null) {
                            callback.invoke(row);
                        }
                    }
                }
    }

}
