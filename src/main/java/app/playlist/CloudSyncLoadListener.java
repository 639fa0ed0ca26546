/*
 * Handles the local read of a stored sync flag for one key and profile and, if that session is
 * still current, starts the remote step. The remote step chains two tasks: a helper task on the
 * helper's executor, then a user sync or MultiCallback continuation, whose outcome reaches
 * CloudSyncCallback. A failed read ends the session and publishes the idle state.
 */
package app.playlist;

import app.sports.WatchSyncHelper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Tasks;
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;

import androidx.lifecycle.LiveData;
import app.content.TimedFlag;
import app.database.dao.MultiCallback;
import app.sync3.UserSyncTaskContinuation;

import java.util.concurrent.ExecutorService;

public final class CloudSyncLoadListener implements OnSuccessListener, OnFailureListener {
    public final CloudSyncViewModel viewModel;
    public final String key;
    public final long profileId;
    public final int mode;

    public CloudSyncLoadListener(CloudSyncViewModel cloudSyncViewModel, String key, long profileId, int mode) {
        this.mode = mode;
        this.viewModel = cloudSyncViewModel;
        this.key = key;
        this.profileId = profileId;
    }

    @Override
    public void onSuccess(Object localResult) {
        // Mode 0 always continues remotely with the stored flag, whatever its value; any other
        // mode stops at state 3 when the flag is false.
        switch (this.mode) {
            case 0:
                TimedFlag result = (TimedFlag) localResult;
                CloudSyncViewModel cloudSyncViewModel = this.viewModel;
                long jx = this.profileId;
                String str = this.key;
                if (cloudSyncViewModel.isCurrentSession(jx, str)) {
                    // setValue publishes state 4 at once, so observers get it before any callback
                    // of the chain started below.
                    cloudSyncViewModel.syncStateLiveData.setValue(new CloudSyncUiState(4, result.enabled, result.timestampMs, null));

                    // -1 stands for no profile
                    Long valueOf = jx != -1 ? Long.valueOf(jx) : null;
                    WatchSyncHelper watchSyncHelper = cloudSyncViewModel.workScheduler;
                    boolean enabled = result.enabled;
                    // The first task runs on the helper's executor, and its result feeds
                    // the continuation. Callback modes 2 and 3 carry the stored flag.
                    Tasks.call(watchSyncHelper.executor, new com.google.firebase.crashlytics.internal.common.DispatchCallable(watchSyncHelper, 10)).continueWithTask(new UserSyncTaskContinuation(watchSyncHelper, enabled, valueOf, str)).addOnSuccessListener(new CloudSyncCallback(cloudSyncViewModel, str, jx, result, 2)).addOnFailureListener(new CloudSyncCallback(cloudSyncViewModel, str, jx, result, 3));
                    return;
                }
                return;

            default:
                TimedFlag result2 = (TimedFlag) localResult;
                CloudSyncViewModel cloudSyncViewModel2 = this.viewModel;
                long jx2 = this.profileId;
                String str2 = this.key;
                if (cloudSyncViewModel2.isCurrentSession(jx2, str2)) {
                    boolean value = result2.enabled;
                    long time = result2.timestampMs;
                    androidx.lifecycle.MutableLiveData liveData = cloudSyncViewModel2.syncStateLiveData;

                    // A disabled flag ends here with state 3, and no remote work starts.
                    if (!value) {
                        liveData.setValue(new CloudSyncUiState(3, false, time, null));
                        return;
                    }

                    liveData.setValue(new CloudSyncUiState(4, true, time, null));

                    Long valueOf2 = jx2 != -1 ? Long.valueOf(jx2) : null;
                    WatchSyncHelper watchSyncHelper2 = cloudSyncViewModel2.workScheduler;

                    // Callback modes 0 and 1 are used here; this line runs only when the flag is
                    // true, so their fixed true matches the stored value.
                    Tasks.call(watchSyncHelper2.executor, new com.google.firebase.crashlytics.internal.common.DispatchCallable(watchSyncHelper2, 10)).continueWithTask(new MultiCallback(watchSyncHelper2, valueOf2, str2, 25)).addOnSuccessListener(new CloudSyncCallback(cloudSyncViewModel2, str2, jx2, result2, 0)).addOnFailureListener(new CloudSyncCallback(cloudSyncViewModel2, str2, jx2, result2, 1));
                    return;
                }
                return;
        }
    }

    @Override
    public void onFailure(Exception exc) {
        String str = this.key;
        long j = this.profileId;
        CloudSyncViewModel cloudSyncViewModel = this.viewModel;
        // Clearing the session id and timestamp ends the session before the idle state is
        // published.
        if (cloudSyncViewModel.isCurrentSession(j, str)) {
            cloudSyncViewModel.sessionId = null;
            cloudSyncViewModel.sessionTimestamp = -1L;
            cloudSyncViewModel.syncStateLiveData.setValue(CloudSyncUiState.createIdle());
        }
    }
}
