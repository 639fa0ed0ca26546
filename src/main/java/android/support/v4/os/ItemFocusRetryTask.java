package android.support.v4.os;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives focus to the item at position once the list has laid it out. Posted after a scroll or an
 * item change; while the item's view is not there yet it posts itself again, attempts[0] counting
 * the tries (the same 30 ms step and 60 tries as the search screen's section scroll).
 */
public final class ItemFocusRetryTask implements Runnable {
    public final int position;
    public final RecyclerView recyclerView;
    public final int[] attempts;

    public ItemFocusRetryTask(int position, RecyclerView recyclerView, int[] attempts) {
        this.position = position;
        this.recyclerView = recyclerView;
        this.attempts = attempts;
    }

    @Override
    public final void run() {
        RecyclerView rv = recyclerView;
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        View view = holder != null ? holder.itemView : null;
        if (view != null && view.isFocusable() && (view.requestFocus() || view.hasFocus())) {
            return;
        }
        int attempt = attempts[0];
        attempts[0] = attempt + 1;
        if (attempt < 60) {
            rv.postDelayed(this, 30L);
        }
    }
}
