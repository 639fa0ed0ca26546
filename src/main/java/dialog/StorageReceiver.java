package dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver whose behaviour is picked by kind. Kind 3 is PlaylistSettingsFragment's
 * storageReceiver, which the fragment unregisters in onPause/onDestroy; nothing in the tree
 * registers it, so what it does on a broadcast can't be told: no kind does anything yet.
 */
public final class StorageReceiver extends BroadcastReceiver {
    public final Object target;
    public final int kind;

    public StorageReceiver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            default:
                // No kind's work is known (see the class comment): nothing to do.
                break;
        }
    }
}
