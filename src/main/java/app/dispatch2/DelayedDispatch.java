package app.dispatch2;

import app.epg3.WatchlistController;

/**
 * A runnable posted with a delay; kind picks what it does when it runs.
 * Kind 1: the dwell check EpgFocusChangeListener schedules (300 ms) while focus rests on an EPG
 * item. It fires the controller only if no reset raised requestSeq after it was scheduled.
 */
public final class DelayedDispatch implements Runnable {
    public final Object target;
    public final long requestId;
    public final int kind;

    public DelayedDispatch(Object target, long requestId, int kind) {
        this.target = target;
        this.requestId = requestId;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 1: {
                WatchlistController controller = (WatchlistController) this.target;
                // confirmRemove clears this pending runnable, marks the item handled and sends the
                // request with a check that the sequence still matches.
                if (controller.requestSeq == this.requestId) {
                    controller.confirmRemove();
                }
                break;
            }
            default:
                break;
        }
    }
}
