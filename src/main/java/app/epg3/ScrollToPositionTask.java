/*
 * Restores the group list's scroll position after a back navigation. It acts only while
 * autoRestore is on and lastBackPress still equals this task's token. It picks a scroll call by
 * layout manager type, then applies the stored offsets. Example: token 5 with lastBackPress 6
 * means a newer back press happened, so this task does nothing.
 */
package app.epg3;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

public final class ScrollToPositionTask implements Runnable {
    public final FilmsActivity activity;
    public final long offsetX;
    public final long offsetY;
    public final int position;
    public final long token;
    public final RecyclerView.LayoutManager layoutManager;

    public ScrollToPositionTask(FilmsActivity filmsActivity, long token, RecyclerView.LayoutManager layoutManager, int position, long offsetX, long offsetY) {
        this.activity = filmsActivity;
        this.token = token;
        this.layoutManager = layoutManager;
        this.position = position;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public final void run() {
        FilmsActivity filmsActivity = this.activity;
        if (filmsActivity.autoRestore && filmsActivity.lastBackPress == this.token) {
            RecyclerView.LayoutManager recyclerLayoutManager = this.layoutManager;
            // The sticky manager is checked first, so it takes this branch even if it is also a
            // LinearLayoutManager.
            if (recyclerLayoutManager instanceof StickyFocusLinearLayoutManager) {
                ((StickyFocusLinearLayoutManager) recyclerLayoutManager).scrollToPositionSticky(filmsActivity.groupRecyclerView, this.position);
            } else if (recyclerLayoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) recyclerLayoutManager).scrollToPositionWithOffset(this.position, 0);
            } else {
                // Other layout managers only bring the item into view, without alignment.
                filmsActivity.groupRecyclerView.scrollToPosition(this.position);
            }
            // Offsets are applied after the position scroll, and the token is passed on so later
            // steps can check they are still current.
            filmsActivity.restoreScrollOffsets(this.offsetX, this.offsetY, this.token, 0);
        }
    }
}
