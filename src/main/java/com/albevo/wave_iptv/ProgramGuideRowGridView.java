package com.albevo.wave_iptv;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.epg3.BaseItem;

import com.albevo.wavetvplayer.R;

/**
 * The programs of one channel, laid out horizontally with widths that follow their durations.
 * The row is not scrolled on its own: it is kept at the pixel offset of the guide's timeline row,
 * which it tracks the same way the timeline does. An offset asked for while the row cannot
 * scroll yet (layout or adapter updates pending) is kept and applied after the next layout pass.
 */
public class ProgramGuideRowGridView extends RecyclerView {
    /**
     * Pixels scrolled from the start of the first program, growing towards later times in both
     * layout directions.
     */
    public int scrollOffset;
    public boolean hasPendingScroll;
    public int pendingScrollOffset;
    /**
     * True while a global layout listener is registered and has not seen a layout pass yet.
     */
    public boolean layoutPending;
    /**
     * Cell that focusItemView is moving focus to. While focus arrives there the row does not
     * scroll the cell into view, so it stays aligned with the timeline. Cleared after that frame.
     */
    public View pendingFocusView;
    public BaseItem channel;
    public Fragment programGuideFragment;

    /**
     * Observer the layout listener was added to. A row registered while detached uses a floating
     * observer, which is merged into the window's one on attach, so both are tried on removal.
     */
    public ViewTreeObserver registeredObserver;

    /**
     * Removes itself on the first layout pass, so each registration handles one pass.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            removeLayoutListener();
            layoutPending = false;
            handleLayoutReady(ProgramGuideRowGridView.this);
        }
    };

    public ProgramGuideRowGridView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new RowLayoutManager(context, this));
    }

    /**
     * Horizontal layout that leaves the row where it is when focus lands on the cell a focus
     * restore picked. Any other focus change scrolls the focused cell into view as usual.
     */
    public static final class RowLayoutManager extends LinearLayoutManager {
        public final ProgramGuideRowGridView row;

        public RowLayoutManager(Context context, ProgramGuideRowGridView row) {
            super(context, LinearLayoutManager.HORIZONTAL, false);
            this.row = row;
        }

        @Override
        public boolean requestChildRectangleOnScreen(@NonNull RecyclerView parent, @NonNull View child, @NonNull Rect rect, boolean immediate, boolean focusedChildVisible) {
            View pending = row.pendingFocusView;
            if (pending != null && (pending == child || isDescendant(pending, child))) {
                return false;
            }
            return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
        }
    }

    public static boolean isDescendant(View view, View ancestor) {
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            if (parent == ancestor) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }

    /**
     * In right-to-left layouts later times lie to the left, so a negative dx moves the offset
     * forward, as in the timeline row.
     */
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        scrollOffset += getLayoutDirection() == LAYOUT_DIRECTION_RTL ? -dx : dx;
        // The cells moved without a layout pass, so each places its title in its visible part again.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ProgramGuideItemView) ((ProgramGuideItemView<?>) getChildAt(i)).updateTitlePosition();
        }
    }

    /**
     * A new adapter is laid out from its first program, so the offset starts again at 0. The row
     * then waits for that layout and moves to the timeline, unless an offset is asked for first.
     */
    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        scrollOffset = 0;
        awaitLayout();
    }

    /**
     * Only a swap that recycles the old views restarts the layout at the first program. Without
     * it, the kept views hold their positions and the offset stays valid.
     */
    @Override
    public void swapAdapter(@Nullable Adapter adapter, boolean removeAndRecycleExistingViews) {
        super.swapAdapter(adapter, removeAndRecycleExistingViews);
        if (removeAndRecycleExistingViews) {
            scrollOffset = 0;
            awaitLayout();
        }
    }

    /**
     * True while a scroll now would act on stale children: a layout is requested or awaited, or
     * adapter changes have not been laid out.
     */
    public final boolean isLayoutPending() {
        return layoutPending || isLayoutRequested() || hasPendingAdapterUpdates();
    }

    /**
     * Puts the row at the given timeline offset, at once when it is laid out and after the next
     * layout pass otherwise. A later request replaces one still waiting.
     */
    public final void scrollToTimeOffset(int offset) {
        pendingScrollOffset = offset;
        hasPendingScroll = true;
        runDeferredUpdate(this);
    }

    /**
     * Used while the timeline scrolls, for rows that cannot follow its relative steps. The
     * absolute offset is kept and reached once the row is laid out.
     */
    public final void applyScrollOffset(int offset) {
        scrollToTimeOffset(offset);
    }

    /**
     * After the timeline jumped: a fling or smooth scroll of the row still running would move it
     * away again, so it is stopped before the row is put at the offset.
     */
    public final void syncScrollOffset(int offset) {
        stopScroll();
        scrollToTimeOffset(offset);
    }

    /**
     * Applies the waiting offset when the row can scroll, or waits for the next layout pass. A
     * null row is ignored, since the row may be gone by the time a posted update runs.
     */
    public static void runDeferredUpdate(ProgramGuideRowGridView row) {
        if (row == null) {
            return;
        }
        if (row.isLayoutPending()) {
            row.awaitLayout();
        } else {
            row.applyPendingScroll();
        }
    }

    /**
     * Runs after a layout pass the row waited for. If another layout or adapter update is already
     * queued, it waits once more, since the children just laid out are stale again.
     */
    public static void handleLayoutReady(ProgramGuideRowGridView row) {
        if (row.isLayoutRequested() || row.hasPendingAdapterUpdates()) {
            row.awaitLayout();
            return;
        }
        row.applyPendingScroll();
    }

    public final void awaitLayout() {
        if (!layoutPending) {
            layoutPending = true;
            registeredObserver = getViewTreeObserver();
            registeredObserver.addOnGlobalLayoutListener(layoutListener);
        }
    }

    public final void removeLayoutListener() {
        ViewTreeObserver current = getViewTreeObserver();
        if (current.isAlive()) {
            current.removeOnGlobalLayoutListener(layoutListener);
        }
        ViewTreeObserver registered = registeredObserver;
        registeredObserver = null;
        if (registered != null && registered != current && registered.isAlive()) {
            registered.removeOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * A recycled row leaves the window's observer, so its listener does not fire for layouts of
     * other rows. An offset still waiting is kept and awaited again on the next attach.
     */
    @Override
    public void onDetachedFromWindow() {
        if (layoutPending) {
            removeLayoutListener();
            layoutPending = false;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (hasPendingScroll) {
            awaitLayout();
        }
    }

    /**
     * Scrolls by the difference to the target: the waiting offset if there is one, otherwise the
     * timeline's current offset. For example, at 200 with a target of 950 the row scrolls 750 px.
     * The content may end sooner, and then scrollOffset keeps what was really scrolled.
     */
    public final void applyPendingScroll() {
        if (getAdapter() == null) {
            return;
        }
        int target;
        if (hasPendingScroll) {
            target = pendingScrollOffset;
            hasPendingScroll = false;
        } else {
            ProgramGuideTimelineRow timeline = findTimelineRow();
            if (timeline == null) {
                return;
            }
            target = timeline.getCurrentScrollOffset();
        }
        int delta = target - scrollOffset;
        if (delta != 0) {
            scrollBy(getLayoutDirection() == LAYOUT_DIRECTION_RTL ? -delta : delta, 0);
        }
    }

    @Nullable
    public final ProgramGuideTimelineRow findTimelineRow() {
        Fragment fragment = programGuideFragment;
        View root = fragment != null ? fragment.getView() : null;
        if (root == null) {
            return null;
        }
        View timeline = root.findViewById(R.id.programguide_time_row);
        return timeline instanceof ProgramGuideTimelineRow ? (ProgramGuideTimelineRow) timeline : null;
    }

    /**
     * Focuses a cell of this row without scrolling the row. The cell is remembered only for this
     * frame, so later focus moves by key scroll as usual.
     */
    public final void focusItemView(View itemView) {
        if (itemView == null) {
            return;
        }
        pendingFocusView = itemView;
        itemView.requestFocus();
        post(() -> {
            // A newer request for another cell keeps its own marker.
            if (pendingFocusView == itemView) {
                pendingFocusView = null;
            }
        });
    }

    /**
     * The channel list that holds this row, whose focus state decides whether the row may take
     * focus back. Without one the direct parent is returned, and null once the row is detached.
     */
    @Nullable
    public final ViewGroup getParentGroup() {
        ViewParent parent = getParent();
        while (parent instanceof View) {
            if (parent instanceof RecyclerView) {
                return (ViewGroup) parent;
            }
            parent = parent.getParent();
        }
        ViewParent direct = getParent();
        return direct instanceof ViewGroup ? (ViewGroup) direct : null;
    }

    /**
     * The channel this row shows. A focus request posted for a channel checks it, so a row
     * rebound to another channel in the meantime is left alone.
     */
    @Nullable
    public final BaseItem getFocusItem() {
        return channel;
    }

    public final void setChannel(@Nullable BaseItem channel) {
        this.channel = channel;
    }

    /**
     * The fragment whose timeline row this row follows after a layout pass with no offset asked
     * for.
     */
    public final void setProgramGuideFragment(@Nullable Fragment fragment) {
        this.programGuideFragment = fragment;
    }
}
