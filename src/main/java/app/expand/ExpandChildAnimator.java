/*
 * Runs once, on the pre-draw after ExpandStartTask has applied an expand or collapse, to animate
 * the header arrow and the rows. It gives up if the ExpandAnimator's generation has moved on, the
 * list has detached or the adapter has changed. The arrow turns from the angle captured before the
 * change to 0 or 180 degrees. Each unfocused visible row then either slides from its old top in
 * offsets, fades in as a newly shown child, or, when collapsing, rises from slightly below.
 */
package app.expand;

import android.util.LongSparseArray;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.sports.IdFilter;

import com.albevo.wavetvplayer.R;

import java.lang.ref.WeakReference;

public final class ExpandChildAnimator implements Runnable {
    public final ExpandAnimator expander;
    public final int generation;
    public final RecyclerView recyclerView;
    public final RecyclerView.Adapter adapter;
    public final IdFilter expandState;
    public final long itemId;
    public final LongSparseArray offsets;
    public final float startRotation;

    public ExpandChildAnimator(ExpandAnimator expander, int generation, 
                                  RecyclerView recyclerView, 
                                  RecyclerView.Adapter adapter,
                                  IdFilter expandState, long itemId, 
                                  LongSparseArray offsets, float startRotation) {
        this.expander = expander;
        this.generation = generation;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.expandState = expandState;
        this.itemId = itemId;
        this.offsets = offsets;
        this.startRotation = startRotation;
    }

    @Override
    public final void run() {
        // Clears the expander's pre-draw reference only when this run is current, so a newer
        // listener's reference is not dropped.
        if (expander.generation == generation) expander.animator = null;
        if (expander.generation != generation) return;
        if (!recyclerView.isAttachedToWindow() || recyclerView.getAdapter() != adapter) return;

        RecyclerView.Adapter currentAdapter = recyclerView.getAdapter();
        if (currentAdapter == null) return;
        int p = ExpandAnimator.findItemPosition(currentAdapter, itemId);
        // First position after the group's children (next header or end of list).
        int tail;
        if (p == -1) {
            // With the header gone, tail stays -1 and the appear and collapse branches stay off,
            // because both require p != -1.
            tail = -1;
        } else {
            tail = p + 1;
            while (tail < currentAdapter.getItemCount() && currentAdapter.getItemViewType(tail) != 1) tail++;
        }

        // 6 dp in pixels.
        float px = 6f * recyclerView.getResources().getDisplayMetrics().density;
        boolean expanding = expandState.active;

        if (p != -1) {
            RecyclerView.ViewHolder h = recyclerView.findViewHolderForAdapterPosition(p);
            ImageView icon = h != null ? h.itemView.findViewById(R.id.ivPlaylistExpanded) : null;
            if (icon != null) {
                float targetRotation = expanding ? 180f : 0f;
                icon.animate().cancel();
                icon.setImageResource(R.drawable.baseline_expand_more_24);
                icon.setRotation(startRotation);
                // Recorded so cancelAnimations(..., true) can snap this arrow to its target.
                expander.expandIcon = new WeakReference<>(icon);
                expander.expandedItemId = h.getItemId();
                expander.targetRotation = targetRotation;
                // Example: start 90, target 180 gives progress 0.5, so 80 ms. Start 170 gives
                // about 0.056, so 8 ms, raised to the 60 ms floor. An arrow already at its target
                // is set directly.
                float progress = Math.min(1f, Math.abs(targetRotation - startRotation) / 180f);
                if (progress <= 0.01f) {
                    icon.setRotation(targetRotation);
                } else {
                    icon.animate().rotation(targetRotation)
                            .setStartDelay(0L)
                            .setDuration(Math.max(60L, (long) (progress * 160f)))
                            .setInterpolator(new DecelerateInterpolator(1.5f))
                            .start();
                }
            }
        }

        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View v = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(v);
            int pos = vh.getBindingAdapterPosition();
            // Rows that have no adapter position are skipped.
            if (pos == -1) continue;
            long id = vh.getItemId();
            // The old top is keyed by stable id; it is null if the row was not visible before the
            // change.
            Integer old = id != -1 ? (Integer) offsets.get(id) : null;
            boolean appear = expanding && p != -1 && pos > p && pos < tail 
                    && currentAdapter.getItemViewType(pos) == 0 && old == null;
            // The focused row is forced to its rest state and never animated.
            if (v.hasFocus()) {
                v.setAlpha(1f);
                v.setTranslationY(0f);
            } else {
                // Clears any leftover alpha, offset, delay and listener before a new animation is
                // chosen.
                ExpandAnimator.resetView(v);
                if (old != null) {
                    float d = old - v.getTop();
                    // Example: old top 300, new top 420 gives d = -120, so the row is drawn at 300
                    // and slides down into place. Moves of 1 px or less are not animated.
                    if (Math.abs(d) > 1f) {
                        v.setTranslationY(d);
                        expander.animateViewIn(v, 0L, generation);
                    }
                } else if (appear) {
                    // Stagger: the first child starts at 0 ms, the second at 10, the third at 20,
                    // and all later ones at 30.
                    long delay = Math.min(30L, Math.max(0, pos - p - 1) * 10L);
                    v.setAlpha(0f);
                    v.setTranslationY(-px);
                    expander.animateViewIn(v, delay, generation);
                } else if (!expanding && p != -1 && pos > p) {
                    v.setAlpha(0.88f);
                    v.setTranslationY(px);
                    expander.animateViewIn(v, 0L, generation);
                }
            }
        }
    }
}
