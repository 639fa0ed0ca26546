package androidx.media3.common.util;

import com.albevo.wave_iptv.SplashActivity;

import account.FlagSet2;

/**
 * The UI-thread half of SplashStartupTask's content count: hands the count back to the splash as a
 * session result (stored content counts as playlists present; a failed count as a failed check).
 */
public final class ContentCountResult implements Runnable {
    public final SplashActivity activity;
    public final boolean failed;
    public final String message;
    public final boolean hasContent;

    public ContentCountResult(SplashActivity activity, boolean failed, String message, boolean hasContent) {
        this.activity = activity;
        this.failed = failed;
        this.message = message;
        this.hasContent = hasContent;
    }

    @Override
    public final void run() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.handleSessionResult(new FlagSet2(false, hasContent, false, failed), message);
    }
}
