/*
 * Applies an expand or collapse at most once, then registers ExpandChildAnimator for the next
 * pre-draw. ExpandAnimator.animateExpansion builds it and either runs it directly or leaves it to
 * the collapse fade. A bumped generation or the shared started flag turns any later run into a
 * no-op. The header arrow's current angle is read before onDone runs, so the animation continues
 * from wherever the arrow stands.
 */
package app.expand;

import android.util.LongSparseArray;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.OneShotPreDrawListener;
import app.sports.IdFilter;

import com.albevo.wavetvplayer.R;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ExpandStartTask implements Runnable {
    public final ExpandAnimator expander;
    public final int generation;
    public final AtomicBoolean started;
    public final RecyclerView recyclerView;
    public final RecyclerView.Adapter adapter;
    public final Runnable onDone;
    public final long itemId;
    public final IdFilter expandState;
    public final LongSparseArray offsets;
    public final Runnable endAction;

    public ExpandStartTask(ExpandAnimator expander, int generation,
                              AtomicBoolean started, RecyclerView recyclerView, 
                              RecyclerView.Adapter adapter, Runnable onDone, 
                              long itemId, IdFilter expandState, 
                              LongSparseArray offsets, Runnable endAction) {
        this.expander = expander;
        this.generation = generation;
        this.started = started;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.onDone = onDone;
        this.itemId = itemId;
        this.expandState = expandState;
        this.offsets = offsets;
        this.endAction = endAction;
    }

    @Override
    public final void run() {
        if (expander.generation != generation) return;
        // Only the first caller proceeds, e.g. one of several fade listeners.
        if (!started.compareAndSet(false, true)) return;
        expander.pendingStart = null;
        expander.pendingEnd = null;
        expander.pendingAdapter = null;
        // Returns the faded rows to rest before the change is applied.
        expander.cancelViewAnimations();

        // A swapped adapter ends the task without calling onDone or endAction.
        if (recyclerView.getAdapter() != adapter) return;
        // When detached, the change is applied without animation and endAction is not run.
        if (!recyclerView.isAttachedToWindow()) {
            onDone.run();
            return;
        }

        boolean expand = expandState.active;
        // Without a bound icon, the arrow starts from the opposite of its target.
        float startRotation = expand ? 0f : 180f;
        RecyclerView.Adapter currentAdapter = recyclerView.getAdapter();
        
        if (currentAdapter != null) {
            int position = ExpandAnimator.findItemPosition(currentAdapter, itemId);
            RecyclerView.ViewHolder holder = position != -1 ? recyclerView.findViewHolderForAdapterPosition(position) : null;
            ImageView icon = holder != null ? holder.itemView.findViewById(R.id.ivPlaylistExpanded) : null;
            if (icon != null) startRotation = icon.getRotation();
        }

        onDone.run();
        // Drops any earlier pre-draw listener, so only one is ever registered.
        OneShotPreDrawListener stale = expander.animator;
        expander.animator = null;
        if (stale != null) stale.removeListener();

        if (recyclerView.isAttachedToWindow()) {
            expander.animator = OneShotPreDrawListener.add(recyclerView,
                new ExpandChildAnimator(expander, generation, recyclerView, adapter, 
                        expandState, itemId, offsets, startRotation));
            // Requests a draw so the pre-draw listener fires.
            recyclerView.invalidate();
        }
        // Runs after onDone whether or not the animation was registered.
        endAction.run();
    }
}
