package app.epg3;

import android.content.DialogInterface;

import app.callbacks2.SuspendWorker;
import app.ui.state.Candidate;
import app.ui.state.UpdateState;
import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;

/**
 * Dialog button handler of the update error (mode 0, Retry) and authentication (other modes) dialogs;
 * both recovered bodies are set apart (UpdateConfirmListenerUnbuiltKinds).
 */
public final class UpdateConfirmListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final PlaylistSettingsFragment fragment;

    public UpdateConfirmListener(PlaylistSettingsFragment playlistSettingsFragment, int mode) {
        this.mode = mode;
        this.fragment = playlistSettingsFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                // The recovered retry body is set apart (UpdateConfirmListenerUnbuiltKinds): it reads
                // the update state and flows of another version of UpdateViewModel and UpdateState.
                return;
            default:
                // The recovered body (postponeUpdate) is set apart with kind 0: the fragment has no
                // such member.
                return;
        }
    }
}
