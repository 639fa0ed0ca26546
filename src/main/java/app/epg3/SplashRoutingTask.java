/*
 * Runnable that routes out of the splash screen once a launch decision is ready. It does nothing
 * if the activity is finishing or destroyed. Otherwise, without a cloud session it launches the
 * default target; with one it launches a fallback intent when no PinnedListStore was supplied, or
 * the store's intent array as a batch. The replace flag reaches each launch call unchanged.
 */
package app.epg3;

import com.albevo.wave_iptv.SplashActivity;

import app.color.PinnedListStore;
import app.playback.HomeLaunchTarget;

public final class SplashRoutingTask implements Runnable {
    public final boolean replace;
    public final SplashActivity activity;
    public final PinnedListStore result;
    public final HomeLaunchTarget target;
    public final int mode;

    public SplashRoutingTask(SplashActivity activity, HomeLaunchTarget target, boolean replace, PinnedListStore result, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.target = target;
        this.replace = replace;
        this.result = result;
    }


    @Override
    public final void run() {
        // Mode 0 and every other mode run identical steps, so mode does not change the routing.
        switch (this.mode) {
            case 0 -> {
                final SplashActivity activity = this.activity;
                final HomeLaunchTarget target = this.target;
                final boolean replaceCurrentTask = this.replace;
                final PinnedListStore result = this.result;

                int launchMode = SplashActivity.LAUNCH_MODE_UNKNOWN;

                final HomeLaunchTarget targetToUse = target;
                final boolean shouldReplace = replaceCurrentTask;

                // A posted Runnable can run after the activity has started finishing, so launches
                // are skipped in that state.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    PinnedListStore targetSet = result;

                    // The session check comes first, so without a cloud session the store is
                    // ignored even when it is non-null.
                    if (!activity.hasCloudSession()) {
                        activity.launchDefaultTarget(targetToUse, shouldReplace);
                    } else if (targetSet == null) {
                        android.content.Intent singleIntent = activity.buildFallbackIntent(targetToUse);
                        activity.launchSingleIntent(targetToUse, singleIntent, shouldReplace);
                    } else {
                        // Only the intent array taken from the store and the target reach
                        // launchIntentBatch; the store itself is not passed on.
                        android.content.Intent[] intents = targetSet.copyIntents();
                        activity.launchIntentBatch(targetToUse, intents, shouldReplace);
                    }
                }
            }
            default -> {
                final SplashActivity activity = this.activity;
                final HomeLaunchTarget target = this.target;
                final boolean replaceCurrentTask = this.replace;
                final PinnedListStore result = this.result;

                int launchMode = SplashActivity.LAUNCH_MODE_UNKNOWN;

                final HomeLaunchTarget targetToUse = target;
                final boolean shouldReplace = replaceCurrentTask;

                // Same guard and routing as mode 0.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    PinnedListStore targetSet = result;

                    if (!activity.hasCloudSession()) {
                        activity.launchDefaultTarget(targetToUse, shouldReplace);
                    } else if (targetSet == null) {
                        android.content.Intent singleIntent = activity.buildFallbackIntent(targetToUse);
                        activity.launchSingleIntent(targetToUse, singleIntent, shouldReplace);
                    } else {
                        android.content.Intent[] intents = targetSet.copyIntents();
                        activity.launchIntentBatch(targetToUse, intents, shouldReplace);
                    }
                }
            }
        }
    }
}
