package androidx.fragment.app;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One attempt to bring a list row into place: scrolls the list to the target position, and once
 * the row's holder is laid out focuses it, stops the attach listener and runs the reveal. Until
 * then it retries on the next animation frame, at most twenty times, and then reveals the list
 * anyway. Kinds 2 and 3 behave the same.
 */
public final class RowFocusRetry implements Runnable {
    private static final int MAX_ATTEMPTS = 20;

    public final RecyclerView recyclerView;
    public final int position;
    public final RecyclerView.OnChildAttachStateChangeListener[] listeners;
    public final Runnable reveal;
    public final int[] attempts;
    public final int kind;

    public RowFocusRetry(RecyclerView recyclerView, int position, RecyclerView.OnChildAttachStateChangeListener[] listeners,
                Runnable reveal, int[] attempts, int kind) {
        this.recyclerView = recyclerView;
        this.position = position;
        this.listeners = listeners;
        this.reveal = reveal;
        this.attempts = attempts;
        this.kind = kind;
    }

    @Override
    public final void run() {
        RecyclerView rv = this.recyclerView;
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(this.position);
        if (holder != null) {
            holder.itemView.requestFocus();
            finish(rv);
            return;
        }
        if (this.attempts[0] == 0) {
            rv.scrollToPosition(this.position);
        }
        this.attempts[0]++;
        if (this.attempts[0] < MAX_ATTEMPTS) {
            rv.postOnAnimation(this);
        } else {
            finish(rv);
        }
    }

    private void finish(RecyclerView rv) {
        if (this.listeners[0] != null) {
            rv.removeOnChildAttachStateChangeListener(this.listeners[0]);
        }
        this.reveal.run();
    }
}
