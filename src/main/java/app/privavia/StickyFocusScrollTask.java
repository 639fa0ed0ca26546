/*
 * Two-stage scroll-and-focus task for the layout dialog's list. Mode 0 scrolls the list to
 * position using the sticky layout manager, then posts a mode 1 copy of itself; mode 1 then
 * focuses the row's view at that position. Both stages act only while the fragment is ready, its
 * revision still equals the stored token and its selectedType is still the stored item. A task
 * queued before a later refresh or type change therefore does nothing.
 */
package app.privavia;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.privavia.ui.PrivaViaLayoutDialogFragment;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.ui.ContentType;

public final class StickyFocusScrollTask implements Runnable {
    public final int mode;
    public final PrivaViaLayoutDialogFragment fragment;
    public final int token;
    public final ContentType adapterItem;
    public final RecyclerView list;
    public final int position;

    /**
     * token should be the fragment revision read when the task is created; if the revision changes
     * later, the task does nothing.
     */
    public StickyFocusScrollTask(PrivaViaLayoutDialogFragment fragment, int token, ContentType adapterItem, RecyclerView list, int position, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.token = token;
        this.adapterItem = adapterItem;
        this.list = list;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                PrivaViaLayoutDialogFragment fragment = this.fragment;
                if (fragment.isReady()) {
                    int currentRevision = fragment.revision;
                    int expectedRevision = this.token;
                    if (expectedRevision == currentRevision) {
                        if (fragment.selectedType == this.adapterItem) {
                            RecyclerView recycler = this.list;
                            RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();
                            StickyFocusLinearLayoutManager stickyLayoutManager;
                            // With any other layout manager the scroll is skipped, but the focus
                            // step is still posted.
                            if (layoutManager instanceof StickyFocusLinearLayoutManager) {
                                stickyLayoutManager = (StickyFocusLinearLayoutManager) layoutManager;
                            } else {
                                stickyLayoutManager = null;
                            }
                            int targetPosition = this.position;
                            if (stickyLayoutManager != null) {
                                stickyLayoutManager.scrollToPositionSticky(recycler, targetPosition);
                            }
                            // Focus the row once the scroll has been laid out
                            recycler.post(new StickyFocusScrollTask(fragment, expectedRevision, this.adapterItem, recycler, targetPosition, 1));
                        }
                    }
                }
                return;
            }
            default: {
                PrivaViaLayoutDialogFragment fragment = this.fragment;
                if (fragment.isReady()) {
                    int currentRevision = fragment.revision;
                    if (this.token == currentRevision) {
                        if (fragment.selectedType == this.adapterItem) {
                            // findViewHolderForAdapterPosition returns null when the row is not
                            // laid out, for example while still off screen, and then no focus is
                            // requested.
                            RecyclerView.ViewHolder holder = this.list.findViewHolderForAdapterPosition(this.position);
                            if (holder != null) {
                                View targetView = holder.itemView;
                                if (targetView != null) {
                                    targetView.requestFocus();
                                }
                            }
                        }
                    }
                }
                return;
            }
        }
    }
}
