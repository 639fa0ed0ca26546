/*
 * Builds a full-size overlay that holds a titled card grid, adds it hidden to a parent ViewGroup,
 * and drives its life cycle. show() binds a RowGridModel to a fresh CardAdapter, sizes the columns
 * from the grid width and fades the overlay in. hide() fades it out, and release() detaches
 * everything. Scroll, layout, focus, click and key events are routed to dispatcher objects created
 * in the constructor. Shared fields such as visible, loading, model and adapter let a failed load
 * check that it still belongs to the current showing.
 */
package app.grid;

import app.callbacks.ScrollDispatcher;
import app.callbacks2.ChildAttachListener;
import app.callbacks2.ForwardingCallback;
import app.dispatch.FocusChangeListener;
import app.focus.FocusChangeDispatcher;
import app.ui.TargetClickDispatcher;
import app.ui.LayoutChangeDispatcher;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.protobuf.ThrowHelper;
import com.albevo.wavetvplayer.R;

import java.lang.ref.WeakReference;
import java.util.List;

public final class RowGridOverlay {

    public final ViewGroup parent;
    public final Context context;
    public final View root;
    public final TextView titleView;
    public final TextView countView;
    public final View closeButton;
    public final RecyclerView recyclerView;
    public final View loadingView;
    public final TextView emptyView;
    public final GuardedGridLayoutManager layoutManager;
    public final FocusChangeDispatcher globalFocusListener;
    public final WindowFocusListener windowFocusListener;
    public CardAdapter adapter;
    public int totalCount;
    /**
     * Last position focus was sent to. NO_POSITION means none, and restoreFocus reuses it only
     * while it is on screen.
     */
    public int focusedPosition = RecyclerView.NO_POSITION;
    public VisibilityListener visibilityListener;
    public RowGridModel model;
    public WeakReference<View> anchorRef;
    /**
     * show() sets this and hide() clears it at once; hide() itself never changes the root's
     * visibility.
     */
    public boolean visible;
    /**
     * Blocks a second load while one is outstanding. show(), hide() and a thrown load failure
     * reset it.
     */
    public boolean loading;
    /**
     * True only when the model reports more items and also supplies a loader.
     */
    public boolean canLoadMore;
    /**
     * Earliest elapsedRealtime at which loadMoreIfNeeded may start a load. show() resets it to 0,
     * so there is no wait.
     */
    public long lastLoadTime;
    /**
     * Set while a delayed relayout task is queued, so scheduleRelayout posts at most one at a
     * time.
     */
    public boolean updatePending;
    /**
     * Span count in use. It starts at 6 and show() recomputes it.
     */
    public int columns;

    /**
     * Uses the activity's android.R.id.content frame as the parent. If that frame is absent, it
     * reports this through ThrowHelper and returns null if that call returns.
     */
    @Nullable
    public static RowGridOverlay attach(@NonNull FragmentActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            ThrowHelper.throwIllegalStateMessage("Missing activity content root");
            return null;
        }
        return new RowGridOverlay(content);
    }

    /**
     * The order matters here. columns is set before updateCacheSize reads it, and the root is
     * added to the parent before its ViewTreeObserver gets the focus listeners that release()
     * removes.
     */
    public RowGridOverlay(@NonNull ViewGroup parent) {
        this.parent = parent;
        this.context = parent.getContext();
        // attachToRoot is false, so the parent's own params are not applied; addView below
        // attaches the root with params chosen for the parent type.
        root = LayoutInflater.from(context).inflate(R.layout.view_row_grid_overlay, parent, false);
        titleView = root.findViewById(R.id.tvRowGridOverlayTitle);
        countView = root.findViewById(R.id.tvRowGridOverlayCount);
        closeButton = root.findViewById(R.id.btnRowGridOverlayClose);
        recyclerView = root.findViewById(R.id.rvRowGridOverlay);
        loadingView = root.findViewById(R.id.rowGridLoadingContainer);
        emptyView = root.findViewById(R.id.tvRowGridOverlayEmpty);
        layoutManager = new GuardedGridLayoutManager(this);
        globalFocusListener = new FocusChangeDispatcher(this, 1);
        windowFocusListener = new WindowFocusListener(this, 0);
        columns = 6;

        // 32dp of elevation and translation Z raise the overlay above siblings drawn at a lower Z.
        root.setElevation(dpToPx(32));
        root.setTranslationZ(dpToPx(32));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // With no layout or item animations, replaced items and focus moves land at once.
        recyclerView.setLayoutAnimation(null);
        recyclerView.setItemAnimator(null);
        recyclerView.setPreserveFocusAfterLayout(true);
        updateCacheSize();
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        recyclerView.setClipToPadding(true);
        recyclerView.addItemDecoration(new SpacingDecoration(
                context.getResources().getDimensionPixelSize(R.dimen.grid_item_spacing), 0));
        recyclerView.addOnScrollListener(new ScrollDispatcher(this, 6));
        recyclerView.addOnChildAttachStateChangeListener(new ChildAttachListener(this, 2));
        recyclerView.addOnLayoutChangeListener(new LayoutChangeDispatcher(this, 5));
        recyclerView.setOnFocusChangeListener(new FocusChangeListener(this, 14));
        recyclerView.setOnKeyListener(new GridKeyListener(this, 0));
        closeButton.setOnClickListener(new TargetClickDispatcher(this, 12));
        closeButton.setOnKeyListener(new GridKeyListener(this, 1));
        root.setOnKeyListener(new GridKeyListener(this, 2));
        // Stays hidden and takes no space until show().
        root.setVisibility(View.GONE);

        ViewGroup.LayoutParams params;
        // Chooses layout params that match the parent's type. A ConstraintLayout child also needs
        // all four edges constrained to the parent so that it fills it.
        if (parent instanceof FrameLayout) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (parent instanceof ConstraintLayout) {
            ConstraintLayout.LayoutParams constraintParams =
                    new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params = constraintParams;
            constraintParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            constraintParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            constraintParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            constraintParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        } else {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        parent.addView(root, params);
        root.getViewTreeObserver().addOnGlobalFocusChangeListener(globalFocusListener);
        root.getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);
    }

    /**
     * Resets the per-showing state and builds a fresh CardAdapter holding the model's non-null
     * items. It then fades the root in from alpha 0 and posts a GridStateTask on the grid.
     */
    public void show(@NonNull RowGridModel newModel, @Nullable View anchor) {
        this.model = newModel;
        this.anchorRef = new WeakReference<>(anchor);
        List<Object> safeItems = newModel.items;
        // Paging stays off unless the model both has more items and supplies a loader.
        canLoadMore = newModel.hasMore && newModel.loader != null;
        lastLoadTime = 0L;
        loading = false;
        // The larger value wins. For example, totalCount 0 with 40 items gives 40, and totalCount
        // 120 with 40 items gives 120.
        totalCount = Math.max(newModel.totalCount, safeItems.size());
        focusedPosition = RecyclerView.NO_POSITION;
        titleView.setText(newModel.title);
        updateCountText(0, safeItems.size());
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(safeItems.isEmpty() ? View.VISIBLE : View.GONE);
        // The span count comes from the model's column mode and the current width, and it is set
        // before the caches are resized from it. The adapter below still gets the raw mode.
        columns = computeColumns(newModel.columns);
        layoutManager.setSpanCount(columns);
        updateCacheSize();
        adapter = new CardAdapter(
                context,
                newModel.columns,
                new CardGridCallbacks(this, newModel, false, 16),
                new ForwardingCallback(this, 9),
                newModel.extras,
                newModel.dataSource
        );
        List<Object> adapterItems = adapter.items;
        // Null entries are dropped, so adapter positions can differ from positions in
        // newModel.items.
        adapterItems.clear();
        adapter.extras.clear();
        for (Object item : safeItems) {
            if (item != null) {
                adapterItems.add(item);
            }
        }
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
        // Cancelling a running hide fade stops its end action from running after this show.
        root.animate().cancel();
        root.setAlpha(0f);
        root.setTranslationY(0f);
        root.setVisibility(View.VISIBLE);
        root.setClickable(true);
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        // Puts the overlay after any siblings added since construction.
        root.bringToFront();
        visible = true;
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(true);
        }
        // Fades alpha to 1 over 170 ms. By this point the visibility listener has already been
        // told the overlay is shown.
        kotlin.collections.unsigned.CommonHelpers.fade(root, 1f, 170L)
                .setInterpolator(new DecelerateInterpolator())
                .start();
        recyclerView.post(new GridStateTask(this, 2));
    }

    /**
     * This has a side effect. When visible, it calls hide() and returns true; otherwise it returns
     * whether the root view is VISIBLE.
     */
    public boolean isShowing() {
        if (visible) {
            hide();
            return true;
        }
        return root.getVisibility() == View.VISIBLE;
    }

    /**
     * Marks the overlay hidden at once, so repeated calls return early and loadMoreIfNeeded stops.
     * It then fades alpha to 0 over 130 ms and leaves the rest to a GridStateTask end action,
     * which a later show() cancels.
     */
    public void hide() {
        if (!visible) {
            return;
        }
        visible = false;
        loading = false;
        root.animate().cancel();
        root.animate()
                .alpha(0f)
                .setDuration(130)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(new GridStateTask(this, 3))
                .start();
    }

    /**
     * Starts a page load only when paging is on, nothing is loading, the wait has passed and the
     * last visible item is near the end. For example, with 6 columns and 50 items the threshold is
     * max(4, 12) = 12. It returns while the last visible position is below 38 and loads from 38
     * on; with no visible position it loads at once.
     */
    public void loadMoreIfNeeded() {
        RowGridModel currentModel = model;
        CardAdapter currentAdapter = adapter;
        if (currentModel == null || currentAdapter == null || loading || !canLoadMore
                || SystemClock.elapsedRealtime() < lastLoadTime) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof GridLayoutManager)) {
            return;
        }
        int size = currentAdapter.items.size();
        if (size <= 0) {
            return;
        }
        int last = ((GridLayoutManager) manager).findLastVisibleItemPosition();
        int threshold = Math.max(4, columns * 2);
        if (last != RecyclerView.NO_POSITION && last < size - threshold) {
            return;
        }
        // The loader is read again from the model. If it is now null, paging is switched off for
        // this showing.
        DataLoader loader = currentModel.loader;
        if (loader == null) {
            canLoadMore = false;
            return;
        }
        loading = true;
        loadingView.setVisibility(View.VISIBLE);
        try {
            loader.load(new ResultDispatcher(this, currentModel, currentAdapter));
        } catch (RuntimeException e) {
            // State is reset only if the same showing is still current and visible. A failed load
            // that started before another show() or hide() leaves the newer state alone.
            if (model == currentModel && adapter == currentAdapter && visible) {
                loading = false;
                // Wait two seconds before the next attempt.
                lastLoadTime = SystemClock.elapsedRealtime() + 2000L;
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Matches items by CardAdapter.keyFor rather than by identity and replaces every match. For
     * each match it drops the cached extra under the old key and refreshes that position. It does
     * nothing while hidden.
     */
    public void replaceItem(Object oldObject, Object newObject) {
        if (!visible || adapter == null) {
            return;
        }
        List<Object> items = adapter.items;
        String oldKey = CardAdapter.keyFor(oldObject);
        for (int i = 0; i < items.size(); i++) {
            if (oldKey.equals(CardAdapter.keyFor(items.get(i)))) {
                items.set(i, newObject);
                adapter.extras.remove(oldKey);
                adapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Stores the text as the adapter's query. It refreshes the search overlay only for
     * PosterViewHolders that are currently on screen.
     */
    public void setLabel(String newLabel) {
        if (adapter == null) {
            return;
        }
        adapter.query = newLabel;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
            if (vh instanceof PosterViewHolder) {
                ((PosterViewHolder) vh).updateSearchOverlay();
            }
        }
    }

    /**
     * Tears the overlay down: stops animations, clears the pending relayout flag, detaches the
     * adapter and unregisters the observer listeners. It then removes the root if it is still
     * under parent and drops the model, anchor, adapter and listener references.
     */
    public void release() {
        root.animate().cancel();
        updatePending = false;
        recyclerView.setAdapter(null);
        // Removing a listener from a dead ViewTreeObserver throws IllegalStateException, so
        // liveness is checked first.
        if (root.getViewTreeObserver().isAlive()) {
            root.getViewTreeObserver().removeOnGlobalFocusChangeListener(globalFocusListener);
            root.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
        }
        if (root.getParent() == parent) {
            ViewGroup group = parent;
            group.removeView(root);
        }

        model = null;
        anchorRef = null;
        adapter = null;
        visibilityListener = null;
        visible = false;
    }

    /**
     * The item cache is max(18, columns*3) and the prefetch count is columns*2. For example, 6
     * columns gives 18 and 12, and 7 gives 21 and 14. Column counts below 1 count as 1.
     */
    public void updateCacheSize() {
        int safeColumns = Math.max(1, columns);
        int cacheSize = Math.max(18, safeColumns * 3);
        recyclerView.setItemViewCacheSize(cacheSize);
        layoutManager.setInitialPrefetchItemCount(safeColumns * 2);
    }

    /**
     * Collapses bursts of calls into one GridStateTask that runs 45 ms later. Further calls are
     * ignored while updatePending is set.
     */
    public void scheduleRelayout() {
        if (updatePending) {
            return;
        }
        updatePending = true;
        root.postDelayed(new GridStateTask(this, 0), 45L);
    }

    /**
     * Divides the grid's inner width by a target cell width chosen by ActionCodes.ordinal of the
     * mode. Before the grid is measured, it uses the screen width minus the overlay's horizontal
     * padding on both sides instead. The clamps make ordinals 1, 2 and 4 give 5 or 6 columns,
     * ordinal 3 give 5 to 10, and all others give 6 or 7. For example, 1800 px at density 2 in
     * ordinal 3 gives 1800 / 300 = 6.
     */
    public int computeColumns(int mode) {
        int gridWidth = recyclerView.getWidth()
                - recyclerView.getPaddingLeft()
                - recyclerView.getPaddingRight();
        if (gridWidth <= 0) {
            gridWidth = context.getResources().getDisplayMetrics().widthPixels
                    - context.getResources().getDimensionPixelSize(R.dimen.row_grid_overlay_horizontal_padding) * 2;
        }

        int target;
        switch (lastSession.ActionCodes.ordinal(mode)) {
            case 1:
            case 2:
                target = dpToPx(260);
                return Math.max(5, Math.min(Math.max(1, gridWidth / target), 6));
            case 3:
                target = dpToPx(150);
                return Math.max(5, Math.min(Math.max(1, gridWidth / target), 10));
            case 4:
                target = dpToPx(260);
                return Math.max(5, Math.min(Math.max(1, gridWidth / target), 6));
            case 5:
            default:
                int minCell = context.getResources().getDimensionPixelSize(R.dimen.row_grid_vod_min_cell_width);
                int computed = Math.max(1, gridWidth / Math.max(1, minCell));
                return Math.max(6, Math.min(computed, 7));
        }
    }

    /**
     * Rounds to the nearest pixel; for example, 150 dp at density 1.5 gives 225.
     */
    public int dpToPx(int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Clamps the position into the item range, with NO_POSITION meaning the first item (40 with 25
     * items becomes 24), and remembers it. If the view is attached and shown it gets focus now.
     * Otherwise the grid scrolls it just below the top padding plus the focus guard, and a posted
     * FocusTask tries again; either way the method returns true.
     */
    public boolean focusItem(int position) {
        CardAdapter currentAdapter = adapter;

        if (currentAdapter == null || currentAdapter.items.isEmpty()) {
            return false;
        }
        int target = position == RecyclerView.NO_POSITION
                ? 0
                : Math.max(0, Math.min(position, currentAdapter.items.size() - 1));

        // Stopping a running fling first keeps it from carrying the grid away from the target.
        recyclerView.stopScroll();
        focusedPosition = target;
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(target);
        View current = holder != null ? holder.itemView : layoutManager.findViewByPosition(target);

        if (requestFocusIfShown(current)) {
            return true;
        }

        int topPadding = recyclerView.getPaddingTop();
        layoutManager.scrollToPositionWithOffset(target, topPadding + context.getResources().getDimensionPixelSize(R.dimen.row_grid_focus_guard));
        recyclerView.post(new FocusTask(this, target, 1));
        return true;
    }

    /**
     * Acts only when the overlay is visible with items and no child of the grid holds focus,
     * meaning none or the RecyclerView itself. It prefers the remembered position if that is on
     * screen and in range, and otherwise the first visible item. An off-screen target is scrolled
     * to and focused later by a posted FocusTask.
     */
    public boolean restoreFocus() {
        if (!visible || adapter == null || adapter.items.isEmpty()) {
            return false;
        }

        View focused = recyclerView.findFocus();
        if (focused != null && focused != recyclerView) {
            return false;
        }

        int first = layoutManager.findFirstVisibleItemPosition();
        // With no laid-out children, both ends fall back: first to 0, and last to first.
        if (first == RecyclerView.NO_POSITION) {
            first = 0;
        }
        int last = layoutManager.findLastVisibleItemPosition();
        if (last == RecyclerView.NO_POSITION) {
            last = first;
        }

        int target;
        if (focusedPosition != RecyclerView.NO_POSITION && focusedPosition >= first && focusedPosition <= last && focusedPosition < adapter.items.size()) {
            target = focusedPosition;
        } else {
            target = first;
        }

        target = Math.max(0, Math.min(target, adapter.items.size() - 1));
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(target);
        View current = holder != null ? holder.itemView : layoutManager.findViewByPosition(target);
        if (current == null) {
            int topPadding = recyclerView.getPaddingTop();
            layoutManager.scrollToPositionWithOffset(target, topPadding + context.getResources().getDimensionPixelSize(R.dimen.row_grid_focus_guard));
            recyclerView.post(new FocusTask(this, target, 0));
            return true;
        }

        current.requestFocus();
        return true;
    }

    /**
     * Focus is requested only on an attached, shown view, so a hidden or detached view returns
     * false and the caller can scroll first.
     */
    public static boolean requestFocusIfShown(@Nullable View target) {
        if (target != null && target.isAttachedToWindow() && target.isShown()) {
            target.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * A positive totalCount replaces the passed size, so totalCount 120 shows 120 even with 40
     * items loaded. With no count the view is cleared and set GONE. The position shown is the
     * MiscUtils.clampIndex result plus one.
     */
    public void updateCountText(int pos, int dataSize) {
        if (totalCount > 0) {
            dataSize = totalCount;
        }

        if (dataSize <= 0) {
            countView.setText(null);
            countView.setVisibility(View.GONE);
        } else {
            countView.setText(context.getString(R.string.grouped_section_count,
                    com.google.android.recaptcha.internal.MiscUtils.clampIndex(dataSize, 1, pos, 0) + 1, dataSize));
            countView.setVisibility(View.VISIBLE);
        }
    }

    public static final DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
}
