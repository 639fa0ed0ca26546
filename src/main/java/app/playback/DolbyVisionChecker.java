package app.playback;

import android.os.Handler;
import android.os.Looper;

import app.epg3.DeferredTargetRunnable;

/**
 * Schedules a delayed task while the preview plays Dolby Vision video. All work runs on the main
 * looper.
 */
public final class DolbyVisionChecker {
    // The fragmentHolder and owner fields, the constructor that sets them and checkDolbyVisionFormat are in DolbyVisionCheckerUnbuiltKinds.
    public final Handler handler = new Handler(Looper.getMainLooper());
    public DeferredTargetRunnable pendingHide;
    public boolean paused;
    public boolean blocked;

    public final void cancelPendingHide() {
        if (this.pendingHide != null) {
            this.handler.removeCallbacks(this.pendingHide);
            this.pendingHide = null;
        }
    }
}
