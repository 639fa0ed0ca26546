/*
 * PositionCallback that scrolls through the StickyLinearLayoutManager's scrollToPositionSticky,
 * passing the RecyclerView and position straight through.
 */
package app.playback;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;

public final class StickyScrollCallback implements PositionCallback {
    public final int variant;
    public final StickyLinearLayoutManager layoutManager;

    public StickyScrollCallback(StickyLinearLayoutManager stickyLinearLayoutManager, int variant) {
        this.variant = variant;
        this.layoutManager = stickyLinearLayoutManager;
    }

    @Override
    public final void scrollTo(RecyclerView recyclerView, int i7) {
        // Both branches make the same call, so variant has no effect on the scroll.
        switch (this.variant) {
            case 0:
                this.layoutManager.scrollToPositionSticky(recyclerView, i7);
                return;
            default:
                this.layoutManager.scrollToPositionSticky(recyclerView, i7);
                return;
        }
    }
}
