/*
 * Binds one search section into a row of the outer list: a title, an open button and a horizontal
 * item list whose adapter flags are copied from the shared GlobalSearchAdapter at construction and
 * again at each bind. bindRow replaces or extends the items, collapses the row when it is empty
 * and restores item focus. focusItem clamps a target to the visible range and aligns the row with
 * alignToRowTop before calling scrollAndFocus. scrollAndFocus focuses a laid-out item at once, or
 * falls back to scrolling and posted tasks. The open button shows only while the list rests at its
 * start, and focus leaves the button before it hides.
 */
package app.epg3;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks2.ChildAttachListener;
import app.core.ScrollEdgeFade;
import app.theme2.ThemeHelper;

import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;
import com.albevo.wavetvplayer.R;

import java.util.Collections;
import java.util.List;

/**
 * View holder for one search result section: a title, an optional open button and a horizontal item list
 * driven by a {@link StickyLinearLayoutManager}.
 */
public final class AnimatedViewHolder extends RecyclerView.ViewHolder {

    /**
     * Shared search settings. This holder reads their flags, sizes, recycled view pool and snap
     * offset, and writes per-section scroll positions into them.
     */
    public final GlobalSearchAdapter settings;
    public final TextView titleView;
    public final View actionButton;
    public final RecyclerView itemsView;
    public final SearchSectionItemAdapter adapter;
    public final StickyLinearLayoutManager layoutManager;

    /**
     * Item list height from the inflated layout, or WRAP_CONTENT when the list has no layout
     * params. applyListHeight uses it whenever the settings give no positive height.
     */
    public final int defaultHeight;

    /**
     * Pending target item, set by focusItem and scrollAndFocus. -1 means none. It is reset to -1
     * once an item takes focus, on the path for a direction of 48 or more, and when the row has no
     * items.
     */
    public int focusedPosition = -1;
    /**
     * Copied from isFocusCallback in scrollAndFocus and read right after. On the direction 0 path,
     * true makes it request focus on the list itself, and false makes it scroll to the item and
     * post a retry.
     */
    public boolean animateFocus = true;
    /**
     * Last bound data. bindRow compares it by reference to decide whether to replace the items or
     * extend them.
     */
    public PagingState rowData;
    /**
     * Current scroll listener. It is kept so bindRow can remove it before adding a new one, which
     * stops listeners piling up across rebinds.
     */
    public app.callbacks.ScrollDispatcher scrollListener;
    /**
     * A single shared instance, so scrollAndFocus can cancel a pending post of it with
     * removeCallbacks before posting it again.
     */
    public final app.epg3.ViewAnimationTask focusTask;

    public AnimatedViewHolder(GlobalSearchAdapter settings, View itemView) {
        super(itemView);
        this.settings = settings;

        titleView = itemView.findViewById(R.id.tvGlobalSearchAllSectionTitle);
        actionButton = itemView.findViewById(R.id.btnRowGridOpen);
        itemsView = itemView.findViewById(R.id.rvGlobalSearchAllItems);
        defaultHeight = (itemsView.getLayoutParams() != null) ? itemsView.getLayoutParams().height : ViewGroup.LayoutParams.WRAP_CONTENT;

        layoutManager = new StickyLinearLayoutManager(LinearLayoutManager.HORIZONTAL);
        layoutManager.stickyEnabled = true;
        layoutManager.setAnchorFraction(0.35f);
        layoutManager.setStickyCount(0);
        itemsView.setLayoutManager(layoutManager);
        ScrollEdgeFade.applyFadingEdgeSized(itemsView, 72f, ThemeHelper.resolveColorResource(R.color.colorPrimary, itemView.getContext()), 64f);
        // Sharing the adapter's pool lets item views be reused across all section rows, instead of
        // each row inflating its own.
        itemsView.setRecycledViewPool(settings.recycledViewPool);
        itemsView.setHasFixedSize(true);
        // With no item animator, inserts and full rebinds swap views without change animations.
        itemsView.setItemAnimator(null);
        itemsView.setPreserveFocusAfterLayout(true);
        itemsView.setItemViewCacheSize(12);
        // With FOCUS_AFTER_DESCENDANTS, the list takes focus itself only when none of its item
        // views accept it.
        itemsView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        itemsView.setFocusable(true);
        itemsView.setFocusableInTouchMode(false);
        focusTask = new app.epg3.ViewAnimationTask(this, 0);

        adapter = new SearchSectionItemAdapter(settings.activity, new androidx.leanback.app.h_2(this));
        // Each adapter flag is synced only when it differs, and each change forces a full rebind.
        // Negative sizes from the settings are clamped, so a selectedPosition of -1 gives a
        // forcedWidth of 0.
        if (adapter.fetchEnabled != settings.sectionsExpanded) {
            adapter.fetchEnabled = settings.sectionsExpanded;
            adapter.notifyDataSetChanged();
        }
        if (adapter.showSubtitles != settings.showExtras) {
            adapter.showSubtitles = settings.showExtras;
            adapter.notifyDataSetChanged();
        }
        if (adapter.forcedWidth != Math.max(0, settings.selectedPosition)) {
            adapter.forcedWidth = Math.max(0, settings.selectedPosition);
            adapter.notifyDataSetChanged();
        }
        if (adapter.forcedHeight != Math.max(0, settings.selectedOffset)) {
            adapter.forcedHeight = Math.max(0, settings.selectedOffset);
            adapter.notifyDataSetChanged();
        }
        adapter.setExtraTexts(settings.searchFilters);
        adapter.setCategoryNames(settings.stateFilters);
        itemsView.setAdapter(adapter);

        applyListHeight();

        itemsView.addOnChildAttachStateChangeListener(new ChildAttachListener(this, 4));

        itemsView.setOnKeyListener(new SearchRowDpadKeyListener(this, 0));

        if (actionButton != null) {
            actionButton.setOnClickListener(new app.ui.TargetClickDispatcher(this, 23));
            actionButton.setOnKeyListener(new SearchRowDpadKeyListener(this, 1));
        }

    }

    /**
     * Hides the open button at once, moving focus back into the list if the button held it.
     */
    public static void hideActionButton(AnimatedViewHolder holder) {
        View button = holder.actionButton;
        if (button != null && button.getVisibility() == View.VISIBLE) {
            // Focus moves to an item first, because the button is about to become unfocusable and
            // invisible.
            if (button.hasFocus()) {
                holder.focusItem(holder.currentFocusPosition());
            }
            // Cancels any running fade, so it can't change alpha or visibility after the values
            // set below.
            button.animate().cancel();
            button.setFocusable(false);
            button.setFocusableInTouchMode(false);
            button.setClickable(false);
            button.setAlpha(0f);
            // INVISIBLE keeps the button's space in the layout, unlike the GONE used when the row
            // has no items.
            button.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the item list height to settings.selectedSection when that is positive, else to
     * defaultHeight. For example, 0 with a layout height of 240 gives 240. The layout params are
     * written back only on a change, which avoids a needless relayout. Nothing happens when the
     * list has no layout params.
     */
    public void applyListHeight() {
        ViewGroup.LayoutParams lp = itemsView.getLayoutParams();
        if (lp == null) {
            return;
        }
        int rowHeight = (settings.selectedSection > 0) ? settings.selectedSection : defaultHeight;
        if (lp.height != rowHeight) {
            lp.height = rowHeight;
            itemsView.setLayoutParams(lp);
        }
    }

    /**
     * Binds a section: title, button state, adapter flags and height, then the item list, row
     * visibility, focus restore, a fresh scroll listener and a posted follow-up task. data must be
     * non-null and hold a section and an item list.
     */
    public void bindRow(PagingState data) {
        PagingState oldData = this.rowData;
        this.rowData = data;
        HomeSection section = data.section;
        List items = data.items;

        int labelRes = section.labelRes;
        titleView.setText(labelRes);
        boolean hasItems = items.size() > 0;
        // Here the button's visibility depends only on whether items exist. updateActionButton
        // applies the stricter start-of-list rule.
        if (actionButton != null) {
            actionButton.animate().cancel();
            actionButton.setAlpha(hasItems ? 1f : 0f);
            actionButton.setVisibility(hasItems ? View.VISIBLE : View.GONE);
        }

        if (adapter.fetchEnabled != settings.sectionsExpanded) {
            adapter.fetchEnabled = settings.sectionsExpanded;
            adapter.notifyDataSetChanged();
        }
        if (adapter.showSubtitles != settings.showExtras) {
            adapter.showSubtitles = settings.showExtras;
            adapter.notifyDataSetChanged();
        }
        if (adapter.forcedWidth != Math.max(0, settings.selectedPosition)) {
            adapter.forcedWidth = Math.max(0, settings.selectedPosition);
            adapter.notifyDataSetChanged();
        }
        if (adapter.forcedHeight != Math.max(0, settings.selectedOffset)) {
            adapter.forcedHeight = Math.max(0, settings.selectedOffset);
            adapter.notifyDataSetChanged();
        }
        adapter.setExtraTexts(settings.searchFilters);
        adapter.setCategoryNames(settings.stateFilters);
        applyListHeight();

        // Check if this is an update to an existing row
        boolean isUpdate = (oldData == data);
        List currentAdapterItems = adapter.items;
        int oldCount = currentAdapterItems.size();
        int newCount = items.size();

        boolean shouldRestoreFocus = false;
        // Focus is read before the items change, so the index refers to the focused item as it
        // was.
        int focusedIndex = getFocusedPosition();
        // Focus on the list itself counts as focused, but the restore below also needs a
        // focusedIndex of 0 or more. So only a focused item gets restored.
        boolean wasFocused = focusedIndex != -1 || itemsView.hasFocus() || itemsView.findFocus() != null;
        if (wasFocused) {
            shouldRestoreFocus = true;
        }

        boolean itemsChanged = false;
        // A different data object replaces the items outright. With the same object, an empty list
        // clears the adapter only if it had items, and a first fill or a shrink replaces
        // everything. Growth appends only the tail. An unchanged count leaves the adapter and
        // itemsChanged untouched.
        if (!isUpdate) {
            adapter.setItems(Collections.unmodifiableList(items));
            itemsChanged = true;
        } else if (newCount <= 0) {
            if (oldCount > 0) {
                adapter.setItems(Collections.emptyList());
                itemsChanged = true;
            }
        } else if (oldCount == 0 || newCount < oldCount) {
            adapter.setItems(Collections.unmodifiableList(items));
            itemsChanged = true;
        } else if (newCount > oldCount) {
            List immutableItems = Collections.unmodifiableList(items);
            List addition = immutableItems.subList(oldCount, newCount);
            if (addition != null && !addition.isEmpty()) {
                int start = currentAdapterItems.size();
                currentAdapterItems.addAll(addition);
                adapter.notifyItemRangeInserted(start, addition.size());
            }
            itemsChanged = true;
        }

        boolean hasVisibleItems = newCount > 0;
        itemsView.setVisibility(hasVisibleItems ? View.VISIBLE : View.GONE);
        // An empty section collapses to zero height and GONE, so the outer list shows no gap. The
        // cast assumes the row sits directly in a RecyclerView.
        ViewGroup.MarginLayoutParams rowLp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (rowLp != null) {
            rowLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rowLp.height = hasVisibleItems ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
            itemView.setLayoutParams(rowLp);
        }
        itemView.setVisibility(hasVisibleItems ? View.VISIBLE : View.GONE);

        // Focus is restored only after a change to a non-empty list. The index is clamped to the
        // new size: focus on 7 after a shrink to 5 items targets 4. The focus call is posted as a
        // task with its own attempt counter.
        if (itemsChanged && hasVisibleItems && shouldRestoreFocus && focusedIndex >= 0) {
            int targetPosition = focusedIndex;
            targetPosition = Math.min(targetPosition, adapter.items.size() - 1);
            if (targetPosition >= 0) {
                if (targetPosition >= 0 && targetPosition < adapter.items.size()) {
                    int[] attempts = new int[]{0};
                    final int restorePos = targetPosition;
                    itemsView.post(new android.support.v4.os.ItemFocusRetryTask(restorePos, itemsView, attempts));
                }
            }
        }

        if (scrollListener != null) itemsView.removeOnScrollListener(scrollListener);
        scrollListener = new app.callbacks.ScrollDispatcher(this, 13);
        itemsView.addOnScrollListener(scrollListener);

        itemsView.post(new app.epg3.ViewAnimationTask(this, 1));
    }

    /**
     * Shows the open button only when all of these hold: the row has items, the list cannot scroll
     * further left, its first visible item is 0 or none, focus is on no item or on item 0, and
     * scrolling is idle. Focusability and clickability follow that result, so D-pad moves can't
     * reach a hidden button. With animate, showing fades in over 120 ms and hiding fades out over
     * 90 ms. Otherwise both apply at once.
     */
    public void updateActionButton(boolean animate) {
        if (actionButton == null) return;
        boolean hasItems = rowData != null && rowData.items.size() > 0;
        // Without items the button is GONE rather than INVISIBLE, so it takes no space.
        if (!hasItems) {
            actionButton.animate().cancel();
            actionButton.setAlpha(0f);
            actionButton.setVisibility(View.GONE);
            actionButton.setFocusable(false);
            actionButton.setClickable(false);
            return;
        }

        boolean atStart = false;
        if (!itemsView.canScrollHorizontally(-1) && layoutManager.findFirstVisibleItemPosition() <= 0) {
            int focused = getFocusedPosition();
            atStart = focused == -1 || focused == 0;
        }
        boolean scrollIdle = itemsView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
        boolean shouldShow = atStart && scrollIdle;
        actionButton.setFocusable(shouldShow);
        actionButton.setFocusableInTouchMode(shouldShow);
        actionButton.setClickable(shouldShow);
        actionButton.animate().cancel();

        if (shouldShow) {
            // A button that is becoming visible starts from alpha 0, so the fade-in begins
            // transparent.
            if (actionButton.getVisibility() != View.VISIBLE) {
                actionButton.setAlpha(0f);
                actionButton.setVisibility(View.VISIBLE);
            }
            if (animate) {
                actionButton.animate().alpha(1f).setDuration(120).start();
            } else {
                actionButton.setAlpha(1f);
            }
            return;
        }

        // Focus is handed to an item before the button stops being focusable.
        if (actionButton.hasFocus()) {
            focusItem(currentFocusPosition());
        }
        // The fade-out runs only on a button that is still VISIBLE. An invisible or gone button is
        // simply set INVISIBLE and transparent.
        if (animate && actionButton.getVisibility() == View.VISIBLE) {
            kotlin.collections.unsigned.CommonHelpers.fade(actionButton, 0f, 90L)
                    .withEndAction(new app.epg3.ViewAnimationTask(this, 3))
                    .start();
        } else {
            actionButton.setAlpha(0f);
            actionButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Focuses the item at the given position (or the first visible one when it is off screen)
     * and aligns this row with the top of the outer list.
     */
    public void focusItem(int pos) {
        if (rowData != null && rowData.items.size() > 0) {
            // Example with 10 items: pos 12 clamps to 9. If items 3 to 6 are visible, 9 lies
            // outside that range and pos becomes 3. If nothing is laid out, pos becomes 0.
            pos = Math.max(0, Math.min(pos, rowData.items.size() - 1));

            StickyLinearLayoutManager lm = layoutManager;
            int first = lm.findFirstVisibleItemPosition();
            int last = lm.findLastVisibleItemPosition();

            if (first != -1 && last != -1) {
                if (pos < first || pos > last) {
                    pos = first;
                }
            } else {
                pos = 0;
            }

            // Safety check for data consistency
            if (rowData == null || pos < 0 || pos >= rowData.items.size()) {
                pos = 0;
            }

            this.focusedPosition = pos;
            this.animateFocus = true;

            // Any running fling is stopped first, so it can't carry the list away from the item
            // about to be focused.
            itemsView.stopScroll();

            alignToRowTop();

            // focusItem always passes direction 0 and isFocusCallback true, so scrollAndFocus
            // takes the focus-callback path.
            scrollAndFocus(pos, 0, true);
        }
    }

    /**
     * Focused item position of this row, falling back to the first visible item, then 0.
     */
    public int currentFocusPosition() {
        int currentFocus = getFocusedPosition();
        if (currentFocus != -1) return currentFocus;
        int first = layoutManager.findFirstVisibleItemPosition();
        return (first != -1) ? first : 0;
    }

    /**
     * Scrolls the outer list up so this row's top sits at the configured offset below its padding.
     */
    public void alignToRowTop() {
        RecyclerView parentList = findParentRecyclerView();
        if (parentList == null) {
            return;
        }
        if (parentList.isComputingLayout()) {
            // Scrolling is deferred while the outer list is computing layout. scrollAndFocus posts
            // this same task after a successful focus.
            parentList.post(new app.epg3.ViewAnimationTask(this, 2));
            return;
        }
        // Example: a padding of 16 and a snapOffsetPx of 24 give a target of 40. A row top of 10
        // gives -30, so the list scrolls by -30. Only rows above the target by more than 2 px
        // move, and rows below it are left alone. pendingFocus chooses a smooth scroll over an
        // instant one.
        int targetTop = parentList.getPaddingTop() + settings.snapOffsetPx;
        int topDiff = itemView.getTop() - targetTop;
        if (topDiff < 0 && Math.abs(topDiff) > 2) {
            if (settings.pendingFocus) {
                parentList.smoothScrollBy(0, topDiff, null);
            } else {
                parentList.scrollBy(0, topDiff);
            }
        }
    }

    public int getFocusedPosition() {
        // Returns -1 in three cases: nothing inside the list has focus, the list itself holds
        // focus, or the item has no binding adapter position yet. Otherwise it returns the adapter
        // position of the item view that contains the focused descendant.
        View currentFocus = itemsView.findFocus();
        if (currentFocus == null) return -1;

        View focusedChild = itemsView.findContainingItemView(currentFocus);
        RecyclerView.ViewHolder childVH = (focusedChild == null)
                ? null
                : itemsView.getChildViewHolder(focusedChild);

        return (childVH != null)
                ? childVH.getBindingAdapterPosition()
                : -1;
    }

    /**
     * Finds the nearest enclosing RecyclerView other than this row's own item list.
     */
    public RecyclerView findParentRecyclerView() {
        View next = itemView;
        while (next != null) {
            if (next instanceof RecyclerView) {
                RecyclerView rv = (RecyclerView) next;
                if (rv != itemsView) {
                    return rv;
                }
            }
            // Climbing stops at the first parent that is not a View, such as the window root, and
            // then null is returned.
            if (next.getParent() instanceof View) {
                next = (View) next.getParent();
            } else {
                break;
            }
        }
        return null;
    }

    /**
     * Moves focus to the item at the given position, retrying later while its view holder is not ready yet.
     */
    public void scrollAndFocus(int pos, int direction, boolean isFocusCallback) {
        if (rowData != null && rowData.items.size() > 0) {
            // Clamped into the range 0 to size-1 before it is stored as the pending target.
            pos = Math.min(pos, rowData.items.size() - 1);
            pos = Math.max(0, pos);

            this.focusedPosition = pos;
            this.animateFocus = isFocusCallback;

            RecyclerView rv = itemsView;

            // Try the target view holder directly if it is already laid out
            RecyclerView.ViewHolder existingTarget = rv.findViewHolderForAdapterPosition(pos);
            // Fast path: a laid-out, focusable item gets focus directly. Sticky positioning is
            // turned off for focus callbacks and back on otherwise. For callbacks, focusTask is
            // posted again 350 ms out, after any earlier post is cancelled. On success the pending
            // target is cleared and the row alignment task is posted.
            if (existingTarget != null && existingTarget.itemView != null && existingTarget.itemView.isFocusable()) {
                rv.removeCallbacks(focusTask);

                if (isFocusCallback) layoutManager.stickyEnabled = false;
                else layoutManager.stickyEnabled = true;

                boolean focused = existingTarget.itemView.requestFocus();
                if (isFocusCallback) rv.postDelayed(focusTask, 350);
                if (focused || existingTarget.itemView.hasFocus()) {
                    this.focusedPosition = -1;
                    rv.post(new app.epg3.ViewAnimationTask(this, 2));
                    return;
                }
            }

            // Direction 0 also continues into the else branch below, so it both runs this step and
            // posts the 35 ms task.
            if (direction == 0) {
                if (animateFocus) rv.requestFocus();
                else {
                    SearchSectionItemAdapter adapter = this.adapter;
                    final int finalPos = pos;
                    if (finalPos >= 0) {
                        if (finalPos < adapter.items.size()) {
                            RecyclerView.LayoutManager lm = rv.getLayoutManager();
                            // A sticky layout manager scrolls with its own sticky method. Any
                            // other layout manager uses a plain scrollToPosition.
                            if (lm instanceof StickyLinearLayoutManager) {
                                ((StickyLinearLayoutManager) lm).scrollToPositionSticky(rv, finalPos);
                            } else {
                                rv.scrollToPosition(finalPos);
                            }
                            int[] entryCount = new int[]{0};
                            rv.post(new android.support.v4.os.ItemFocusRetryTask(finalPos, rv, entryCount));
                        }
                    }
                }
            }

            // For a direction of 48 or more, the pending target is dropped and focus goes to the
            // first child that accepts it. That child's position is stored per section in
            // settings.scrollPositions. If no child accepts focus, the list itself is focused. The
            // row is aligned afterwards.
            if (direction >= 48) {
                this.focusedPosition = -1;
                int index = 0;
                while (true) {
                    if (index >= rv.getChildCount()) {
                        rv.requestFocus();
                        break;
                    }
                    View child = rv.getChildAt(index);
                    if (child == null || !child.isFocusable() || !child.requestFocus()) {
                        index++;
                        continue;
                    }
                    int targetPos = ((RecyclerView.LayoutParams) child.getLayoutParams()).getAbsoluteAdapterPosition();
                    if (targetPos != -1 && rowData != null) {
                        settings.scrollPositions.put(rowData.section, targetPos);
                    }
                    break;
                }
                alignToRowTop();
            } else {
                final int finalPos = pos;
                final boolean finalIsFocusCallback = isFocusCallback;
                final int finalDirection = direction;

                // Other directions, including 0, retry through a task posted 35 ms later that
                // carries the position, the flag and the direction.
                rv.postDelayed(new app.epg3.PreferenceActionTask(this, finalPos, finalIsFocusCallback, finalDirection, 0), 35);
            }
        } else {
            // With no items there is nothing to focus, so only the pending target is cleared.
            this.focusedPosition = -1;
        }
    }

}
