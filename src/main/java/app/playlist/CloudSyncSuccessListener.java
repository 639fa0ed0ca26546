/*
 * Completes a remote sync step started from an existing UI state. Success applies the remote
 * outcome as enabled, with the state's timestamp. Failure, if the key and profile are still the
 * current session, publishes state 9 with the state's flag, timestamp 0 and the converted error.
 */
package app.playlist;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;

import app.sync3.SyncOutcome;

public final class CloudSyncSuccessListener implements OnSuccessListener, OnFailureListener {
    public final CloudSyncViewModel viewModel;
    public final String key;
    public final long profileId;
    public final CloudSyncUiState state;

    public CloudSyncSuccessListener(CloudSyncViewModel cloudSyncViewModel, String key, long profileId, CloudSyncUiState cloudSyncUiState) {
        this.viewModel = cloudSyncViewModel;
        this.key = key;
        this.profileId = profileId;
        this.state = cloudSyncUiState;
    }

    @Override
    public final void onSuccess(Object obj) {
        this.viewModel.applyRemoteStatus(this.key, this.profileId, true, this.state.timestamp, (SyncOutcome) obj);
    }

    @Override
    public final void onFailure(Exception exc) {
        CloudSyncViewModel cloudSyncViewModel = this.viewModel;
        long j = this.profileId;
        String str = this.key;
        if (cloudSyncViewModel.isCurrentSession(j, str)) {
            // Timestamp 0 is used here, while state 8 from CloudSyncCallback keeps the stored
            // timestamp.
            cloudSyncViewModel.syncStateLiveData.setValue(new CloudSyncUiState(9, this.state.flagValue, 0L, cloudSyncViewModel.cloudApi.toAppError(exc)));
        }
    }
}
