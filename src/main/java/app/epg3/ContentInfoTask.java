/*
 * Runnable that performs one of four deferred steps on a ContentMoreInfoActivity, chosen by mode.
 * Mode 0 refreshes the content, mode 1 scrolls the list to the top, mode 2 hides a fully faded
 * view, and any other mode updates the fade view. Mode 1 chains into a mode-3 task so the fade
 * update follows the scroll.
 */
package app.epg3;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;

public final class ContentInfoTask implements Runnable {
    public final int mode;
    public final ContentMoreInfoActivity activity;

    public ContentInfoTask(ContentMoreInfoActivity contentMoreInfoActivity, int mode) {
        this.mode = mode;
        this.activity = contentMoreInfoActivity;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        ContentMoreInfoActivity contentMoreInfoActivity = this.activity;
        switch (mode) {
            case 0:
                // The pending flag is cleared before the finishing check, so it is reset even when
                // the refresh is dropped.
                contentMoreInfoActivity.refreshPending = false;
                if (contentMoreInfoActivity.isFinishing() || contentMoreInfoActivity.isDestroyed()) {
                    return;
                }
                contentMoreInfoActivity.refreshContent();
                return;
            case 1:
                int flags = ContentMoreInfoActivity.stableFlags;
                RecyclerView recyclerView = contentMoreInfoActivity.contentList;
                if (recyclerView != null) {
                    StickyLinearLayoutManager stickyLinearLayoutManager = contentMoreInfoActivity.contentLayoutManager;
                    if (stickyLinearLayoutManager != null) {
                        // The sticky layout manager scrolls when present; otherwise the list
                        // scrolls itself.
                        stickyLinearLayoutManager.scrollToPositionSticky(recyclerView, 0);
                    } else {
                        recyclerView.scrollToPosition(0);
                    }
                    // Posting to the list runs updateFadeView(false) in the default branch on a
                    // later pass, after the scroll has been applied.
                    contentMoreInfoActivity.contentList.post(new ContentInfoTask(contentMoreInfoActivity, 3));
                    return;
                }
                return;
            case 2:
                // Only an alpha of exactly 0 hides the view; INVISIBLE keeps its layout space.
                if (contentMoreInfoActivity.fadeView.getAlpha() == 0.0f) {
                    contentMoreInfoActivity.fadeView.setVisibility(View.INVISIBLE);
                    return;
                }
                return;
            default:
                int defaultFlags = ContentMoreInfoActivity.stableFlags;
                contentMoreInfoActivity.updateFadeView(false);
                return;
        }
    }
}
