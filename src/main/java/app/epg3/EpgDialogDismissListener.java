/*
 * Dismiss listener that drops an EpgFragment's stored dialog reference once that dialog closes.
 * Kind picks the field: 0 clears activeDialog, 1 clears infoDialog, and any other kind clears both
 * activeDialog and subDialog. Each check compares identity with the dialog captured at
 * construction, so a newer dialog already stored in the field is kept.
 */
package app.epg3;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;

import com.albevo.wave_iptv.EpgFragment;

public final class EpgDialogDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final EpgFragment fragment;
    public final AlertDialog dialog;

    public EpgDialogDismissListener(EpgFragment epgFragment, AlertDialog alertDialog, int kind) {
        this.kind = kind;
        this.fragment = epgFragment;
        this.dialog = alertDialog;
    }

    // Clears the fragment's reference to the dismissed dialog if it still points to it
    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0: {
                AlertDialog dialog = this.dialog;
                EpgFragment fragment = this.fragment;
                if (fragment.activeDialog == dialog) {
                    fragment.activeDialog = null;
                }
                return;
            }
            case 1: {
                AlertDialog dialog = this.dialog;
                EpgFragment fragment = this.fragment;
                if (fragment.infoDialog == dialog) {
                    fragment.infoDialog = null;
                }
                return;
            }
            default: {
                EpgFragment fragment = this.fragment;
                AlertDialog activeDialog = fragment.activeDialog;
                AlertDialog dialog = this.dialog;
                // The two checks are independent; a dialog stored in both fields has both cleared.
                if (activeDialog == dialog) {
                    fragment.activeDialog = null;
                }
                if (fragment.subDialog == dialog) {
                    fragment.subDialog = null;
                }
                return;
            }
        }
    }
}
