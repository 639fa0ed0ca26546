// FilmsActivityHandler.scheduleUiUpdate (films.adapter.LoadingListener), which nothing in this tree calls: its only callers are in app/content/ContentDeleteTaskUnbuiltKinds.kt (set-apart code), and it builds app.epg3.FilmsUiRunnable, which exists nowhere; set apart as it is, out of the build.
package app.epg3;

import com.albevo.wave_iptv.FilmsActivity;

public final class FilmsActivityHandlerUnbuiltKinds {

    public final int type;

    public final FilmsActivity activity;

    public FilmsActivityHandlerUnbuiltKinds(FilmsActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    public void scheduleUiUpdate(boolean enabled) {
        // false is a no-op; only true posts the UI update to the UI thread.
        if (!enabled) {
            return;
        }
        activity.runOnUiThread(new FilmsUiRunnable(activity, 3));
    }
}
