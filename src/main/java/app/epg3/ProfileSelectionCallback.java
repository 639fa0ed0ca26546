/*
 * Acts both as the result callback for an activity launched from profile selection and as a cancel
 * callback. For any kind, cancelling clears the activity's unlockInProgress flag. Every result
 * queues TaskRunnable kind 6 on the view model's executor. The profile activity's own result is
 * set to OK only when the returned code is -1, which is Activity.RESULT_OK.
 */
package app.epg3;

import android.app.Activity;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel;

import app.playback.TaskRunnable;
import app.ui2.CancelCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class ProfileSelectionCallback
        implements ActivityResultCallback, CancelCallback {

    public final int kind;
    public final ProfileSelectionActivity activity;

    public ProfileSelectionCallback(ProfileSelectionActivity profileSelectionActivity, int kind) {
        this.kind = kind;
        this.activity = profileSelectionActivity;
    }

    @Override
    public final void onCancelled() {
        switch (this.kind) {
            case 1:
                this.activity.unlockInProgress = false;
                return;
            default:
                ProfileSelectionActivity profileSelectionActivity = this.activity;
                profileSelectionActivity.unlockInProgress = false;
                return;
        }
    }

    @Override
    public final void onActivityResult(Object result) {
        ActivityResult activityResult = (ActivityResult) result;
        ProfileSelectionActivity profileSelectionActivity = this.activity;
        ProfileSelectionViewModel profileSelectionViewModel = profileSelectionActivity.viewModel;
        // The task is queued before the result code is checked, so it also runs for results that
        // are not OK.
        profileSelectionViewModel.executor.execute(new TaskRunnable(profileSelectionViewModel, 6));
        if (activityResult.getResultCode() == -1) {
            profileSelectionActivity.setResult(Activity.RESULT_OK);
        }
    }
}
