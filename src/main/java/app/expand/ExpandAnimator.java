/*
 * Animates expanding and collapsing a group of rows in a RecyclerView whose header rows have view
 * type 1 and child rows view type 0. animateExpansion records each visible row's top by stable id.
 * For an expand it runs an ExpandStartTask at once. For a collapse it first fades the group's
 * visible, unfocused child rows and hands the task to their listeners. The task applies the change
 * and registers a one-shot pre-draw ExpandChildAnimator that animates rows from their old tops.
 * cancelAnimations bumps generation, and any task or animator built under an older value does
 * nothing.
 */
package app.expand;

import android.util.LongSparseArray;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.fragment.app.m_2;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.OneShotPreDrawListener;
import app.sports.IdFilter;

import app.epg3.AnimationEndListener;

import com.albevo.wavetvplayer.R;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class ExpandAnimator {
    /**
     * The pre-draw listener registered by ExpandStartTask; non-null while that child animation is
     * still waiting to run.
     */
    public OneShotPreDrawListener animator;
    /**
     * Views given property animations, so cancelViewAnimations can return them to rest.
     */
    public final HashSet<View> animatingViews = new HashSet<>();
    /**
     * Set while a collapse fade runs; cleared by cancelAnimations and by ExpandStartTask.
     */
    public ExpandStartTask pendingStart;
    public Runnable pendingEnd;
    public RecyclerView.Adapter pendingAdapter;
    /**
     * Held weakly so a detached icon view is not kept alive. Together with expandedItemId and
     * targetRotation, it lets cancelAnimations snap the arrow to its final angle.
     */
    public WeakReference expandIcon;
    public long expandedItemId = -1;
    public float targetRotation;
    public int generation;

    public static int findItemPosition(RecyclerView.Adapter adapter, long id) {
        // Linear scan on every call. Only header rows match, so a child row that shares the id is
        // ignored; returns the first match.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == 1 && adapter.getItemId(i) == id) return i;
        }
        return -1;
    }

    public static void resetView(View v) {
        if (v == null) return;
        v.animate().cancel();
        // View.animate() returns the same animator for a view each time, so the delay and listener
        // are cleared before the next animation could inherit them.
        v.animate().setStartDelay(0L).setListener(null);
        v.setAlpha(1f);
        v.setTranslationY(0f);
    }

    public final void expandItem(RecyclerView recyclerView, long id, boolean expand) {
        // Cancels pending expansion work without snapping the previous arrow, since its record is
        // replaced below.
        cancelAnimations(recyclerView, false);
        if (recyclerView == null || recyclerView.getAdapter() == null) return;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Group header ids are shifted into the negative range.
        long groupId = Math.max(0L, id) + Long.MIN_VALUE;
        // Example: id 5 maps to Long.MIN_VALUE + 5, and any negative id maps to Long.MIN_VALUE
        // itself.
        int p = findItemPosition(adapter, groupId);
        if (p == -1) return;
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(p);
        // If the header is not laid out there is nothing to rotate.
        if (holder == null) return;
        ImageView icon = holder.itemView.findViewById(R.id.ivPlaylistExpanded);
        if (icon == null) return;
        icon.animate().cancel();
        icon.setImageResource(R.drawable.baseline_expand_more_24);
        expandIcon = new WeakReference<>(icon);
        expandedItemId = groupId;
        // 180 degrees means expanded and 0 collapsed, the same convention ExpandChildAnimator
        // uses.
        targetRotation = expand ? 180f : 0f;
        icon.animate().rotation(targetRotation)
                .setStartDelay(0L).setDuration(160L)
                .setInterpolator(new DecelerateInterpolator(1.5f))
                .start();
    }

    public final void animateViewIn(View v, long delay, int gen) {
        // Cancelling first stops any running animation on the view before the new one starts.
        v.animate().cancel();
        animatingViews.add(v);
        v.animate().alpha(1f).translationY(0f).setStartDelay(delay)
                .setDuration(170L)
                .setInterpolator(new DecelerateInterpolator(1.5f))
                .setListener(new AnimationEndListener(this, gen, v))
                .start();
    }

    public final void cancelAnimations(RecyclerView recyclerView, boolean resetIcon) {
        // Voids every ExpandStartTask and ExpandChildAnimator created before this call.
        generation++;
        pendingStart = null;
        pendingEnd = null;
        pendingAdapter = null;
        OneShotPreDrawListener pending = animator;
        animator = null;
        // Detached so the registered pre-draw callback never fires.
        if (pending != null) pending.removeListener();
        cancelViewAnimations();
        if (recyclerView != null) {
            // Every attached child returns to full alpha and zero offset, including rows faded by
            // a collapse.
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                resetView(recyclerView.getChildAt(i));
            }
        }
        // With resetIcon false, the arrow keeps its current rotation and its record.
        if (!resetIcon) return;
        Reference iconRef = expandIcon;
        ImageView icon = iconRef != null ? (ImageView) iconRef.get() : null;
        long id = expandedItemId;
        float target = targetRotation;
        expandIcon = null;
        expandedItemId = -1;
        if (icon == null) return;
        icon.animate().cancel();
        icon.animate().setStartDelay(0L);
        // A null RecyclerView leaves v null, so the icon is not snapped.
        View v = recyclerView != null ? recyclerView.findContainingItemView(icon) : null;
        RecyclerView.ViewHolder vh = v != null ? recyclerView.getChildViewHolder(v) : null;
        // Only snap the icon if it is still bound to the same group.
        if (vh != null && vh.getItemId() == id) {
            icon.setRotation(target);
        }
    }

    public final boolean isAnimating() {
        // True while a collapse waits to start, a pre-draw animation is registered, or any view is
        // still tracked as animating.
        return pendingStart != null || animator != null || !animatingViews.isEmpty();
    }

    public final void cancelViewAnimations() {
        // Iterates a copy, so the loop is unaffected if the set changes while animations are
        // cancelled.
        for (View view : new ArrayList<>(animatingViews)) {
            resetView(view);
        }
        animatingViews.clear();
    }

    public final void animateExpansion(RecyclerView recyclerView, IdFilter expandState,
                          Runnable onDone, Runnable endAction) {
        cancelAnimations(recyclerView, false);
        // Read after the cancel's bump, so this call's tasks stay current until the next cancel.
        int animGeneration = generation;
        if (recyclerView.getItemAnimator() != null) {
            // Removing the default item animator keeps its change animations from running
            // alongside the manual ones; it is not restored here.
            recyclerView.setItemAnimator(null);
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();

        // Each of the three early exits applies the change without animation: onDone runs, then
        // endAction.
        if (!recyclerView.isAttachedToWindow()) {
            onDone.run();
            endAction.run();
            return;
        }
        // Stable ids are required because old row tops are stored by item id.
        if (adapter == null || !adapter.hasStableIds()) {
            onDone.run();
            endAction.run();
            return;
        }
        long groupId = Math.max(0L, expandState.id) + Long.MIN_VALUE;
        int groupPosition = findItemPosition(adapter, groupId);
        if (groupPosition == -1) {
            onDone.run();
            endAction.run();
            return;
        }
        // Remember current tops so moved rows can slide from their old place.
        LongSparseArray offsets = new LongSparseArray();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View v = recyclerView.getChildAt(i);
            long id = recyclerView.getChildViewHolder(v).getItemId();
            // Rows without an id (-1) cannot be matched after the change, so they are skipped.
            if (id != -1) offsets.put(id, v.getTop());
        }
        // compareAndSet on this flag in ExpandStartTask lets the task run at most once, whichever
        // caller reaches it first.
        AtomicBoolean started = new AtomicBoolean(false);
        ExpandStartTask startTask = new ExpandStartTask(
                this, animGeneration, started, recyclerView, adapter, onDone, groupId, expandState,
                offsets, endAction);

        if (expandState.active) {
            // Expanding applies the change immediately; the new rows animate in on the next
            // pre-draw.
            startTask.run();
            return;
        }

        // Collapsing: fade out the visible children first, then apply the change.
        pendingStart = startTask;
        // pendingStart keeps isAnimating true during the fade.
        pendingEnd = onDone;
        pendingAdapter = adapter;
        RecyclerView.Adapter currentAdapter = recyclerView.getAdapter();
        if (currentAdapter == null) {
            pendingStart = null;
            startTask.run();
            return;
        }
        // Example: with headers at 3 and 8, the children are 4 to 7 and groupEnd ends at 8. The
        // item count stops the scan for the last group.
        int groupEnd = groupPosition + 1;
        while (groupEnd < currentAdapter.getItemCount() && currentAdapter.getItemViewType(groupEnd) != 1) groupEnd++;

        ArrayList<View> channelViews = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int pos = recyclerView.getChildViewHolder(child).getBindingAdapterPosition();
            // The focused child is left untouched, so focus is never faded out.
            if (pos > groupPosition && pos < groupEnd && !child.hasFocus()
                    && currentAdapter.getItemViewType(pos) == 0) {
                channelViews.add(child);
            }
        }
        // With nothing visible to fade, the change is applied immediately.
        if (channelViews.isEmpty()) {
            pendingStart = null;
            startTask.run();
            return;
        }

        // 4 dp in pixels, e.g. 12 px at density 3.
        float px = 4f * recyclerView.getResources().getDisplayMetrics().density;
        AccelerateInterpolator interpolator = new AccelerateInterpolator(1.25f);
        // The counter starts at the number of fading views. It is shared with every view's
        // listener, along with the finished flag and the start task.
        AtomicInteger pending = new AtomicInteger(channelViews.size());
        AtomicBoolean finished = new AtomicBoolean(false);
        for (View channelView : channelViews) {
            channelView.animate().cancel();
            animatingViews.add(channelView);
            channelView.animate().alpha(0f).translationY(-px)
                    .setStartDelay(0L).setDuration(90L)
                    .setInterpolator(interpolator)
                    .setListener(new m_2(pending, finished, recyclerView, startTask))
                    .start();
        }
    }
}
