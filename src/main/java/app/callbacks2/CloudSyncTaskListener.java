package app.callbacks2;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;
import com.albevo.wave_iptv.viewmodels.SubscriptionViewModel;

import app.clicks.CloudSyncErrorRunnable;
import app.clicks.CloudSyncStateRunnable;
import app.sync3.SyncQueueState;
import account.PremiumManager;

import java.lang.ref.WeakReference;

/**
 * Task callbacks for sign-in and cloud sync operations.
 *
 * The target activity or fragment is held weakly; results are posted back to it
 * as UI updates when it is still available.
 *
 * mode 0 — sign-in success for SubscriptionActivity
 * mode 1 — sync queue result for CloudSyncFragment
 * mode 2 — other CloudSyncFragment operations
 */
public final class CloudSyncTaskListener
implements OnSuccessListener, OnFailureListener, OnCompleteListener {
    public final int mode;
    /**
     * Holds a SubscriptionActivity in mode 0 and a CloudSyncFragment otherwise. Each callback
     * casts it to that type, so a referent of the wrong type throws ClassCastException.
     */
    public final WeakReference fragmentRef;

    public CloudSyncTaskListener(WeakReference fragmentRef, int mode) {
        this.mode = mode;
        this.fragmentRef = fragmentRef;
    }

    @Override
    public void onFailure(Exception e) {
        switch (mode) {
            case 2: {
                CloudSyncFragment fragment = (CloudSyncFragment)fragmentRef.get();
                // The target may have been collected; the result is then dropped.
                if (fragment == null) return;
                fragment.runOnUi(new CloudSyncErrorRunnable(e, fragment));
                return;
            }
            default: {
                CloudSyncFragment fragment = (CloudSyncFragment)fragmentRef.get();
                if (fragment == null) return;
                // Modes other than 2 clear the pending flag here, before posting, so it is reset
                // even if the posted error UI never runs.
                fragment.operationPending = false;
                // The argument order selects a different CloudSyncErrorRunnable constructor than
                // the mode 2 branch.
                fragment.runOnUi(new CloudSyncErrorRunnable(fragment, e));
                return;
            }
        }
    }

    @Override
    public void onComplete(Task task) {
        CloudSyncFragment fragment = (CloudSyncFragment)fragmentRef.get();
        if (fragment == null) return;
        // Ignores mode: every completion, successful or not, is posted with code 21.
        fragment.runOnUi(new DispatchRunnable(fragment, task, 21));
    }

    @Override
    public void onSuccess(Object o) {
        switch (mode) {
            case 0: {
                AuthResult result = (AuthResult)o;
                int i = SubscriptionActivity.REQUEST_CODE;
                SubscriptionActivity subscriptionActivity = (SubscriptionActivity)fragmentRef.get();
                // The referent may be null; the premium state is applied only when isActivityUsable accepts
                // it.
                if (SubscriptionActivity.isActivityUsable(subscriptionActivity)) {
                    SubscriptionViewModel subscriptionViewModel = subscriptionActivity.viewModel;
                    // Without a view model, null is passed as the premium state.
                    subscriptionActivity.refreshUi(subscriptionViewModel != null ? (Boolean)subscriptionViewModel.premiumRepository.premiumState.getValue() : null);
                    // The recovered follow-up reads a pendingRequest this SubscriptionActivity doesn't
                    // have; it is set apart in CloudSyncTaskListenerUnbuiltKinds.
                }
                return;
            }
            case 1: {
                SyncQueueState syncState = (SyncQueueState)o;
                CloudSyncFragment fragment = (CloudSyncFragment)fragmentRef.get();
                if (fragment == null) return;
                // Any mode 1 success posts UI state 1.
                fragment.runOnUi(new CloudSyncStateRunnable(fragment, 1));
                return;
            }
            default: {
                // Other success modes expect a Long; any other result type throws
                // ClassCastException.
                Long id = (Long)o;
                CloudSyncFragment fragment = (CloudSyncFragment)fragmentRef.get();
                if (fragment == null) return;
                fragment.operationPending = false;
                fragment.runOnUi(new CloudSyncStateRunnable(fragment, 3));
                return;
            }
        }
    }
}
