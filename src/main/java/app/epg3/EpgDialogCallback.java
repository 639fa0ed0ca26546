package app.epg3;

import android.content.DialogInterface;

import com.albevo.wave_iptv.EpgFragment;

/**
 * The guide's exit dialog (EpgCallbacks mode 2): kind 17 runs when a choice is made and leaves the guide; kind 3 is
 * the dismiss listener, which forgets the dialog and gives focus back.
 */
public final class EpgDialogCallback implements Runnable, DialogInterface.OnDismissListener {
    public final EpgFragment fragment;
    public final int kind;

    public EpgDialogCallback(EpgFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 17) {
            fragment.exitDialog = null;
            fragment.exitGuide();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (kind == 3 && fragment.exitDialog == dialog) {
            fragment.exitDialog = null;
            fragment.resetFocus(true);
        }
    }
}
