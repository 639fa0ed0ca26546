/*
 * Starts a prepared Intent from a ContentMoreInfoActivity as a Runnable, so a caller can post or
 * delay the launch instead of starting it inline. It also replaces the launch transition with the
 * platform fade-in and fade-out animations.
 */
package app.epg3;

import android.content.Intent;

import com.albevo.wave_iptv.ContentMoreInfoActivity;

public final class ActivityLauncher implements Runnable {
    public final int mode;
    public final ContentMoreInfoActivity activity;
    public final Intent intent;

    public ActivityLauncher(ContentMoreInfoActivity contentMoreInfoActivity, Intent intent, int i) {
        this.mode = i;
        this.activity = contentMoreInfoActivity;
        this.intent = intent;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int mode = this.mode;
        Intent intent = this.intent;
        ContentMoreInfoActivity activity = this.activity;
        switch (mode) {
            case 0:
                activity.startActivity(intent);
                // overridePendingTransition has to follow startActivity to apply to that launch.
                // Both switch branches run the same two steps, so every mode value gives the same
                // result.
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return;
            default:
                activity.startActivity(intent);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return;
        }
    }
}
