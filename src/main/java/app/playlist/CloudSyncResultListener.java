/*
 * Routes the results of cloud account requests into the cloud sync view model, and the mode
 * chooses the target live data. Failures are converted with cloudApi.toAppError and published as
 * error events. Successes publish a message, a session or a rebuilt account state.
 */
package app.playlist;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;

import account.SessionManager;
import app.content.SessionInfo;
import app.content.SyncMessage;

public final class CloudSyncResultListener implements OnFailureListener, OnCompleteListener, OnSuccessListener {
    public final CloudSyncViewModel viewModel;
    public final int mode;

    public CloudSyncResultListener(CloudSyncViewModel cloudSyncViewModel, int mode) {
        this.mode = mode;
        this.viewModel = cloudSyncViewModel;
    }

    @Override
    public void onFailure(Exception e) {
        // Modes 0 and 3 report to codeLiveData, mode 5 to accountLiveData, and every other mode,
        // including 1 and 2, to ownerLiveData.
        switch (this.mode) {
            case 0:
                CloudSyncViewModel cloudSyncViewModel = this.viewModel;
                cloudSyncViewModel.codeLiveData.setValue(CloudSyncEvent.fromError(cloudSyncViewModel.cloudApi.toAppError(e)));
                return;
            case 3:
                CloudSyncViewModel cloudSyncViewModel3 = this.viewModel;
                androidx.leanback.widget.TaggedIntValue errorx = cloudSyncViewModel3.cloudApi.toAppError(e);
                int code = errorx.b;
                // error code 3 blocks further attempts for one hour
                if (code == 3) {
                    // Example: at now = 1,000,000 ms, the limit becomes 1,000,000 + 3,600,000 =
                    // 4,600,000 ms since the epoch.
                    long jCurrentTimeMillis = System.currentTimeMillis() + 3600000;
                    SessionManager appSettings = cloudSyncViewModel3.appSettings;
                    // The limit is stored only when settings exist, but rateLimitLiveData is set
                    // either way.
                    if (appSettings != null) {
                        appSettings.setCloudSyncRateLimitUntil(jCurrentTimeMillis);
                    }
                    cloudSyncViewModel3.rateLimitLiveData.setValue(jCurrentTimeMillis);
                }
                // The error event is published for every code, after any rate-limit update.
                cloudSyncViewModel3.codeLiveData.setValue(CloudSyncEvent.fromError(errorx));
                return;
            case 5:
                if (e != null) {
                    e.getMessage();
                }
                // Mode 5 failure replaces the account state with a new SyncSnapshot.
                this.viewModel.accountLiveData.setValue(new SyncSnapshot());
                return;
            default:
                CloudSyncViewModel cloudSyncViewModel4 = this.viewModel;
                cloudSyncViewModel4.ownerLiveData.setValue(new SyncStatusEvent(4, null, cloudSyncViewModel4.cloudApi.toAppError(e)));
                return;
        }
    }

    @Override
    public void onComplete(Task task) {
        // onComplete runs on success and on failure, so premiumLiveData goes back to false
        // whatever the result.
        this.viewModel.premiumLiveData.setValue(false);
    }

    @Override
    public void onSuccess(Object obj) {
        int mode = this.mode;
        CloudSyncViewModel viewModel = this.viewModel;
        // Mode 2 publishes the SyncMessage as code 3 to codeLiveData, mode 4 rebuilds the account
        // state from the signed-in user, and any other mode publishes the SessionInfo as state 3
        // to ownerLiveData. obj must have the type that its mode casts to.
        switch (mode) {
            case 2:
                viewModel.codeLiveData.setValue(new CloudSyncEvent(3, (SyncMessage) obj, null));
                return;
            case 4:
                FirebaseAuth firebaseAuth = viewModel.firebaseAuth;
                if (firebaseAuth.getCurrentUser() != null) {
                    firebaseAuth.getCurrentUser().getUid();
                }
                viewModel.accountLiveData.setValue(viewModel.buildAccountState(firebaseAuth.getCurrentUser()));
                return;
            default:
                viewModel.ownerLiveData.setValue(new SyncStatusEvent(3, (SessionInfo) obj, null));
                return;
        }
    }
}
