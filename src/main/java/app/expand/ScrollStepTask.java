/*
 * Runnable whose kind picks one step on a RecyclerView and anchor under a token. Kind 0 checks
 * PortalWrap.isPortalRunning and, only if it is running, scrolls to position 0 and then runs a
 * kind 1 task. Kinds 1 and 2 call endPortalAnimated, and any other kind calls cancelPortal.
 */
package app.expand;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollStepTask implements Runnable {

    // Selects the step this task performs when run.
    public final int kind;

    public final RecyclerView recyclerView;

    public final View anchor;

    public final long token;

    /**
     * Always builds kind 0, the step that starts the chain.
     */
    public ScrollStepTask(long token, View anchor, RecyclerView recyclerView) {
        this.kind = 0;
        this.recyclerView = recyclerView;
        this.token = token;
        this.anchor = anchor;
    }

    public ScrollStepTask(RecyclerView recyclerView, View view, long token, int kind) {
        this.kind = kind;
        this.recyclerView = recyclerView;
        this.anchor = view;
        this.token = token;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                RecyclerView recyclerView = this.recyclerView;
                long j = this.token;
                // When no portal is running for this token, kind 0 does nothing.
                if (PortalWrap.isPortalRunning(recyclerView, j)) {
                    PortalWrap.scrollThenRun(recyclerView, 0, j, new ScrollStepTask(recyclerView, this.anchor, j, 1));
                    return;
                }
                return;
            case 1:
                View view = this.anchor;
                PortalWrap.endPortalAnimated(this.token, view, this.recyclerView);
                return;
            case 2:
                View view2 = this.anchor;
                PortalWrap.endPortalAnimated(this.token, view2, this.recyclerView);
                return;
            default:
                View view3 = this.anchor;
                PortalWrap.cancelPortal(this.token, view3, this.recyclerView);
                return;
        }
    }
}
