/*
 * Deferred scroll step that restarts a RecyclerFocusHelper call with its second argument at 0.
 * Mode 0 calls scrollWhenReady and every other mode calls scheduleRetry; both pass position first
 * and offset third. The same values go to both calls, so mode only picks which method runs.
 */
package app.playback;

import androidx.recyclerview.widget.RecyclerView;

public final class DelayedLayoutRunnable implements Runnable {
    public final int mode;
    public final PositionCallback callback;
    public final int offset;
    public final int position;
    public final RecyclerView recyclerView;

    public DelayedLayoutRunnable(int position, int offset, int mode, RecyclerView recyclerView, PositionCallback positionCallback) {
        this.mode = mode;
        this.recyclerView = recyclerView;
        this.position = position;
        this.callback = positionCallback;
        this.offset = offset;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                RecyclerFocusHelper.scrollWhenReady(this.position, 0, this.offset, this.recyclerView, this.callback);
                return;
            default:
                RecyclerFocusHelper.scheduleRetry(this.position, 0, this.offset, this.recyclerView, this.callback);
                return;
        }
    }
}
