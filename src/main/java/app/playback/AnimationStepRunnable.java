/*
 * Runs one step of a scroll-to-position chain on a RecyclerView, handing the work to
 * RecyclerFocusHelper according to stepType. Steps 0 and 3, and any other unlisted value, bump
 * offset by one. Step 1 bumps count. Step 2 first checks the item animator: it either scrolls now
 * or waits for running item animations to end, through a PendingItemAnimation listener or a posted
 * step-4 runnable. Fields are final, so the deferred step-4 runnable is a new instance.
 */
package app.playback;

import androidx.recyclerview.widget.RecyclerView;

public final class AnimationStepRunnable implements Runnable {
    public final int count;
    public final PositionCallback callback;
    public final RecyclerView recyclerView;
    public final int stepType;
    public final int index;
    public final int offset;

    /**
     * Always builds a step-2 instance, the one that checks item animations. The argument order
     * differs from the six-argument constructor.
     */
    public AnimationStepRunnable(int index, int offset, int count, RecyclerView recyclerView, PositionCallback positionCallback) {
        this.stepType = 2;
        this.recyclerView = recyclerView;
        this.index = index;
        this.offset = offset;
        this.callback = positionCallback;
        this.count = count;
    }

    @Override
    public final void run() {
        switch (this.stepType) {
            case 0:
                RecyclerFocusHelper.scrollWhenReady(this.index, this.offset + 1, this.count, this.recyclerView, this.callback);
                break;
            case 1:
                RecyclerFocusHelper.retryScroll(this.index, this.offset, this.count + 1, this.recyclerView, this.callback);
                break;
            case 2:
                RecyclerView pendingPosition = this.recyclerView;
                androidx.recyclerview.widget.RecyclerView.ItemAnimator itemAnimator = pendingPosition.getItemAnimator();
                PositionCallback positionCallback = this.callback;
                int i7 = this.index;
                int newStartBlockOffset = this.offset;
                int pageAdjustment = this.count;
                if (itemAnimator != null && itemAnimator.isRunning()) {
                    // Once index reaches 6 it stops waiting and scrolls even though animations are
                    // still running, with the second argument restarted at 0. For example, index 6
                    // with offset 12 calls scrollWhenReady(12, 0, count, ...).
                    if (i7 >= 6) {
                        RecyclerFocusHelper.scrollWhenReady(newStartBlockOffset, 0, pageAdjustment, pendingPosition, positionCallback);
                        break;
                    } else {
                        PendingItemAnimation animation = new PendingItemAnimation(newStartBlockOffset, i7, pageAdjustment, pendingPosition, positionCallback);
                        // Waits for running item animations before the next step (isRunning(listener)
                        // registers the listener while animations run)
                        if (!itemAnimator.isRunning(animation)) {
                            // The six-argument constructor swaps the roles, so the new index is
                            // the old offset and the new offset is the old index. With index 2 and
                            // offset 7, the step-4 runnable falls to the default branch and calls
                            // scheduleRetry(7, 3, count, ...).
                            pendingPosition.post(new AnimationStepRunnable(pendingPosition, newStartBlockOffset, positionCallback, i7, pageAdjustment, 4));
                            break;
                        }
                    }
                } else {
                    // With no animator, or when no item animation is running, it scrolls now with a fresh
                    // attempt count.
                    RecyclerFocusHelper.scrollWhenReady(newStartBlockOffset, 0, pageAdjustment, pendingPosition, positionCallback);
                    break;
                }
                break;
            case 3:
                RecyclerFocusHelper.scheduleRetry(this.index, this.offset + 1, this.count, this.recyclerView, this.callback);
                break;
            default:
                RecyclerFocusHelper.scheduleRetry(this.index, this.offset + 1, this.count, this.recyclerView, this.callback);
                break;
        }
    }

    public AnimationStepRunnable(RecyclerView recyclerView, int index, PositionCallback positionCallback, int offset, int count, int stepType) {
        this.stepType = stepType;
        this.recyclerView = recyclerView;
        this.index = index;
        this.callback = positionCallback;
        this.offset = offset;
        this.count = count;
    }

}
