/*
 * Holds back the EPG fragment's first draw until the fragment reports it is ready or a timeout
 * passes. Returning false from onPreDraw cancels the current frame, so the check repeats on the
 * next frame. Once it decides, it records a marker, logs the outcome, sets firstFrameDone, removes
 * itself and calls onFirstFrameDrawn. The fragment supplies the start time, the timeout and the
 * readiness test.
 */
package app.epg3;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import com.albevo.wave_iptv.EpgFragment;

import nortador.Monitor;

public final class EpgFirstFrameListener implements ViewTreeObserver.OnPreDrawListener {
    public final EpgFragment fragment;
    public final View view;

    public EpgFirstFrameListener(EpgFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final boolean onPreDraw() {
        String marker;
        EpgFragment epgFragment = this.fragment;
        // After the decision, firstFrameDone lets any further call draw normally, even if this
        // listener is still attached.
        if (epgFragment.firstFrameDone) {
            return true;
        }
        View view = this.view;

        if (epgFragment.isAdded() && !epgFragment.isDetached()) {
            // Elapsed time is measured on the uptime clock from firstFrameStartMs. Example: start
            // 1000, now 1600, timeout 800 gives 600 < 800, so the frame is held.
            long uptimeMillis = SystemClock.uptimeMillis() - epgFragment.firstFrameStartMs;
            boolean ready = epgFragment.isFirstFrameReady();
            // Readiness wins over the timeout: when ready is true the ready marker is used even if
            // time has already run out.
            if (ready) {
                marker = "epg.first_frame.ready";
            } else {
                // keep holding the frame until the timeout expires
                if (uptimeMillis < epgFragment.firstFrameTimeoutMs) {
                    return false;
                }
                marker = "epg.first_frame.timeout";
            }
            Monitor.markCurrent(marker);
            epgFragment.logFirstFrame(ready ? "ready" : "timeout");
            epgFragment.firstFrameDone = true;
            epgFragment.removeFirstFrameListener(view);
            epgFragment.onFirstFrameDrawn();
        } else {
            // If the fragment is no longer added or is detached, the listener retires without a
            // marker, log or onFirstFrameDrawn, and the frame draws.
            epgFragment.firstFrameDone = true;
            epgFragment.removeFirstFrameListener(view);
        }
        return true;
    }
}
