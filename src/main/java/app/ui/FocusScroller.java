/*
 * Moves focus to one item inside a nested horizontal row of an outer section list, retrying over
 * several frames until that item can take focus. attach records the target (section key, item
 * position, the item's key and the view focused at that moment), registers pre-draw and detach
 * callbacks and runs updateFocus once; after that, each onPreDraw runs updateFocus again. Each
 * pass scrolls the outer list to the section, then scrolls the section's row so the item is in
 * view, then requests focus on it. reset removes the callbacks and clears the target, and it runs
 * on success, on detach, and whenever the target can no longer be reached.
 */
package app.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;
import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager;

import java.util.ArrayList;

public final class FocusScroller implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {

    public RecyclerView recyclerView;
    public SectionId key;
    public String lookupKey;
    public int position;
    public View savedFocus;
    public boolean smooth;
    public boolean scrolled;
    public int lastIndex = RecyclerView.NO_POSITION;
    public MyWaveSectionViewHolder holder;

    public final MyWaveSectionAdapter adapter;

    public FocusScroller(MyWaveSectionAdapter adapter) {
        this.adapter = adapter;
    }

    public final void updateFocus() {
        MyWaveSectionAdapter owner = this.adapter;
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView == null) {
            return;
        }

        ArrayList<SectionData> sections = owner.sections;
        int index = owner.indexOfSection(key);
        // Each of these means the target is gone or unreachable for good, so the request is
        // dropped rather than retried.
        if (!recyclerView.isAttachedToWindow() || !recyclerView.isShown() || recyclerView.getAdapter() != owner || index < 0 || sections.get(index).items.isEmpty()) {
            reset();
            return;
        }

        View focus = recyclerView.getRootView().findFocus();
        if (focus != null && focus != savedFocus) {
            // Walk up from the focused view; if focus has left the list, give up
            // unless the originally focused view has been detached.
            while (true) {
                if (focus == null) {
                    if (savedFocus != null && !savedFocus.isAttachedToWindow()) {
                        break;
                    }
                    reset();
                    return;
                } else if (focus == recyclerView) {
                    break;
                } else {
                    ViewParent parent = focus.getParent();
                    focus = parent instanceof View ? (View) parent : null;
                }
            }
        }

        // These conditions are temporary, so the pass returns without resetting and the next
        // pre-draw tries again.
        if (!recyclerView.hasWindowFocus() || recyclerView.isComputingLayout()) {
            return;
        }

        String lookupKey = this.lookupKey;
        // When the item had a key, its position is looked up again by that key, with the stored
        // position as a hint, so an item that moved within its section is still found; if the key
        // is gone the request is dropped.
        if (lookupKey != null) {
            SectionId sectionId = key;
            int pos = position;
            int idx = owner.indexOfSection(sectionId);
            int i = idx < 0 ? RecyclerView.NO_POSITION :
                    MyWaveSectionAdapter.findItemPosition(sections.get(idx).items, lookupKey, pos);
            if (i == RecyclerView.NO_POSITION) {
                reset();
                return;
            }
            if (i != position) {
                position = i;
                // Clearing holder makes the row scroll below run again for the new position.
                holder = null;
            }
        }

        // The section's index changed after the outer scroll was issued, for example because
        // sections were inserted above it, so the scroll is issued again; a smooth scroll is not
        // stopped first, and the new one replaces it.
        if (scrolled && lastIndex != index) {
            if (!smooth) {
                recyclerView.stopScroll();
            }
            scrolled = false;
            holder = null;
        }

        // The outer scroll is issued only once per section index; scrolled and lastIndex keep
        // later pre-draws from restarting it every frame.
        if (!scrolled) {
            scrolled = true;
            lastIndex = index;
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof TopSnappingLinearLayoutManager) {
                if (smooth) {
                    ((TopSnappingLinearLayoutManager) manager).smoothScrollToPositionTopSnap(recyclerView, index, 0);
                } else {
                    ((TopSnappingLinearLayoutManager) manager).scrollToPositionTopSnap(recyclerView, index, 0);
                }
            } else if (smooth) {
                recyclerView.smoothScrollToPosition(index);
            } else {
                recyclerView.scrollToPosition(index);
            }
        }

        // Adapter positions are not reliable while updates are pending, so the view holder lookup
        // waits for a later frame.
        if (recyclerView.hasPendingAdapterUpdates()) {
            return;
        }

        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
        if (!(holder instanceof MyWaveSectionViewHolder)) {
            return;
        }

        MyWaveSectionViewHolder sectionHolder = (MyWaveSectionViewHolder) holder;
        RecyclerView itemsView = sectionHolder.itemsView;
        SectionId sectionId = key;
        SectionData section = sectionHolder.section;
        // The holder at that position may still be bound to another section, so the row is used
        // only once it shows the target section.
        if (section == null || !section.header.equals(sectionId)) {
            return;
        }

        // The row scroll runs once per holder; a new or rebound holder starts it again.
        if (this.holder != sectionHolder) {
            this.holder = sectionHolder;
            int pos = position;
            RecyclerView.Adapter adapter = itemsView.getAdapter();
            if (adapter != null && adapter.getItemCount() != 0) {
                // The position is clamped to the row's current size, so position 12 in a row of 5
                // items becomes 4.
                pos = Math.max(0, Math.min(pos, adapter.getItemCount() - 1));
                RecyclerView.LayoutManager itemsManager = itemsView.getLayoutManager();
                itemsView.stopScroll();
                boolean sticky = itemsManager instanceof StickyLinearLayoutManager;
                if (sticky) {
                    StickyLinearLayoutManager m = (StickyLinearLayoutManager) itemsManager;
                    m.bumpRequestId();
                    m.scrollSuppressed = false;
                }

                View itemView = null;
                if (itemsManager != null) {
                    itemView = itemsManager.findViewByPosition(pos);
                }

                // The row is scrolled only when the item is not laid out yet or is clipped by the
                // row's padded edges; with width 1000 and padding 48 on each side, an item whose
                // right edge is at 980 passes 952 and triggers a scroll.
                if (itemsView.isLayoutRequested() || itemsView.hasPendingAdapterUpdates() || itemView == null ||
                        itemsManager.getDecoratedLeft(itemView) < itemsView.getPaddingLeft() ||
                        itemsManager.getDecoratedRight(itemView) > itemsView.getWidth() - itemsView.getPaddingRight()) {
                    if (sticky) {
                        ((StickyLinearLayoutManager) itemsManager).scrollToPositionSticky(itemsView, pos);
                    } else {
                        itemsView.scrollToPosition(pos);
                    }
                }
            }
        }

        // Focus is requested only once the outer list has no layout pending, so the item is
        // already in its final place.
        if (!recyclerView.isLayoutRequested()) {
            int pos = position;
            CardAdapter adapter = sectionHolder.rowAdapter;
            if (itemsView.isComputingLayout() || itemsView.isLayoutRequested() || itemsView.hasPendingAdapterUpdates() || adapter.items.size() == 0) {
                return;
            }
            // The position is clamped again, this time against the card adapter's own item list.
            pos = Math.max(0, Math.min(pos, adapter.items.size() - 1));
            RecyclerView.ViewHolder itemView = itemsView.findViewHolderForAdapterPosition(pos);
            // A successful focus ends the request; if the view is hidden or refuses focus, nothing
            // is reset and the next frame retries.
            if (itemView != null && itemView.itemView.isShown() && itemView.itemView.requestFocus()) {
                reset();
            }
        }
    }

    public final void reset() {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            ViewTreeObserver observer = recyclerView.getViewTreeObserver();
            // removeOnPreDrawListener throws on an observer that is no longer alive, so the check
            // is needed once the view tree has changed.
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener(this);
            }
            this.recyclerView.removeOnAttachStateChangeListener(this);
        }
        this.recyclerView = null;
        key = null;
        lookupKey = null;
        savedFocus = null;
        holder = null;
        scrolled = false;
        lastIndex = RecyclerView.NO_POSITION;
    }

    public final void attach(RecyclerView recyclerView, SectionId key, int position, boolean smooth) {
        String id = adapter.getItemKeyAt(key, position);
        // A repeated call with the same list, section, position and item key leaves the running
        // request alone instead of restarting its scroll.
        if (this.recyclerView != recyclerView || !key.equals(this.key) || position != this.position
                || !TextUtils.equals(id, this.lookupKey)) {
            reset();
            if (!smooth) {
                recyclerView.stopScroll();
            }
            this.recyclerView = recyclerView;
            this.key = key;
            this.position = position;
            lookupKey = id;
            this.smooth = smooth;
            // The focus at this moment is kept so updateFocus can tell whether the user has since
            // moved focus elsewhere.
            savedFocus = recyclerView.getRootView().findFocus();
            recyclerView.addOnAttachStateChangeListener(this);
            recyclerView.getViewTreeObserver().addOnPreDrawListener(this);
            updateFocus();
            // updateFocus may already have succeeded or given up and reset, leaving recyclerView
            // null; otherwise a frame is requested so onPreDraw runs even if nothing else
            // invalidates the list.
            if (this.recyclerView != null) {
                this.recyclerView.postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        reset();
    }

    @Override
    public final boolean onPreDraw() {
        updateFocus();
        return true;
    }
}
