// Kinds of DialogKeyListener that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.ui2;

import android.content.DialogInterface;
import android.view.KeyEvent;
import com.albevo.wave_iptv.EpgFragment;
import app.playback.OverlayHolder;
import app.playback.PlayerOverlayViews;
import androidx.appcompat.app.AlertDialog;

public final class DialogKeyListenerUnbuiltKinds implements DialogInterface.OnKeyListener {
    public final int kind;
    public final Object owner;
    public final Object target;

    public DialogKeyListenerUnbuiltKinds(Object owner, Object target, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        int kind = this.kind;
        boolean handled = true;
        Object target = this.target;
        Object owner = this.owner;
        switch (kind) {
            case 4:
                EpgFragment fragment = (EpgFragment) owner;
                AlertDialog appDialog = (AlertDialog) target;
                if (keyCode != 4) {
                    handled = false;
                } else if (keyEvent.getAction() == 1) {
                    // With no holder, null overlay views are passed to both restore and
                    // refreshOverlay. The overlay is restored before the dialog is dismissed.
                    OverlayHolder overlayHolder = fragment.playerOverlayHolder;
                    PlayerOverlayViews playerOverlayViews = overlayHolder != null ? (PlayerOverlayViews) overlayHolder.overlayHolder : null;
                    fragment.overlayController.restore(fragment.getContext(), playerOverlayViews);
                    fragment.refreshOverlay(playerOverlayViews);
                    appDialog.dismiss();
                }
                return handled;
            default: return false; // kinds nothing builds
        }
    }
}
