// SubscriptionClickListener kind 2 (the pairing button of SubscriptionActivity), as recovered: it reads
// isRequestPending() and retryPanel, which the tree's SubscriptionActivity has under no name (another version of
// the screen), and attaches a SubscriptionTaskListener that exists nowhere in the tree; set apart as it is, out of
// the build. The kind 2 that stays does nothing.
package app.callbacks2;

import android.app.Dialog;
import android.view.View;

import app.sync3.EntitlementClient;
import app.sync3.PairingRetryScheduler;
import app.sync3.PremiumPairingTask;
import app.sync3.SyncCallbackHandler;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

import java.util.concurrent.ExecutorService;

final class SubscriptionClickListenerUnbuiltKinds {

    static void onPairingClick(SubscriptionClickListener listener) {
                SubscriptionActivity activity = listener.activity;
                // Ignored while the screen is finishing or destroyed, or while its dialog is
                // showing.
                if (activity.viewModel != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    Dialog dialog = activity.pairingDialog;
                    if (dialog == null || !dialog.isShowing()) {
                        boolean requestPending = activity.isRequestPending();
                        View retryPanel = activity.retryPanel;
                        // While a request is pending, only the retry panel and the action strip
                        // change; no new task starts.
                        if (requestPending) {
                            if (retryPanel != null) {
                                boolean stillPending = activity.isRequestPending();
                                activity.retryPanel.setVisibility(stillPending ? View.GONE : View.VISIBLE);
                                activity.updateActionItems(true);
                            }
                        } else {
                            if (retryPanel != null) {
                                retryPanel.setEnabled(false);
                            }
                            activity.updateActionItems(true);
                            PairingRetryScheduler scheduler = activity.viewModel.purchaseRepository;
                            EntitlementClient client = scheduler.repository;
                            // The lock is static, so the check-and-set of pendingTask is atomic
                            // across all instances. Clicks that land together share one task.
                            Object lock = EntitlementClient.cacheLock;
                            Task task;
                            // Reuse a running request instead of starting a second one
                            synchronized (lock) {
                                Task runningTask = EntitlementClient.pendingTask;
                                if (runningTask != null && !runningTask.isComplete()) {
                                    task = EntitlementClient.pendingTask;
                                } else {
                                    ExecutorService executor = EntitlementClient.executor;
                                    task = Tasks.call(executor, new PremiumPairingTask(client, 0));
                                    EntitlementClient.pendingTask = task;
                                    // The completion listener runs on the same executor as the
                                    // task.
                                    task.addOnCompleteListener(executor, new com.google.firebase.remoteconfig.c_2(task));
                                }
                            }
                            // Listeners are attached outside the lock. A reused task that has
                            // already completed still delivers to listeners added later.
                            task.addOnSuccessListener(new SyncCallbackHandler(scheduler, 2));
                            task.addOnSuccessListener(new SubscriptionTaskListener(activity, 3)).addOnFailureListener(new SubscriptionTaskListener(activity, 4));
                        }
                    }
                }
    }
}
