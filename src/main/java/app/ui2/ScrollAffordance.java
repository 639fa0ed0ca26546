/*
 * Adds scroll hints to scrollable views. attach gives a RecyclerView, ListView, ScrollView or
 * NestedScrollView a ScrollAffordanceState, fading edges and an overlay drawable that paints up
 * and down arrows, and hooks listeners that request updates on scroll, layout and attach changes.
 * States sit in a synchronized weak map keyed by view, so the map alone does not keep a view
 * alive. detach reverses attach and restores the view settings the state captured when it was
 * built.
 */
package app.ui2;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ScrollDispatcher;
import app.callbacks2.ChildAttachListener;

import com.albevo.wavetvplayer.R;


import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import androidx.core.content.ContextCompat;

public abstract class ScrollAffordance {
    /**
     * Each get, put and remove is atomic through synchronizedMap. Entries disappear once their
     * view key is otherwise unreachable.
     */
    public static final Map<View, ScrollAffordanceState> stateMap = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Resolves the theme's secondary text color and returns it at alpha 180 of 255, about 70
     * percent. An attribute that points to a resource is read through ContextCompat; otherwise the
     * raw color in data is used. A theme without the attribute falls back to white at the same
     * alpha.
     */
    public static int getSecondaryColor(View view) {
        TypedValue tv = new TypedValue();
        if (view.getContext().getTheme().resolveAttribute(R.attr.waveColorTextSecondary, tv, true)) {
            int clr;
            if (tv.resourceId != 0) clr = ContextCompat.getColor(view.getContext(), tv.resourceId);
            else clr = tv.data;
            int alpha = 180;
            return Color.argb(alpha, Color.red(clr), Color.green(clr), Color.blue(clr));
        }
        return Color.argb(180, 255, 255, 255);
    }
    public static void attach(View view) {
        // null and any other view type are ignored, with no state created.
        if (view == null || !(view instanceof RecyclerView || view instanceof ListView
                || view instanceof ScrollView || view instanceof NestedScrollView)) return;
        ScrollAffordanceState state = stateMap.get(view);
        // A repeat attach for a view already in the map adds no listeners and only requests a
        // level 2 update.
        if (state != null) {
            state.scheduleUpdate(2);
            return;
        }
        state = new ScrollAffordanceState(view);
        stateMap.put(view, state);
        View target = state.viewRef.get();
        if (target == null) return;
        // The fading edge length comes from a dimension resource. The state has already saved the
        // previous length, so detach can put it back.
        target.setFadingEdgeLength(target.getResources().getDimensionPixelSize(R.dimen.dialog_vertical_fading_edge_length));
        target.setVerticalFadingEdgeEnabled(true);
        target.setWillNotDraw(false);

        // The platform scrollbar and overscroll effect are turned off, leaving the arrows and
        // fading edges as the scroll cues. Clipping to padding stops children from drawing into
        // the padding bands where the arrows sit.
        target.setVerticalScrollBarEnabled(false);
        target.setOverScrollMode(View.OVER_SCROLL_NEVER);
        if (target instanceof ViewGroup) ((ViewGroup) target).setClipToPadding(true);

        target.addOnLayoutChangeListener(state.layoutChangeListener);
        target.addOnAttachStateChangeListener(state.attachStateListener);
        // Only a RecyclerView gets scroll and child-attach listeners plus an adapter observer. The
        // state builds those listeners only for RecyclerViews, hence the null checks.
        if (target instanceof RecyclerView) {
            ScrollDispatcher scrollListener = state.recyclerScrollListener;
            if (scrollListener != null) {
                RecyclerView rv = (RecyclerView) target;
                rv.addOnScrollListener(scrollListener);
                ChildAttachListener childListener = state.childAttachListener;
                if (childListener != null) {
                    rv.addOnChildAttachStateChangeListener(childListener);
                }
                state.updateAdapterObserver(rv);
            }
        }
        View v = state.viewRef.get();
        if (v != null) {
            // Removing the drawable before adding it keeps it in the overlay once.
            v.getOverlay().remove(state.drawable);
            v.getOverlay().add(state.drawable);
            state.scheduleUpdate(1);
        }
        // attach hooks the tree observer's scroll and layout listeners. The level 2 request then
        // merges with the level 1 request above: pending goes 0 to 1 with one post, then to 2 with
        // no second post.
        state.attach();
        state.scheduleUpdate(2);
    }
    public static void detach(View view) {
        if (view == null) {
            return;
        }
        // Removing the state from the map first means a later attach for this view builds a fresh
        // state.
        ScrollAffordanceState state = stateMap.remove(view);
        if (state == null) {
            return;
        }
        ScrollAffordanceDrawable drawable = state.drawable;
        View target = state.viewRef.get();

        // released is set before any teardown, so a scheduleUpdate arriving meanwhile returns at
        // once.
        state.released = true;

        state.detach();
        // The adapter observer is unregistered even when the view is already gone, since the
        // adapter may still be referenced elsewhere.
        if (state.adapter != null) {
            state.adapter.unregisterAdapterDataObserver(state.adapterObserver);
            state.adapter = null;
        }
        if (target == null) {
            return;
        }

        // The queued update is dropped and the scheduling fields are reset, so no run is left
        // pending against the restored view.
        target.removeCallbacks(state.updateRunnable);
        state.updateScheduled = false;
        state.pendingLevel = 0;
        if (target instanceof RecyclerView) {
            ScrollDispatcher scrollListener = state.recyclerScrollListener;
            if (scrollListener != null) {
                RecyclerView rv = (RecyclerView) target;
                rv.removeOnScrollListener(scrollListener);
                ChildAttachListener childListener = state.childAttachListener;
                if (childListener != null) rv.removeOnChildAttachStateChangeListener(childListener);
            }
        }
        target.removeOnLayoutChangeListener(state.layoutChangeListener);
        target.removeOnAttachStateChangeListener(state.attachStateListener);
        target.getOverlay().remove(drawable);
        // Restores padding, fading edge, drawing, scrollbar, overscroll and clipping as captured
        // by the state constructor. A saved fading edge length of 0 is not written back.
        target.setPaddingRelative(state.paddingStart, state.paddingTop, state.paddingEnd, state.paddingBottom);
        target.setVerticalFadingEdgeEnabled(state.fadingEdgeEnabled);
        if (state.fadingEdgeLength > 0) target.setFadingEdgeLength(state.fadingEdgeLength);
        target.setWillNotDraw(state.willNotDraw);
        target.setVerticalScrollBarEnabled(state.verticalScrollBarEnabled);
        target.setOverScrollMode(state.overScrollMode);
        if (target instanceof ViewGroup) ((ViewGroup) target).setClipToPadding(state.clipToPadding);

        state.attached = false;
        // Clears both arrow flags and repaints, so the drawable shows no arrows if it is drawn
        // again.
        if (drawable.topVisible || drawable.bottomVisible) {
            drawable.topVisible = false;
            drawable.bottomVisible = false;
            drawable.invalidateSelf();
        }
        target.invalidate();
    }
}
