/*
 * Runnable that launches a prepared playback Intent from FilmsActivity. It either hands the Intent
 * and its label to an external player or starts an in-app activity for a result. Mode 0 and the
 * default branch do identical work.
 */
package app.epg3;

import android.content.Intent;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;

import app.core.PlayerIntents;
import app.core.PlaylistUtils;

public final class IntentTask implements Runnable {
    public final int mode;
    public final FilmsActivity activity;
    public final Intent intent;
    public final String label;

    public IntentTask(FilmsActivity activity, Intent intent, String label, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.intent = intent;
        this.label = label;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int mode = this.mode;
        String label = this.label;
        Intent intent = this.intent;
        FilmsActivity activity = this.activity;
        switch (mode) {
            case 0:
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                // Posted tasks can run after the screen has begun closing; the check makes such a
                // late run do nothing.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // PlayerIntents.shouldOpenVodExternally picks the route; only the external path
                // uses label.
                if (PlayerIntents.shouldOpenVodExternally(activity)) {
                    PlaylistUtils.openExternalPlayer(activity, intent, label);
                    return;
                } else {
                    // The result comes back through FilmsActivity.onActivityResult with request
                    // code 3.
                    activity.startActivityForResult(intent, 3);
                    return;
                }
            default:
                DecelerateInterpolator decelerateInterpolator2 = FilmsActivity.DECELERATE_INTERPOLATOR;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (PlayerIntents.shouldOpenVodExternally(activity)) {
                    PlaylistUtils.openExternalPlayer(activity, intent, label);
                    return;
                } else {
                    activity.startActivityForResult(intent, 3);
                    return;
                }
        }
    }
}
