/*
 * When the watched view detaches from its window, hands the stored token and RecyclerView to
 * PortalWrap: cancelPortal when an anchor view was given, otherwise restorePortalState. Attaching
 * does nothing.
 */
package app.expand;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class AttachScrollListener implements View.OnAttachStateChangeListener {

    public final RecyclerView recyclerView;

    public final View anchor;

    public final long token;

    public AttachScrollListener(long token, View view, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.anchor = view;
        this.token = token;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        long j = this.token;
        View view2 = this.anchor;
        RecyclerView recyclerView = this.recyclerView;
        // A null anchor selects the restore path instead of the cancel path.
        if (view2 != null) {
            PortalWrap.cancelPortal(j, view2, recyclerView);
        } else {
            PortalWrap.restorePortalState(recyclerView, j);
        }
    }
}
