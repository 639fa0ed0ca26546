/*
 * Dispatches a click on the subscription screen to an action chosen by the integer tag. It mostly
 * reads and writes the captured SubscriptionActivity's public fields, such as restoreInProgress,
 * viewModel, buttons and dialogs. Guards on those fields stop repeated clicks from starting
 * duplicate work: a restore already running, a pairing dialog already showing, a pending request,
 * or a revoke under way. The entitlement branch shares one static pending task on
 * EntitlementClient under its cacheLock, so clicks join a running request rather than starting
 * another. Results come back through SubscriptionCallbacks listeners.
 */
package app.callbacks2;

import android.app.Dialog;
import android.view.View;

import account.PremiumManager;
import app.core.PlaylistUtils;
import app.sports.ClickDispatcher;
import app.sports.TargetDialogShowListener;
import app.sync3.EntitlementClient;
import app.sync3.PairingRetryScheduler;
import app.sync3.PremiumPairingTask;
import app.sync3.SyncCallbackHandler;
import ui.DialogUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;
import com.albevo.wave_iptv.viewmodels.SubscriptionViewModel;
import com.albevo.wavetvplayer.R;

import java.util.concurrent.ExecutorService;
import androidx.appcompat.app.AlertDialog;

/**
 * Click handler for the subscription screen buttons.
 *
 * <p>{@code 0} = restore purchases, {@code 1} = details toggle, {@code 2} = entitlement refresh,
 * {@code 3} = billing, {@code 4} = alternate action, {@code 5} = revoke device, otherwise = code entry.
 */
public final class SubscriptionClickListener implements View.OnClickListener {
    public final int type;
    public final SubscriptionActivity activity;

    public SubscriptionClickListener(SubscriptionActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int type = this.type;
        switch (type) {
            case 0: {
                SubscriptionActivity activity = this.activity;
                int requestCode = SubscriptionActivity.REQUEST_CODE;
                // restoreInProgress is set first, so a second click during the restore is ignored.
                // This listener never clears it. The observers call finishRestoreIfDone on the
                // activity.
                if (!activity.restoreInProgress && activity.viewModel != null) {
                    activity.restoreInProgress = true;
                    View restoreButton = activity.restoreButton;
                    if (restoreButton != null) {
                        restoreButton.setEnabled(false);
                    }
                    // The button is disabled and the action strip rebuilt before the message is emitted,
                    // so the screen already shows work in progress.
                    activity.updateActionItems(true);
                    View restoreProgress = activity.loadingIndicator;
                    if (restoreProgress != null) {
                        restoreProgress.setVisibility(View.VISIBLE);
                    }
                    // Shows a restore-in-progress toast. When a premium repository exists, it then
                    // posts the fire_premium_flow_disabled text to that repository's messageEvent.
                    PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.status_restauration_des_achats_en_cours), 0).show();
                    PremiumManager premiumRepository = activity.viewModel.premiumRepository;
                    if (premiumRepository != null) {
                        premiumRepository.messageEvent.postValue(premiumRepository.context.getString(R.string.fire_premium_flow_disabled));
                    }
                }
                return;
            }
            case 1: {
                SubscriptionActivity activity = this.activity;
                // Toggles by passing the negation of the current benefitsExpanded value.
                activity.setBenefitsExpanded(!activity.benefitsExpanded);
                return;
            }
            case 2: {
                SubscriptionActivity activity = this.activity;
                // Does nothing when the view model is missing, the activity is finishing or
                // destroyed, or the pairing dialog is already showing.
                if (activity.viewModel != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    Dialog dialog = activity.pairingDialog;
                    if (dialog == null || !dialog.isShowing()) {
                        boolean requestPending = activity.isRequestPending();
                        View retryPanel = activity.pairQrButton;
                        // While a request is pending, only the retry panel and the action strip
                        // change; no new task starts.
                        if (requestPending) {
                            if (retryPanel != null) {
                                // isRequestPending is read again here. The panel stays hidden
                                // while the request is still pending and reappears if it ended
                                // between the two reads.
                                boolean stillPending = activity.isRequestPending();
                                activity.pairQrButton.setVisibility(stillPending ? View.GONE : View.VISIBLE);
                                activity.updateActionItems(true);
                            }
                        } else {
                            if (retryPanel != null) {
                                // The retry panel is disabled before the task is obtained, and
                                // this branch does not re-enable it.
                                retryPanel.setEnabled(false);
                            }
                            activity.updateActionItems(true);
                            PairingRetryScheduler scheduler = activity.viewModel.purchaseRepository;
                            EntitlementClient client = scheduler.repository;
                            Object lock = EntitlementClient.cacheLock;
                            Task task;
                            // Reuse a running request instead of starting a second one
                            synchronized (lock) {
                                // A finished task, whether it succeeded or failed, is replaced. A
                                // new PremiumPairingTask is started on the shared executor and
                                // published as pendingTask while the lock is still held.
                                Task runningTask = EntitlementClient.pendingTask;
                                if (runningTask != null && !runningTask.isComplete()) {
                                    task = EntitlementClient.pendingTask;
                                } else {
                                    ExecutorService executor = EntitlementClient.executor;
                                    task = Tasks.call(executor, new PremiumPairingTask(client, 0));
                                    EntitlementClient.pendingTask = task;
                                    // The completion listener is registered only when a new task
                                    // is created, not when a running task is reused.
                                    task.addOnCompleteListener(executor, new com.google.firebase.remoteconfig.c_2(task));
                                }
                            }
                            // These listeners are added outside the lock, to either the reused
                            // task or the new one. SyncCallbackHandler gets the scheduler, and
                            // SubscriptionCallbacks tags 3 and 4 report success and failure to the
                            // activity.
                            task.addOnSuccessListener(new SyncCallbackHandler(scheduler, 2));
                            task.addOnSuccessListener(new SubscriptionCallbacks(activity, 3)).addOnFailureListener(new SubscriptionCallbacks(activity, 4));
                        }
                    }
                }
                return;
            }
            case 3: {
                SubscriptionActivity activity = this.activity;
                int requestCode = SubscriptionActivity.REQUEST_CODE;
                // Tag 3 and the default branch make the same onFireRedeemTrigger call. Tag 4
                // instead calls submitFireCode.
                activity.onFireRedeemTrigger();
                return;
            }
            case 4: {
                SubscriptionActivity activity = this.activity;
                int requestCode = SubscriptionActivity.REQUEST_CODE;
                activity.submitFireCode();
                return;
            }
            case 5: {
                SubscriptionActivity activity = this.activity;
                int requestCode = SubscriptionActivity.REQUEST_CODE;
                SubscriptionViewModel viewModel = activity.viewModel;
                // The confirmation opens only when a revoke button exists and revokingDevice is
                // not TRUE, so a null value counts as not revoking. premiumRepository is
                // dereferenced without a null check here.
                if (viewModel != null && activity.fireRevokeButton != null && !Boolean.TRUE.equals(viewModel.premiumRepository.revokingDevice.getValue())) {
                    AlertDialog.Builder builder = DialogUtils.createBuilder(activity);
                    builder.setTitle(R.string.fire_revoke_device_confirm_title);
                    builder.setMessage(R.string.fire_revoke_device_confirm_message);
                    // The positive button runs ClickDispatcher tag 1 on the activity, and the
                    // negative button has no listener. TargetDialogShowListener tag 2 is passed to
                    // buildDialog.
                    DialogUtils.buildDialog(builder.setPositiveButton(R.string.fire_revoke_device_confirm_positive, new ClickDispatcher(activity, 1))
                            .setNegativeButton(R.string.fire_revoke_device_confirm_negative, null), new TargetDialogShowListener(activity, 2)).show();
                }
                return;
            }
            default: {
                SubscriptionActivity activity = this.activity;
                int requestCode = SubscriptionActivity.REQUEST_CODE;
                activity.onFireRedeemTrigger();
                return;
            }
        }
    }
}
