/*
 * Runnable that focuses an entry of the server URL screen's adapter when run, passing the stored
 * value as the focus target and position as the entry id. All four mode branches make the same
 * call, so the mode has no effect on behavior.
 */
package app.callbacks2;

import com.albevo.wave_iptv.ui.activities.ServerUrlManagementActivity;

public final class ServerUrlDelayedSeek implements Runnable {
    public final ServerUrlManagementActivity activity;
    public final long position;
    public final int value;
    public final int mode;

    public ServerUrlDelayedSeek(ServerUrlManagementActivity serverUrlManagementActivity, long position, int value, int mode) {
        this.mode = mode;
        this.activity = serverUrlManagementActivity;
        this.position = position;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                // The adapter is fetched at run time, so a postponed run acts on whatever adapter
                // the activity holds then.
                this.activity.adapter.focusItem(this.value, 0, this.position);
                return;
            case 1:
                this.activity.adapter.focusItem(this.value, 0, this.position);
                return;
            case 2:
                this.activity.adapter.focusItem(this.value, 0, this.position);
                return;
            default:
                this.activity.adapter.focusItem(this.value, 0, this.position);
                return;
        }
    }
}
