/*
 * Runnable that performs one splash-screen startup step on whatever thread runs it. Only the
 * content-count branch hands its result back to the activity, and it does so through the UI
 * thread.
 */
package app.epg3;

import androidx.media3.common.util.ContentCountResult;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.SplashActivity;

/**
 * Kind 0 continues with a null result and the message. Kinds 1 and 2 both pass the message to
 * loadSessionAsync. Other kinds count stored content.
 */
public final class SplashStartupTask implements Runnable {
    public final /* synthetic */ int kind;
    public final /* synthetic */ SplashActivity activity;
    public final /* synthetic */ String message;

    public /* synthetic */ SplashStartupTask(SplashActivity splashActivity, String message, int kind) {
        this.kind = kind;
        this.activity = splashActivity;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                int unused = SplashActivity.LAUNCH_MODE_UNKNOWN;
                SplashActivity splashActivity = this.activity;
                splashActivity.handleSessionResult(null, message);
                return;
            case 1:
                int unused2 = SplashActivity.LAUNCH_MODE_UNKNOWN;
                this.activity.loadSessionAsync(message);
                return;
            case 2:
                int unused3 = SplashActivity.LAUNCH_MODE_UNKNOWN;
                this.activity.loadSessionAsync(message);
                return;
            default:
                int unused4 = SplashActivity.LAUNCH_MODE_UNKNOWN;
                // failed starts true and is cleared only after countAll returns, so a database
                // error reports failure with hasContent false.
                boolean failed = true;
                boolean hasContent = false;
                try {
                    // Any stored playlist counts as content; zero rows gives hasContent false.
                    hasContent = AppDatabase.getInstance(this.activity.getApplicationContext()).playlistDao().countAll() > 0;
                    failed = false;
                } catch (Exception e) {
                    // Ignore
                }

                // runOnUiThread runs ContentCountResult on the UI thread, at once if the caller is
                // already on it, so the activity handles the count there.
                this.activity.runOnUiThread(new ContentCountResult(this.activity, failed, message, hasContent));
                return;
        }
    }
}
