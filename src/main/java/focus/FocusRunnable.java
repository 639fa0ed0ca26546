package focus;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A focus hand-off posted on a list's animation frame, chosen by kind. Kind 10
 * (UpdateReportFragment.requestFocusAfterList): the target view takes focus once the list has
 * laid out its rows. While a layout or adapter update is still pending it waits one more frame,
 * at most MAX_FRAMES times (counted in the caller's shared counter), and then focuses the target
 * anyway. The flag is kept as the caller passes it; no caller shows what it changes.
 */
public final class FocusRunnable implements Runnable {
    private static final int MAX_FRAMES = 10;

    public final int kind;
    public final RecyclerView list;
    public final int[] counter;
    public final View target;
    public final boolean flag;

    public FocusRunnable(int kind, RecyclerView list, int[] counter, View target, boolean flag) {
        this.kind = kind;
        this.list = list;
        this.counter = counter;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public void run() {
        switch (kind) {
            case 10: {
                // A view that left the window takes no focus.
                if (target == null || !target.isAttachedToWindow()) {
                    return;
                }
                if ((list.isLayoutRequested() || list.hasPendingAdapterUpdates()) && counter[0] < MAX_FRAMES) {
                    counter[0]++;
                    list.postOnAnimation(this);
                    return;
                }
                target.requestFocus();
                return;
            }
            default:
                // Kinds nothing builds.
                return;
        }
    }
}
