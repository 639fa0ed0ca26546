/*
 * Dismiss listener for the EpgFragment's dialogs: mode 0 clears primaryDialog and any other mode
 * clears secondaryDialog, then the shared callback runs.
 */
package app.epg3;

import android.content.DialogInterface;

import com.albevo.wave_iptv.EpgFragment;

public final class EpgDismissListener implements DialogInterface.OnDismissListener {
    public final EpgFragmentFunction callback;
    public final EpgFragment fragment;
    public final int mode;

    public EpgDismissListener(EpgFragment epgFragment, EpgFragmentFunction callback, int i) {
        this.mode = i;
        this.fragment = epgFragment;
        this.callback = callback;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                this.fragment.primaryDialog = null;
                // The reference is cleared before the callback, so the callback already sees the
                // slot as empty.
                this.callback.invoke();
                return;
            default:
                this.fragment.secondaryDialog = null;
                this.callback.invoke();
                return;
        }
    }
}
