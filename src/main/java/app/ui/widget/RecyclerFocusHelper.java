/*
 * Uses the same three int fields for two separate roles. As a value holder, fromTypedArray copies
 * a TypedArray entry's type, data and resource id, and resolveTypedValue turns them back into a
 * TypedValue through a theme or Resources. As a focus helper, requestFocusOnRecycler stores the
 * wanted view id in data, increments resourceId as a request counter, and tries to focus an item
 * now or after a later frame. retryRequestFocus checks that counter and id, so a newer request
 * stops older retries, and type records the recycler id that last took focus. Using one instance
 * for both roles overwrites the shared fields.
 */
package app.ui.widget;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.epg3.BackgroundAction;
import app.playback.RecyclerScrollRunnable;
import app.playback.ScrollOnPreDrawListener;
import lastSession.ActionCodes;
import app.core.StringUtils;

public final class RecyclerFocusHelper {
    /**
     * Holds either a TypedValue's data or the view id of the latest focus request.
     */
    public int data;
    /**
     * Holds either a resource id or the focus request counter that every retry compares against.
     */
    public int resourceId;
    /**
     * Holds either a TypedValue type or the id of the recycler that last took focus.
     */
    public int type;

    public static RecyclerFocusHelper fromTypedArray(TypedArray array, int index) {
        TypedValue tv = new TypedValue();
        // Returns null when the array has no value at index.
        if (!array.getValue(index, tv)) {
            return null;
        }
        // The resource id is looked up only when the value's type is not 2. For type 2 it stays 0.
        int resourceId = tv.type != 2 ? array.getResourceId(index, 0) : 0;
        int type = tv.type;
        int data = tv.data;
        RecyclerFocusHelper info = new RecyclerFocusHelper();
        info.type = type;
        info.data = data;
        info.resourceId = resourceId;
        return info;
    }

    public static boolean requestFocusAt(RecyclerView rv, int position) {
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        View target = lm != null ? lm.findViewByPosition(position) : null;
        // Succeeds only when the item at that position is already laid out, shown and focusable.
        // hasFocus counts a view that already held focus as a success.
        return target != null && target.isShown() && target.isFocusable() && (target.requestFocus() || target.hasFocus());
    }

    public static void scrollToPosition(RecyclerView rv, int position) {
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        // The sticky manager is tested first so that its own scroll is used. A plain
        // LinearLayoutManager puts the item at offset 0, and other managers use RecyclerView's
        // default scroll.
        if (lm instanceof StickyFocusLinearLayoutManager) {
            ((StickyFocusLinearLayoutManager) lm).scrollToPositionSticky(rv, position);
        } else if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
        } else {
            rv.scrollToPosition(position);
        }
    }

    public void retryRequestFocus(RecyclerView rv, int viewId, int position, int retryCount, int requestId, Runnable onFocused) {
        // A retry stops silently if its requestId or viewId no longer matches the latest request,
        // or if its recycler is hidden.
        if (requestId == this.resourceId && viewId == this.data && rv.isShown()) {
            if (rv.isComputingLayout()) {
                // During layout, the attempt is reposted through RecyclerScrollRunnable on the
                // next animation frame only while retryCount is below 2. Otherwise nothing more
                // happens.
                if (retryCount < 2) {
                    rv.postOnAnimation(new RecyclerScrollRunnable(this, rv, viewId, position, retryCount, requestId, onFocused, 0));
                    return;
                }
            } else {
                RecyclerView.Adapter adapter = rv.getAdapter();
                int itemCount = adapter != null ? adapter.getItemCount() : 0;
                if (itemCount > 0) {
                    // Clamps position: -1 or any negative value becomes 0, and values past the end
                    // become itemCount - 1. For example, position 12 with 5 items gives 4.
                    int safePosition = itemCount <= 0 ? -1 : (position == -1 || position < 0) ? 0 : Math.min(position, itemCount - 1);
                    // Position 0 is scrolled to before the focus attempt. Other positions are
                    // scrolled to only after an attempt fails.
                    if (safePosition == 0) {
                        scrollToPosition(rv, safePosition);
                    }
                    if (requestFocusAt(rv, safePosition)) {
                        // Only a request that is still current records viewId in type and runs
                        // onFocused.
                        if (requestId == this.resourceId && viewId == this.data) {
                            this.type = viewId;
                            if (onFocused != null) {
                                onFocused.run();
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    scrollToPosition(rv, safePosition);
                    if (retryCount < 2) {
                        // Waits 50 ms after the first attempt and 90 ms after the second. From
                        // retryCount 2 on, the nearest-child fallback below runs instead.
                        long delayMs = retryCount == 0 ? 50 : 90;
                        rv.postDelayed(new RecyclerScrollRunnable(this, rv, viewId, safePosition, retryCount, requestId, onFocused, 1), delayMs);
                        return;
                    }
                    // Out of retries: focus the visible focusable child closest to the wanted position.
                    View nearestView = null;
                    int nearestDistance = Integer.MAX_VALUE;
                    for (int i = 0; i < rv.getChildCount(); i++) {
                        View child = rv.getChildAt(i);
                        if (child != null && child.isShown() && child.isFocusable()) {
                            View itemView = rv.findContainingItemView(child);
                            RecyclerView.ViewHolder holder = itemView == null ? null : rv.getChildViewHolder(itemView);
                            // Children without a bound adapter position (-1) are skipped.
                            int adapterPosition = holder != null ? holder.getBindingAdapterPosition() : -1;
                            if (adapterPosition != -1) {
                                int distance = Math.abs(adapterPosition - safePosition);
                                // Strict less-than keeps the earlier child on a tie. For example,
                                // when position 6 is wanted and children hold 4 and 8, the one
                                // holding 4 wins if it comes first.
                                if (distance < nearestDistance) {
                                    nearestDistance = distance;
                                    nearestView = child;
                                }
                            }
                        }
                    }
                    // No callback runs if no child qualifies, focus fails, or a newer request has
                    // replaced this one.
                    if (nearestView != null && (nearestView.requestFocus() || nearestView.hasFocus()) && requestId == this.resourceId && viewId == this.data) {
                        this.type = viewId;
                        if (onFocused != null) {
                            onFocused.run();
                        }
                    }
                }
            }
        }
    }

    public boolean requestFocusOnRecycler(View root, int viewId, int position, Runnable onFocused) {
        // Each call replaces earlier ones: data takes the new view id and resourceId is
        // incremented, so pending retries from older calls see a mismatch and stop.
        this.data = viewId;
        int requestId = this.resourceId + 1;
        this.resourceId = requestId;
        RecyclerView rv = (RecyclerView) root.findViewById(StringUtils.toViewId(viewId));
        // A recycler that is missing, has a visibility other than 0, or is not shown makes the
        // call return false without scheduling anything. An empty adapter does the same below.
        if (rv == null || rv.getVisibility() != 0 || !rv.isShown()) {
            rv = null;
        }
        if (rv == null) {
            return false;
        }
        RecyclerView.Adapter adapter = rv.getAdapter();
        int itemCount = adapter != null ? adapter.getItemCount() : 0;
        if (itemCount <= 0) {
            return false;
        }
        app.playback.RecyclerFocusHelper.nextRequestId(rv);
        // Uses the same clamp as retryRequestFocus, so -3 becomes 0 and 9 with 4 items becomes 3.
        int safePosition = 0;
        if (itemCount <= 0) {
            safePosition = -1;
        } else if (position != -1 && position >= 0) {
            safePosition = Math.min(position, itemCount - 1);
        }
        // No immediate attempt is made while layout is running. The scheduled path below takes
        // over.
        if (!rv.isComputingLayout()) {
            rv.stopScroll();
            if (safePosition == 0) {
                scrollToPosition(rv, safePosition);
            }
            if (requestFocusAt(rv, safePosition)) {
                if (requestId == this.resourceId && viewId == this.data) {
                    this.type = viewId;
                    if (onFocused != null) {
                        onFocused.run();
                    }
                }
                return true;
            }
            scrollToPosition(rv, safePosition);
        }
        // From here the method returns true although focus is still pending. A dead
        // ViewTreeObserver falls back to BackgroundAction on the next animation frame. Otherwise a
        // pre-draw listener is added, and invalidate forces a draw pass so that the listener
        // fires.
        ViewTreeObserver observer = rv.getViewTreeObserver();
        if (!observer.isAlive()) {
            rv.postOnAnimation(new BackgroundAction(this, rv, viewId, safePosition, requestId, onFocused));
            return true;
        }
        ScrollOnPreDrawListener listener = new ScrollOnPreDrawListener(this, rv, viewId, safePosition, requestId, onFocused, observer);
        observer.addOnPreDrawListener(listener);
        rv.invalidate();
        return true;
    }

    /**
     * Marks recyclerId as both the current target and the last focused recycler, and increments
     * the counter so any retry already scheduled stops.
     */
    public void setFocusTarget(int recyclerId) {
        this.type = recyclerId;
        this.data = recyclerId;
        this.resourceId++;
    }

    public TypedValue resolveTypedValue(Resources res, Resources.Theme theme) {
        int resourceId = this.resourceId;
        int data = this.data;
        TypedValue tv = new TypedValue();
        // For type 2, data is resolved as a theme attribute, and null is returned if the theme
        // cannot resolve it.
        if (this.type == 2) {
            if (theme.resolveAttribute(data, tv, true)) {
                return tv;
            }
            return null;
        }
        // A nonzero resourceId is loaded from Resources, and null is returned if it is not found.
        if (resourceId != 0) {
            try {
                res.getValue(resourceId, tv, true);
                tv.resourceId = resourceId;
                return tv;
            } catch (Resources.NotFoundException e) {
                return null;
            }
        }
        // With resourceId 0, the stored type and data are returned as they are.
        tv.type = this.type;
        tv.data = data;
        return tv;
    }

    /**
     * With nothing focused, returns the last recorded type without searching.
     */
    public int findFocusedRecyclerId(View root) {
        View focus = root.findFocus();
        if (focus == null) {
            return this.type;
        }
        // Candidate ids from ActionCodes.getIds(4) are tried in order. A recycler matches if it is
        // the focused view or one of its ancestors, and the first match updates both type and
        // data. If no candidate matches, the last recorded type is returned.
        for (int recyclerId : ActionCodes.getIds(4)) {
            RecyclerView rv = (RecyclerView) root.findViewById(StringUtils.toViewId(recyclerId));
            if (rv != null) {
                if (focus == rv) {
                    this.type = recyclerId;
                    this.data = recyclerId;
                    return recyclerId;
                }
                ViewParent parent = focus.getParent();
                while (parent instanceof View) {
                    if (parent == rv) {
                        this.type = recyclerId;
                        this.data = recyclerId;
                        return recyclerId;
                    }
                    parent = parent.getParent();
                }
            }
        }
        return this.type;
    }
}
