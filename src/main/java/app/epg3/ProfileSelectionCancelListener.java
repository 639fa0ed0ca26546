/*
 * Dialog cancel listener that passes every cancellation to the ProfileSelectionActivity's
 * viewModel.cancel(). The DialogInterface it receives is never read, so one listener gives the
 * same result for any dialog it is attached to.
 */
package app.epg3;

import android.content.DialogInterface;

import com.albevo.wave_iptv.ProfileSelectionActivity;

public final class ProfileSelectionCancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final ProfileSelectionActivity activity;

    public ProfileSelectionCancelListener(ProfileSelectionActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        // Both kinds do the same thing: any cancellation of the dialog is reported to
        // viewModel.cancel().
        switch (this.kind) {
            case 0:
                this.activity.viewModel.cancel();
                return;
            default:
                this.activity.viewModel.cancel();
                return;
        }
    }
}
