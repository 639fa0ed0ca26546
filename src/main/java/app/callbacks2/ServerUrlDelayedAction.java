/*
 * Runnable that asks the server URL screen's adapter to focus the entry whose id is stored in
 * position. Modes 0 and 1 pass focus target 1 and every other mode passes 5, always with 0 as the
 * middle argument.
 */
package app.callbacks2;

import com.albevo.wave_iptv.ui.activities.ServerUrlManagementActivity;

public final class ServerUrlDelayedAction implements Runnable {
    public final ServerUrlManagementActivity activity;
    public final long position;
    public final int mode;

    public ServerUrlDelayedAction(ServerUrlManagementActivity serverUrlManagementActivity, long position, int mode) {
        this.mode = mode;
        this.activity = serverUrlManagementActivity;
        this.position = position;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The adapter is read when run() executes, not at construction, so a delayed run uses
        // whatever adapter the activity holds by then.
        switch (this.mode) {
            case 0:
                this.activity.adapter.focusItem(1, 0, this.position);
                return;
            case 1:
                this.activity.adapter.focusItem(1, 0, this.position);
                return;
            default:
                this.activity.adapter.focusItem(5, 0, this.position);
                return;
        }
    }
}
