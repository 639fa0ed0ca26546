/*
 * Click handler for premium prompts, with the action chosen by classId. It can open the
 * subscription screen, or open that screen with purchase restore started automatically and closing
 * on success. It can also open the trial presentation when a trial can still start, or show the
 * already-used notice otherwise. Every branch closes the prompt and then calls onCancel2 on the
 * listener.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import account.PremiumManager;

import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

public final class SubscriptionClickListener implements View.OnClickListener {
    public final int classId;
    public final Activity ctx;
    public final MenuCallback listener;

    public SubscriptionClickListener(Activity ctx, MenuCallback listener, int classId) {
        this.classId = classId;
        this.ctx = ctx;
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        int i = this.classId;
        MenuCallback listener = this.listener;
        Activity ctx = this.ctx;
        // Cases 0 to 2 and 3 to 5 do the same work and close the premium dialog; case 6 and the
        // default close the overlay instead. Example: classId 4 restores purchases and dismisses
        // the premium dialog, while 7 or any other unlisted value takes the trial path.
        switch (i) {
            case 0:
                ctx.startActivity(new Intent(ctx, SubscriptionActivity.class));
                AppUtils.dismissPremiumDialog();
                listener.onCancel2();
                break;
            case 1: {
                Intent intent = new Intent(ctx, SubscriptionActivity.class);
                // These two extras make SubscriptionActivity restore purchases at once and close
                // after a successful restore; the keys must match what that activity reads.
                intent.putExtra("com.albevo.wave_iptv.ui.activities.extra.AUTO_RESTORE_PURCHASES", true);
                intent.putExtra("com.albevo.wave_iptv.ui.activities.extra.CLOSE_ON_RESTORE_SUCCESS", true);
                ctx.startActivity(intent);
                AppUtils.dismissPremiumDialog();
                listener.onCancel2();
                break;
            }
            case 2:
                // canStartTrial is checked at click time, so a trial used since the prompt opened
                // leads to the already-used notice instead.
                if (PremiumManager.getInstance(ctx).canStartTrial()) {
                    ctx.startActivity(new Intent(ctx, PremiumTrialPresentationActivity.class));
                    AppUtils.dismissPremiumDialog();
                    listener.onCancel2();
                    break;
                } else {
                    AppUtils.showTrialAlreadyUsed(ctx);
                    AppUtils.dismissPremiumDialog();
                    listener.onCancel2();
                    break;
                }
            case 3:
                ctx.startActivity(new Intent(ctx, SubscriptionActivity.class));
                AppUtils.dismissPremiumDialog();
                listener.onCancel2();
                break;
            case 4: {
                Intent intent = new Intent(ctx, SubscriptionActivity.class);
                intent.putExtra("com.albevo.wave_iptv.ui.activities.extra.AUTO_RESTORE_PURCHASES", true);
                intent.putExtra("com.albevo.wave_iptv.ui.activities.extra.CLOSE_ON_RESTORE_SUCCESS", true);
                ctx.startActivity(intent);
                AppUtils.dismissPremiumDialog();
                listener.onCancel2();
                break;
            }
            case 5:
                if (PremiumManager.getInstance(ctx).canStartTrial()) {
                    ctx.startActivity(new Intent(ctx, PremiumTrialPresentationActivity.class));
                    AppUtils.dismissPremiumDialog();
                    listener.onCancel2();
                    break;
                } else {
                    AppUtils.showTrialAlreadyUsed(ctx);
                    AppUtils.dismissPremiumDialog();
                    listener.onCancel2();
                    break;
                }
            case 6:
                ctx.startActivity(new Intent(ctx, SubscriptionActivity.class));
                AppUtils.dismissOverlay();
                listener.onCancel2();
                break;
            default:
                // Unlike the cases above, onCancel2 is called once after the if/else rather than
                // in each branch; the outcome is the same.
                if (PremiumManager.getInstance(ctx).canStartTrial()) {
                    ctx.startActivity(new Intent(ctx, PremiumTrialPresentationActivity.class));
                    AppUtils.dismissOverlay();
                } else {
                    AppUtils.showTrialAlreadyUsed(ctx);
                    AppUtils.dismissOverlay();
                }
                listener.onCancel2();
                break;
        }
    }
}
