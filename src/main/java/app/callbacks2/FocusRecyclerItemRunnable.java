package app.callbacks2;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

/**
 * A posted Runnable that attempts to focus a RecyclerView item.
 * It retries if the item is not given focus immediately.
 *
 * mode 0 — retry with a delay (in case the view hasn't been laid out yet).
 * mode 1 — single-shot: no delay, single attempt.
 */
public final class FocusRecyclerItemRunnable implements Runnable {
    // Delay before the single retry
    private static final long FOCUS_RETRY_DELAY_MS = 32L;

    /**
     * Only 0 and any other value matter: 0 may post one delayed retry, every other value makes a
     * single attempt.
     */
    public final int mode;
    public final int position;
    public final SubscriptionActivity activity;

    public FocusRecyclerItemRunnable(SubscriptionActivity activity, int pos, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.position = pos;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // A null holder, a null or disabled item view, or a refused focus request all lead
                // to the delayed retry below.
                RecyclerView.ViewHolder vh = activity.actionsRecycler.findViewHolderForAdapterPosition(position);
                // If focus is given immediately, nothing further needs to be done
                if (vh != null && vh.itemView != null && vh.itemView.isEnabled() && vh.itemView.requestFocus()) {
                    return;
                }
                // Otherwise, retry once more after a delay
                activity.actionsRecycler.postDelayed(new FocusRecyclerItemRunnable(activity, position, 1), FOCUS_RETRY_DELAY_MS);
                return;
            }
            default: {
                RecyclerView.ViewHolder vh = activity.actionsRecycler.findViewHolderForAdapterPosition(position);
                // This final attempt ignores the requestFocus result.
                if (vh != null && vh.itemView != null && vh.itemView.isEnabled()) {
                    vh.itemView.requestFocus();
                }
                return;
            }
        }
    }
}
