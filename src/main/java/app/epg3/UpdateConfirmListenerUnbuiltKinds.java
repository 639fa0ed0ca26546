// The bodies of UpdateConfirmListener (the update screen's error dialog Retry button, mode 0, and its authentication dialog button, other modes; both built by PlaylistSettingsObserver): mode 0 reads UpdateViewModel.statusFlow, UpdateState.pendingUpdate, the repository's state flow under a scrambled name (lf.q0_2) and an UpdateState copy of another shape; the other mode calls PlaylistSettingsFragment.postponeUpdate(). The tree has none of them under any name; set apart as they are, out of the build.
package app.epg3;

import android.content.DialogInterface;

import app.callbacks2.SuspendWorker;
import app.ui.state.Candidate;
import app.ui.state.UpdateState;
import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;

/**
 * Dialog button handler. Mode 0 confirms the pending update; any other mode postpones it.
 */
public final class UpdateConfirmListenerUnbuiltKinds implements DialogInterface.OnClickListener {
    public final int mode;
    public final PlaylistSettingsFragment fragment;

    public UpdateConfirmListenerUnbuiltKinds(PlaylistSettingsFragment playlistSettingsFragment, int mode) {
        this.mode = mode;
        this.fragment = playlistSettingsFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                UpdateViewModel updateViewModel = this.fragment.updateViewModel;
                Candidate candidate = ((UpdateState) updateViewModel.statusFlow.a.g()).pendingUpdate;
                // Does nothing when there is no pending update or it is not enabled.
                if (candidate == null || !candidate.isEnabled()) {
                    return;
                }
                lf.q0_2 stateFlow = updateViewModel.repository.state;
                Object current = stateFlow.g();
                UpdateState updateState = (UpdateState) current;
                // Rereads the state and rebuilds the copy until f accepts it, so each attempt
                // starts from a fresh read.
                while (!stateFlow.f(current, UpdateState.copy$default(updateState, false, 0, null, null, null, 0L, null, null, null, null, null, null, 32751))) {
                    current = stateFlow.g();
                    updateState = (UpdateState) current;
                }
                // The worker starts only after the state change above has gone through.
                coroutines.CoroutineLauncher.launch(androidx.lifecycle.ViewModelKt.getViewModelScope(updateViewModel), null, new SuspendWorker(updateViewModel, null, 5), 3);
                return;
            default:
                this.fragment.postponeUpdate();
                return;
        }
    }
}
