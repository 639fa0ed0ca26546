// Part of CloudSyncTaskListener mode 0 (sign-in success on SubscriptionActivity) that cannot compile here: it reads
// a pendingRequest that the tree's SubscriptionActivity has under no name (another version of the screen); set
// apart as it is, out of the build. What stays in mode 0 refreshes the premium UI only.
package app.callbacks2;

import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

import account.PremiumManager;

final class CloudSyncTaskListenerUnbuiltKinds {

    static void afterSignIn(SubscriptionActivity subscriptionActivity) {
                    
                    // The follow-up is posted only while a request is pending.
                    if (subscriptionActivity.pendingRequest != null) {
                        PremiumManager.post(new SubscriptionUiRunnable(subscriptionActivity, 4));
                    }
    }
}
