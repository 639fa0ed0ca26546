package util;

import android.content.Context;

import account.SessionManager;
import app.epg3.SeriesInfoCache;

/**
 * Creates, off the main thread, the shared instances the first screens read, so their set-up
 * (preferences, database handles) is not paid on the UI thread. A failure only skips that step.
 */
public final class BackgroundWarmup {
    private BackgroundWarmup() {
    }

    public static void run(Context context) {
        Context appContext = context.getApplicationContext();
        try {
            SessionManager.getInstance(appContext);
        } catch (RuntimeException ignored) {
            // warm-up only
        }
        try {
            SeriesInfoCache.getInstance(appContext);
        } catch (RuntimeException ignored) {
            // warm-up only
        }
    }
}
