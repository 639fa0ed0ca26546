/*
 * Waits for the RecyclerView child at a given adapter position to attach, then focuses it,
 * unregisters the listener held in listeners[0] and runs the follow-up. Using a one-slot array
 * lets the caller place this listener there after building it, so it can remove itself. Both mode
 * values take the same path, and detach events are ignored.
 */
package app.epg3;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class FocusOnAttachListener implements androidx.recyclerview.widget.RecyclerView.OnChildAttachStateChangeListener {
    public final int mode;
    public final int position;
    public final androidx.recyclerview.widget.RecyclerView.OnChildAttachStateChangeListener[] listeners;
    public final Runnable onFocused;
    public final RecyclerView recyclerView;

    public FocusOnAttachListener(RecyclerView recyclerView, int position, androidx.recyclerview.widget.RecyclerView.OnChildAttachStateChangeListener[] listeners, Runnable onFocused, int mode) {
        this.mode = mode;
        this.recyclerView = recyclerView;
        this.position = position;
        this.listeners = listeners;
        this.onFocused = onFocused;
    }

    @Override
    public final void onChildViewDetachedFromWindow(View view) {
        switch (this.mode) {
            case 0: {
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public final void onChildViewAttachedToWindow(View view) {
        switch (this.mode) {
            case 0: {
                RecyclerView rv = this.recyclerView;
                // findContainingViewHolder maps the attached view back to its holder and returns
                // null for a view that is not an item of this RecyclerView.
                androidx.recyclerview.widget.RecyclerView.ViewHolder holder = rv.findContainingViewHolder(view);
                // getAdapterPosition returns -1 while the position is unknown, so such a holder
                // never matches a non-negative target.
                if (holder != null && holder.getAdapterPosition() == this.position) {
                    // Focus is requested first, and removing the listener afterwards keeps later
                    // attaches, such as those during a scroll, from taking focus again.
                    view.requestFocus();
                    // onFocused is cast to FadeInRunnable before it runs, so any other Runnable
                    // type throws ClassCastException at that point.
                    rv.removeOnChildAttachStateChangeListener(this.listeners[0]);
                    // Runs the FadeInRunnable after focus is set and listener removed
                    ((FadeInRunnable) this.onFocused).run();
                }
                break;
            }
            default: {
                RecyclerView rv = this.recyclerView;
                androidx.recyclerview.widget.RecyclerView.ViewHolder holder = rv.findContainingViewHolder(view);
                if (holder != null && holder.getAdapterPosition() == this.position) {
                    view.requestFocus();
                    rv.removeOnChildAttachStateChangeListener(this.listeners[0]);
                    // Runs the FadeInRunnable after focus is set and listener removed
                    ((FadeInRunnable) this.onFocused).run();
                }
                break;
            }
        }
    }
}
