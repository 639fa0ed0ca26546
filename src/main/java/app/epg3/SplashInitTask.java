/*
 * Runnable that builds the launch result for a home-screen launch target and then hands routing to
 * the UI thread. The build runs on whatever thread runs this task, and only SplashRoutingTask goes
 * through runOnUiThread, which runs it at once if already on the UI thread. The two kinds do the
 * same work and differ only in the kind number passed on to SplashRoutingTask.
 */
package app.epg3;

import android.content.Context;

import com.albevo.wave_iptv.SplashActivity;

import app.color.PinnedListStore;
import app.playback.HomeLaunchTarget;
import app.watchnext.TvHomeSync;

public final class SplashInitTask implements Runnable {
    public final int kind;
    public final SplashActivity activity;
    public final HomeLaunchTarget model;
    /**
     * Passed through unchanged to SplashRoutingTask.
     */
    public final boolean flag;

    @Override
    public final void run() {
        final int i = this.kind;
        switch (i) {
            case 0:
                final SplashActivity splashActivity = this.activity;
                Context applicationContext = splashActivity.getApplicationContext();
                final HomeLaunchTarget launchDestinationModel = this.model;
                // Given the application context, so buildLaunchResult gets a context that outlives
                // the activity.
                final PinnedListStore launchResult2 = TvHomeSync.buildLaunchResult(applicationContext, launchDestinationModel);
                splashActivity.runOnUiThread(new SplashRoutingTask(splashActivity, launchDestinationModel, this.flag, launchResult2, 0));
                return;
            default:
                final SplashActivity splashActivity2 = this.activity;
                Context applicationContext2 = splashActivity2.getApplicationContext();
                final HomeLaunchTarget launchDestinationModel2 = this.model;
                final PinnedListStore launchResult3 = TvHomeSync.buildLaunchResult(applicationContext2, launchDestinationModel2);
                splashActivity2.runOnUiThread(new SplashRoutingTask(splashActivity2, launchDestinationModel2, this.flag, launchResult3, 1));
                return;
        }
    }

    public SplashInitTask(SplashActivity splashActivity, HomeLaunchTarget homeLaunchTarget, boolean flag, int kind) {
        this.kind = kind;
        this.activity = splashActivity;
        this.model = homeLaunchTarget;
        this.flag = flag;
    }
}
