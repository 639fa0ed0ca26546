/*
 * Receives the outcome of a remote sync step for one key and profile, and applies it to the cloud
 * sync view model only while that pair is still the current session. Success hands the remote
 * outcome to applyRemoteStatus; failure publishes state code 8 with the stored timestamp and no
 * error.
 */
package app.playlist;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;

import androidx.lifecycle.LiveData;
import app.content.TimedFlag;
import app.sync3.SyncOutcome;

public final class CloudSyncCallback implements OnSuccessListener, OnFailureListener {
    public final CloudSyncViewModel viewModel;
    public final String key;
    public final long profileId;
    public final TimedFlag result;
    public final int mode;

    public CloudSyncCallback(CloudSyncViewModel cloudSyncViewModel, String key, long profileId, TimedFlag timedFlag, int mode) {
        this.mode = mode;
        this.viewModel = cloudSyncViewModel;
        this.key = key;
        this.profileId = profileId;
        this.result = timedFlag;
    }

    @Override
    public void onSuccess(Object remoteStatus) {
        // Mode 0 reports enabled as true; any other mode reports the flag carried in result. The
        // load listener creates mode 0 only after checking that this flag is true, so both give
        // the same value there.
        switch (this.mode) {
            case 0:
                SyncOutcome remoteStatusx = (SyncOutcome) remoteStatus;
                CloudSyncViewModel cloudSyncViewModel = this.viewModel;
                long j = this.profileId;
                String str = this.key;
                // The result is dropped when the view model's session no longer matches this key
                // and profile, for example after a failed load has cleared it.
                if (cloudSyncViewModel.isCurrentSession(j, str)) {
                    cloudSyncViewModel.applyRemoteStatus(str, j, true, this.result.timestampMs, remoteStatusx);
                    return;
                }
                return;
            default:
                SyncOutcome remoteStatusx3 = (SyncOutcome) remoteStatus;
                CloudSyncViewModel cloudSyncViewModel3 = this.viewModel;
                long jx3 = this.profileId;
                String str3 = this.key;
                if (cloudSyncViewModel3.isCurrentSession(jx3, str3)) {
                    TimedFlag localResult = this.result;
                    cloudSyncViewModel3.applyRemoteStatus(str3, jx3, localResult.enabled, localResult.timestampMs, remoteStatusx3);
                    return;
                }
                return;
        }
    }

    @Override
    public void onFailure(Exception exc) {
        // Failure splits the modes differently: mode 1 reports true and any other mode the stored
        // flag. State 8 carries no error value, unlike state 9 from CloudSyncSuccessListener.
        switch (this.mode) {
            case 1:
                CloudSyncViewModel cloudSyncViewModel = this.viewModel;
                long jx = this.profileId;
                String str = this.key;
                if (cloudSyncViewModel.isCurrentSession(jx, str)) {
                    androidx.lifecycle.MutableLiveData syncStateLiveData = cloudSyncViewModel.syncStateLiveData;
                    TimedFlag localResult = this.result;
                    syncStateLiveData.setValue(new CloudSyncUiState(8, true, localResult.timestampMs, null));
                    return;
                }
                return;
            default:
                CloudSyncViewModel cloudSyncViewModel2 = this.viewModel;
                long jx2 = this.profileId;
                String str2 = this.key;
                if (cloudSyncViewModel2.isCurrentSession(jx2, str2)) {
                    cloudSyncViewModel2.syncStateLiveData.setValue(new CloudSyncUiState(8, this.result.enabled, this.result.timestampMs, null));
                    return;
                }
                return;
        }
    }
}
