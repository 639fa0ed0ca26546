/*
 * Runnable that performs one focus or dialog step on the server URL screen, chosen by mode. Mode 0
 * focuses the active entry, mode 1 opens the editor dialog with arguments 1, null and -1, and
 * other modes restore the last focused entry.
 */
package app.callbacks2;

import com.albevo.wave_iptv.ui.activities.ServerUrlManagementActivity;

public final class ServerUrlTask implements Runnable {
    public final int mode;
    public final ServerUrlManagementActivity activity;

    public ServerUrlTask(ServerUrlManagementActivity serverUrlManagementActivity, int mode) {
        this.mode = mode;
        this.activity = serverUrlManagementActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        ServerUrlManagementActivity serverUrlManagementActivity = this.activity;
        switch (i) {
            case 0:
                int i2 = ServerUrlManagementActivity.MODE_DEFAULT;
                serverUrlManagementActivity.focusActiveEntry();
                return;
            case 1:
                int i3 = ServerUrlManagementActivity.MODE_DEFAULT;
                serverUrlManagementActivity.showEditorDialog(1, null, -1L);
                return;
            default:
                // -1 means no entry is remembered. If an entry is remembered but the adapter no
                // longer has its id, indexOfId returns -1 and focus falls back to the active
                // entry.
                long j = serverUrlManagementActivity.lastFocusedEntryId;
                if (j != -1) {
                    if (serverUrlManagementActivity.adapter.indexOfId(j) != -1) {
                        serverUrlManagementActivity.adapter.focusItem(serverUrlManagementActivity.lastFocusTarget, 0, serverUrlManagementActivity.lastFocusedEntryId);
                        return;
                    }
                }
                serverUrlManagementActivity.focusActiveEntry();
                return;
        }
    }
}
