package app.epg3;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.albevo.wave_iptv.PlaylistSettingsFragment;

/**
 * Dismiss callback of the playlist settings' error dialog. PlaylistSettingsObserver keeps that
 * dialog in the fragment's progressDialog; kind 1 drops the reference once the dialog is gone,
 * unless another dialog has taken its place in the meantime.
 */
public final class ErrorDialogDismissListener implements DialogInterface.OnDismissListener {
    public final PlaylistSettingsFragment fragment;
    public final AlertDialog dialog;
    public final int kind;

    public ErrorDialogDismissListener(PlaylistSettingsFragment fragment, AlertDialog dialog, int kind) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 1:
                if (this.fragment.progressDialog == this.dialog) {
                    this.fragment.progressDialog = null;
                }
                break;
            default:
                break;
        }
    }
}
