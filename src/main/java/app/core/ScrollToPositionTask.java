/*
 * Runnable that looks up the view at a stored position in a StickyLinearLayoutManager and pins it
 * with stickChildInPlace. The boolean it passes is chosen by kind. It acts only while its
 * requestId still equals the manager's scrollRequestId, so a task queued for an earlier scroll
 * request does nothing once that id has changed. When the view is not laid out yet, it falls back
 * to posting a DeferredTask to the RecyclerView.
 */
package app.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.DeferredTask;

import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;

public final class ScrollToPositionTask implements Runnable {
    /**
     * Selects the flag handed on to both stickChildInPlace and DeferredTask: 0 gives false, and
     * every other value gives true.
     */
    public final int kind;
    public final StickyLinearLayoutManager layoutManager;
    public final RecyclerView recyclerView;
    /**
     * Compared with the manager's live scrollRequestId each time run executes.
     */
    public final int requestId;
    public final int position;

    /**
     * The argument order differs from the field order: position comes before requestId, and kind
     * comes last.
     */
    public ScrollToPositionTask(StickyLinearLayoutManager stickyLinearLayoutManager, RecyclerView recyclerView, int position, int requestId, int kind) {
        this.kind = kind;
        this.layoutManager = stickyLinearLayoutManager;
        this.recyclerView = recyclerView;
        this.position = position;
        this.requestId = requestId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                StickyLinearLayoutManager stickyLinearLayoutManager = this.layoutManager;
                // A mismatch means a newer request has replaced this one, so the attempt is
                // dropped. For example, a task built with id 3 does nothing once the manager holds
                // 4.
                if (this.requestId == stickyLinearLayoutManager.scrollRequestId) {
                    int i = this.position;
                    View viewS = stickyLinearLayoutManager.findViewByPosition(i);
                    RecyclerView recyclerView = this.recyclerView;
                    // When findViewByPosition returns null, the attempt is handed to a posted DeferredTask with the
                    // same request id, position and flag false.
                    if (viewS == null) {
                        recyclerView.post(new DeferredTask(stickyLinearLayoutManager, this.requestId, i, recyclerView, false));
                    } else {
                        stickyLinearLayoutManager.stickChildInPlace(recyclerView, viewS, false);
                    }
                }
                break;
            // Same steps as case 0, but with the flag set to true. Kinds 1, 2 or -1 all land here.
            default:
                StickyLinearLayoutManager stickyLinearLayoutManager2 = this.layoutManager;
                if (this.requestId == stickyLinearLayoutManager2.scrollRequestId) {
                    int i2 = this.position;
                    View viewS2 = stickyLinearLayoutManager2.findViewByPosition(i2);
                    RecyclerView recyclerView2 = this.recyclerView;
                    if (viewS2 == null) {
                        recyclerView2.post(new DeferredTask(stickyLinearLayoutManager2, this.requestId, i2, recyclerView2, true));
                    } else {
                        stickyLinearLayoutManager2.stickChildInPlace(recyclerView2, viewS2, true);
                    }
                }
                break;
        }
    }
}
