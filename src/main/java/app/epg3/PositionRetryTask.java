/*
 * Tries to focus a list position, scrolling toward it and retrying a limited number of times. Mode
 * 0 checks the position against contentFilter.items and focuses directly when the item is visible.
 * If not, it scrolls and queues a mode 1 task 45 ms later. Mode 1 lowers retries by one and posts
 * mode 0 again. Any other mode passes the position to scheduleFocusRetry with one more retry.
 * activity.pendingAction holds the task currently queued and is set to null where the loop ends in
 * mode 0.
 */
package app.epg3;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;

public final class PositionRetryTask implements Runnable {
    public final int mode;
    public final FilmsActivity activity;
    public final int position;
    public final int retries;

    public PositionRetryTask(FilmsActivity activity, int position, int retries, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.position = position;
        this.retries = retries;
    }

    @Override
    public final void run() {
        int m = this.mode;
        int retries = this.retries;
        int position = this.position;
        FilmsActivity activity = this.activity;

        switch (m) {
            case 0:
                // An out-of-range position ends the loop and clears pendingAction.
                if (position >= 0 && position < activity.contentFilter.items.size()) {
                    boolean noScroll = activity.isPositionVisible(position);
                    // Already visible: try focusing it directly.
                    if (noScroll && activity.tryFocusItem(position)) {
                        return;
                    }
                    // The retry check follows the focus attempt, so a visible item is still tried
                    // once with zero retries left. Starting at 2 retries and never succeeding runs
                    // mode 0 three times before stopping.
                    if (retries <= 0) {
                        activity.pendingAction = null;
                        return;
                    }
                    // Scroll toward the position, then retry shortly after.
                    if (!noScroll) {
                        activity.scrollToPosition2(position);
                    }
                    // The next task is stored in pendingAction before it is posted, so the field
                    // always names the task now queued.
                    PositionRetryTask next = (PositionRetryTask) (activity.pendingAction = new PositionRetryTask(activity, position, retries, 1));
                    activity.listView.postDelayed(next, 45L);
                    return;
                }
                activity.pendingAction = null;
                return;
            case 1:
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                // Retries are lowered here, between attempts, not in mode 0.
                int i = retries - 1;
                View listView = activity.listView;
                // Without a list view or content filter the loop stops here and nothing more is
                // queued.
                if (listView == null || activity.contentFilter == null) return;
                listView.post(activity.pendingAction = new PositionRetryTask(activity, position, i, 0));
                return;
            default:
                DecelerateInterpolator interpolator2 = FilmsActivity.DECELERATE_INTERPOLATOR;
                // Other modes hand the position back to the activity with retries raised by one.
                activity.scheduleFocusRetry(position, retries + 1);
        }
    }
}
