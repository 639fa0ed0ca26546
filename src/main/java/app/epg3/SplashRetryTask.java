package app.epg3;

import com.albevo.wave_iptv.SplashActivity;

/**
 * A delayed session-load retry of the splash screen. Kind 1 runs on the main thread after the
 * short delay, kind 3 on the retry executor; both start a new load tagged checkTag.
 */
public final class SplashRetryTask implements Runnable {
    public final SplashActivity activity;
    public final String checkTag;
    public final int kind;

    public SplashRetryTask(SplashActivity activity, String checkTag, int kind) {
        this.activity = activity;
        this.checkTag = checkTag;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // A retry that comes after the splash has been left starts nothing.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.loadSessionAsync(checkTag);
    }
}
