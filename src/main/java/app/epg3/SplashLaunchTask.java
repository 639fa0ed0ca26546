/*
 * Starts the next screen from the splash activity by one of two routes: startActivityAndFinish
 * with the destination, or starting the given intents directly and then finishing. Kind 0 takes
 * the first route only when a destination exists and no cloud session is active. Any other kind
 * takes it whenever no cloud session is active, passing the destination even if it is null.
 */
package app.epg3;

import android.content.Intent;

import app.playback.HomeLaunchTarget;
import com.albevo.wave_iptv.SplashActivity;

public final class SplashLaunchTask implements Runnable {
    public final int kind;
    public final SplashActivity activity;
    public final HomeLaunchTarget destination;
    public final boolean finishAfter;
    public final Intent[] intents;

    public SplashLaunchTask(SplashActivity activity, HomeLaunchTarget destination,
                            boolean finishAfter, Intent[] intent, int kind) {
        this.kind = kind;
        this.activity = activity; this.destination = destination;
        this.finishAfter = finishAfter; this.intents = intent;
    }

    @Override public final void run() {
        SplashActivity act = this.activity;
        HomeLaunchTarget destination = this.destination;
        boolean finishAfter = this.finishAfter;
        Intent[] intent = this.intents;


        switch (this.kind) {
            case 0: {
                if (destination != null && !act.hasCloudSession())
                    act.startActivityAndFinish(destination, finishAfter);
                else {
                    // A single intent goes to startActivity and any other count to
                    // startActivities; on this route the intents array is read, so it must not be
                    // null.
                    if (intent.length == 1) act.startActivity(intent[0]);
                    else act.startActivities(intent);
                    // Transition animations are disabled both before and after finish, around the
                    // screen change.
                    act.disableTransitionAnimation();
                    act.finish();
                    act.disableTransitionAnimation();
                }
                break;
            }
            default: {
                if (!act.hasCloudSession())
                    act.startActivityAndFinish(destination, finishAfter);
                else {
                    if (intent.length == 1) act.startActivity(intent[0]);
                    else act.startActivities(intent);
                    act.disableTransitionAnimation();
                    act.finish();
                    act.disableTransitionAnimation();
                }
                break;
            }
        }
    }
}
