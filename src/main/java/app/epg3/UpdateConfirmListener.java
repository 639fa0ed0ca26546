/*
 * Dialog button handler bound to the playlist settings fragment. In mode 0 it acts only when the
 * current state holds an error candidate that is enabled. It then clears the error in the
 * repository's state flow and launches a SuspendWorker in mode 5 in the view model's scope. The
 * other mode hands off to the fragment's postponeUpdate.
 */
package app.epg3;

import android.content.DialogInterface;

import app.callbacks2.SuspendWorker;
import app.ui.state.Candidate;
import app.ui.state.UpdateState;
import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;
import kotlinx.coroutines.flow.MutableStateFlow;

/**
 * Dialog button handler. Mode 0 confirms the pending update (the update error dialog's Retry); any other
 * mode (the authentication dialog's button) postpones it.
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
                UpdateViewModel updateViewModel = this.fragment.updateViewModel;
                // The error is read from the view model's state flow, while the clear below writes
                // the repository's flow.
                Candidate candidate = updateViewModel.getStateFlow().getValue().getError();
                // A missing or disabled candidate makes the button do nothing, and the dialog's
                // own close handling is left unchanged.
                if (candidate == null || !candidate.isEnabled()) {
                    return;
                }
                MutableStateFlow<UpdateState> stateFlow = updateViewModel.repository.getStateFlow();
                Object current = stateFlow.getValue();
                UpdateState updateState = (UpdateState) current;
                // Rereads the state and rebuilds the copy (the error cleared) until compareAndSet
                // accepts it, so each attempt starts from a fresh read.
                while (!stateFlow.compareAndSet((UpdateState) current, updateState.copy(updateState.isRunning(), updateState.getProgress(),
                        updateState.getStatus(), updateState.getCurrentStep(), null, updateState.getLastUpdateTime(), updateState.getItemsUpdated(),
                        updateState.getCurrentContentType(), updateState.getContentTypeProgress(), updateState.getContentTypeCompleted(),
                        updateState.getContentTypeCurrent(), updateState.getContentTypeTotal(), updateState.getContentTypeStatus(),
                        updateState.getContentTypeEnabled(), updateState.getContentTypeLastAttempt()))) {
                    current = stateFlow.getValue();
                    updateState = (UpdateState) current;
                }
                // The error is cleared before the worker is launched, so the worker starts from a
                // state without it.
                coroutines.CoroutineLauncher.launch(androidx.lifecycle.ViewModelKt.getViewModelScope(updateViewModel), null, new SuspendWorker(updateViewModel, null, 5), 3);
                return;
            default:
                this.fragment.postponeUpdate();
                return;
        }
    }
}
