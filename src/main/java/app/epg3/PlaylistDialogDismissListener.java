package app.epg3;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.albevo.wave_iptv.PlaylistSettingsFragment;

/**
 * Dismiss callback of the playlist settings dialogs; kind picks the dialog. Kind 0 is the
 * auto-update readiness dialog: once it closes, the fragment drops it and its two buttons, as
 * dismissReadinessDialog does, unless a newer dialog has taken its place.
 */
public final class PlaylistDialogDismissListener implements DialogInterface.OnDismissListener {

    public final PlaylistSettingsFragment fragment;
    public final AlertDialog dialog;
    public final int kind;

    public PlaylistDialogDismissListener(PlaylistSettingsFragment fragment, AlertDialog dialog, int kind) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        switch (kind) {
            case 0:
                if (fragment.readinessDialog == dialog) {
                    fragment.readinessDialog = null;
                    fragment.exactAlarmButton = null;
                    fragment.standbyButton = null;
                }
                break;
            default:
                break;
        }
    }
}
