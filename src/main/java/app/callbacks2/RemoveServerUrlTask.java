/*
 * Runs posted work for the server URL list, and each instance is tied to one entry id. A removal
 * task (mode 0) deletes the entry from the adapter and moves focus to a neighbouring entry. A
 * refocus task (any other mode) focuses the entry again. The two tasks share removedFlags, a
 * one-element array, so a refocus task that runs after the removal does nothing.
 */
package app.callbacks2;

import app.adapters.ServerUrlAdapter;

import com.albevo.wave_iptv.ui.activities.ServerUrlManagementActivity;

import java.util.ArrayList;

public final class RemoveServerUrlTask implements Runnable {
    public final ServerUrlManagementActivity activity;
    /**
     * A shared mutable cell: the removal task sets slot 0 and the refocus task reads it.
     */
    public final boolean[] removedFlags;
    public final int mode;
    public final long urlId;

    public RemoveServerUrlTask(ServerUrlManagementActivity serverUrlManagementActivity, boolean[] zArr, long urlId, int mode) {
        this.mode = mode;
        this.activity = serverUrlManagementActivity;
        this.removedFlags = zArr;
        this.urlId = urlId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // mode 0 removes the entry; otherwise focus it again unless it was removed meanwhile
        switch (this.mode) {
            case 0:
                int i = ServerUrlManagementActivity.MODE_DEFAULT;
                // The flag is set before the lookup, so a later refocus is cancelled even when the
                // id is no longer in the list.
                this.removedFlags[0] = true;
                ServerUrlAdapter serverUrlAdapter = this.activity.adapter;
                ArrayList booleanArrayList = serverUrlAdapter.entries;
                int iIndexOfId = serverUrlAdapter.indexOfId(this.urlId);
                if (iIndexOfId != -1) {
                    booleanArrayList.remove(iIndexOfId);
                    serverUrlAdapter.notifyItemRemoved(iIndexOfId);
                    // Every remaining row is rebound because the positions after the removed one
                    // have shifted.
                    serverUrlAdapter.notifyItemRangeChanged(0, booleanArrayList.size());
                }
                if (iIndexOfId != -1) {
                    this.activity.updateAddButtonState();
                    // Focus goes to the entry now at the removed index, or to the new last entry.
                    // For example, removing index 2 of 3 leaves 2 entries, so index min(2, 1) = 1
                    // is used.
                    int iMin = Math.min(iIndexOfId, this.activity.adapter.entries.size() - 1);
                    long id = this.activity.adapter.getIdAt(iMin);
                    // The focus change is posted to the RecyclerView so that it runs after the
                    // removal animation and layout have been scheduled.
                    this.activity.recyclerView.post(new ServerUrlDelayedAction(this.activity, id, 2));
                }
                break;
            default:
                int i4 = ServerUrlManagementActivity.MODE_DEFAULT;
                if (!this.removedFlags[0]) {
                    this.activity.adapter.focusItem(5, 0, this.urlId);
                }
                break;
        }
    }
}
