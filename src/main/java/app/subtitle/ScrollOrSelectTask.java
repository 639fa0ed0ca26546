/*
 * Runnable posted for the subtitle dialog tabs, working in one of two modes. Mode 0 scrolls the
 * tab strip so the selected tab is centered, clamped to the scrollable range: a tab at left 300
 * and width 100 in a 400-wide strip targets 300 + 50 - 200 = 150. Any other mode refocuses the
 * selected tab's remembered row, but only while the dialog root is shown.
 */
package app.subtitle;

import android.view.View;
import android.widget.HorizontalScrollView;

public final class ScrollOrSelectTask implements Runnable {
    public final int mode;
    public final SubtitleDialogTabs owner;

    public ScrollOrSelectTask(SubtitleDialogTabs owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override public final void run() {
        switch (mode) {
            case 0: {
                View tab = owner.tabViews[owner.selectedTab];
                HorizontalScrollView scroll = owner.tabScroll;
                // Skipped when the strip is hidden or has no child, since child 0 supplies the
                // content width for the clamp.
                if (!scroll.isShown() || scroll.getChildCount() == 0) {
                    break;
                }
                int maxScroll = Math.max(0, scroll.getChildAt(0).getWidth() - scroll.getWidth());
                int target = tab.getLeft() + tab.getWidth() / 2 - scroll.getWidth() / 2;
                target = Math.max(0, Math.min(target, maxScroll));
                scroll.smoothScrollTo(target, 0);
                break;
            }
            default:
                if (owner.root.isShown()) {
                    owner.selectRow(owner.lastRows[owner.selectedTab]);
                }
                break;
        }
    }
}
