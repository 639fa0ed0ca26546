package app.playback;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Waits for the list's item animations to finish, then posts the next step-2 check with one
 * more attempt counted.
 */
public final class PendingItemAnimation implements RecyclerView.ItemAnimator.ItemAnimatorFinishedListener {
    public final int position;
    public final int attempt;
    public final int requestId;
    public final RecyclerView recyclerView;
    public final PositionCallback callback;

    public PendingItemAnimation(int position, int attempt, int requestId, RecyclerView recyclerView, PositionCallback callback) {
        this.position = position;
        this.attempt = attempt;
        this.requestId = requestId;
        this.recyclerView = recyclerView;
        this.callback = callback;
    }

    @Override
    public void onAnimationsFinished() {
        recyclerView.post(new AnimationStepRunnable(attempt + 1, position, requestId, recyclerView, callback));
    }
}
