/*
 * Delayed EPG step that invokes the callback only if the fragment's pendingEpgTime still equals
 * this task's time, dropping superseded requests.
 */
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;

public final class PendingEpgTask implements Runnable {
    public final EpgFragment fragment;
    public final long expectedTime;
    public final EpgLoadCallback callback;

    public PendingEpgTask(EpgFragment fragment, long expectedTime, EpgLoadCallback callback) {
        this.fragment = fragment;
        this.expectedTime = expectedTime;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Long pendingTime = fragment.pendingEpgTime;
        if (pendingTime != null && pendingTime == this.expectedTime) {
            this.callback.invoke(this.expectedTime);
        }
        // The reference is cleared only if it still points at this task, so a newer pending task
        // survives.
        if (fragment.pendingEpgTask == this) {
            fragment.pendingEpgTask = null;
        }
    }
}
