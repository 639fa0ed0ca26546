/*
 * Runnable that passes its RecyclerView and token to PortalWrap.restorePortalState when run; every
 * kind value leads to that same call.
 */
package app.expand;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollTask implements Runnable {

    public final int kind;

    public final RecyclerView recyclerView;

    public final long token;

    public ScrollTask(int kind, long token, RecyclerView recyclerView) {
        this.kind = kind;
        this.recyclerView = recyclerView;
        this.token = token;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                PortalWrap.restorePortalState(this.recyclerView, this.token);
                return;
            default:
                PortalWrap.restorePortalState(this.recyclerView, this.token);
                return;
        }
    }
}
