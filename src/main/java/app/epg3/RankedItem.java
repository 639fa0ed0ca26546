package app.epg3;

import kotlin.jvm.internal.Ref;

/**
 * Focus callback handed to RecyclerFocusHelper.requestFocusOnRecycler by ViewPositionRetryRunnable
 * (kind 5): it runs once the row reports focus and records that in the shared flag, so the caller
 * posts no further retry.
 */
public final class RankedItem implements Runnable {
    public final Ref.BooleanRef focused;
    public final int kind;

    public RankedItem(Ref.BooleanRef focused, int kind) {
        this.focused = focused;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 5:
                focused.element = true;
                return;
            default:
                return;
        }
    }
}
