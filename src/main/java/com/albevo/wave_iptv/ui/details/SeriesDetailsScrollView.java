/*
 * Holds a ScrollView at a stored vertical offset and can stop focus changes from scrolling it.
 * While scrollLocked is set, scrollTo keeps lockedScrollY, and both the lock and
 * focusScrollSuppressed block focus-driven deltas and scroll animation steps. releasePinnedView
 * ends the lock and restores the pinned view's minimum height; a touch-down and detaching both
 * call it. requestChildFocus records each focused view and, when a listener is set, reaches the
 * activity through that listener to react to focus leaving the header area or moving on from it.
 */
package com.albevo.wave_iptv.ui.details;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wavetvplayer.R;

import focus.ChildFocusListener;
import app.details.BackdropTransitionController;

import app.epg3.SerieDetailsActionHandler;

/**
 * Scroll container for the series details screen that can hold its scroll position
 * and suppress focus-driven scrolling.
 */
public class SeriesDetailsScrollView extends ScrollView {
    /** While set, vertical scrolling is held at {@link #lockedScrollY}. */
    public boolean scrollLocked;

    /**
     * Turning this on also stops a scroll already running, and computeScroll then stops advancing
     * animations.
     */
    public boolean focusScrollSuppressed;
    /**
     * Serves as the previous focus on the next requestChildFocus call; cleared when the listener
     * is removed or on detach.
     */
    public View focusedChild;

    /** Listener consulted whenever a child takes focus. */
    public ChildFocusListener beforeChildFocusListener;

    /** Scroll Y kept while {@link #scrollLocked} is set. */
    public int lockedScrollY;

    /** View whose minimum height is pinned while the scroll is locked. */
    public View pinnedView;

    /** Minimum height restored on {@link #pinnedView} when the lock is released. */
    public int savedMinHeight;

    public SeriesDetailsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.scrollViewStyle);
    }

    /**
     * Does nothing unless locked; lockedScrollY keeps its value, and pinnedView is dropped so a
     * later lock must set it again.
     */
    public void releasePinnedView() {
        if (!scrollLocked) {
            return;
        }
        scrollLocked = false;
        View pinned = this.pinnedView;
        if (pinned != null) {
            pinned.setMinimumHeight(savedMinHeight);
        }
        pinnedView = null;
    }

    /**
     * Forgetting focusedChild keeps the next focus change from being compared with a stale view.
     */
    public void setBeforeChildFocusListener(ChildFocusListener listener) {
        this.beforeChildFocusListener = listener;
        if (listener == null) {
            this.focusedChild = null;
        }
    }

    public void setFocusScrollSuppressed(boolean suppressed) {
        if (suppressed && !focusScrollSuppressed) {
            // Stop any running scroll animation.
            smoothScrollBy(0, 0);
            // The second call lands within ScrollView's short gap after the first, which makes
            // ScrollView abort an unfinished scroller rather than start a new one.
            smoothScrollBy(0, 0);
        }
        focusScrollSuppressed = suppressed;
    }

    @Override
    public void onDetachedFromWindow() {
        releasePinnedView();
        focusScrollSuppressed = false;
        focusedChild = null;
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Ending the lock before ScrollView decides whether to intercept lets a finger drag scroll
        // normally.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            releasePinnedView();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // A zero delta means focus moves and child rectangle requests never shift the scroll.
        if (scrollLocked || focusScrollSuppressed) {
            return 0;
        }
        return super.computeScrollDeltaToGetChildRectOnScreen(rect);
    }

    @Override
    public void computeScroll() {
        if (!scrollLocked && !focusScrollSuppressed) {
            super.computeScroll();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Only Y is held: with lockedScrollY 300, scrollTo(0, 800) ends at y 300, while X passes
        // through unchanged.
        super.scrollTo(x, scrollLocked ? lockedScrollY : y);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        View previousFocus = focusedChild;
        focusedChild = focused;
        if (focused != null) {
            final ChildFocusListener listener = beforeChildFocusListener;
            if (listener != null) {
                // The listener must be a SerieDetailsActionHandler; any other implementation
                // throws ClassCastException here.
                SerieDetailsActivity activity = ((SerieDetailsActionHandler) listener).activity;
                View headerArea = activity.findViewById(R.id.headerContainer);
                // Notify when focus lands outside the header area.
                if (focused != headerArea) {
                    // Climbing stops at the first parent that is not a View; reaching it without
                    // meeting the header area calls onFocusLeft, on every such focus change rather
                    // than only the first.
                    ViewParent parent = focused.getParent();
                    while (true) {
                        if (!(parent instanceof View)) {
                            activity.headerFocusWatcher.onFocusLeft();
                            break;
                        }
                        if (parent == headerArea) {
                            break;
                        }
                        parent = parent.getParent();
                    }
                }
                // The panel handling below runs only when the previous focus was inside the header
                // area and no backdrop transition is active.
                if (previousFocus != null) {
                    BackdropTransitionController transitionController = activity.transitionController;
                    if (transitionController == null || !transitionController.active) {
                        boolean previousInHeader = previousFocus == headerArea;
                        if (!previousInHeader) {
                            for (ViewParent parent = previousFocus.getParent(); parent instanceof View; parent = parent.getParent()) {
                                if (parent == headerArea) {
                                    previousInHeader = true;
                                    break;
                                }
                            }
                        }
                        if (previousInHeader) {
                            // The panel counts as focused when focus is the spotlight panel itself
                            // or lies under it or under revealTrigger.
                            boolean focusInPanel = focused == activity.spotlightPanel;
                            if (!focusInPanel) {
                                for (ViewParent parent = focused.getParent(); parent instanceof View; parent = parent.getParent()) {
                                    if (parent == activity.revealTrigger || parent == activity.spotlightPanel) {
                                        focusInPanel = true;
                                        break;
                                    }
                                }
                            }
                            if (focusInPanel) {
                                // Prepare the hidden panel for its reveal animation.
                                View panel = activity.spotlightPanel;
                                // Only a GONE panel is touched; INVISIBLE gives it a place in
                                // layout while unseen, at alpha 0 and 20 pixels lower.
                                if (panel != null && !activity.revealSuppressed && panel.getVisibility() == View.GONE) {
                                    activity.spotlightPanel.setAlpha(0.0F);
                                    activity.spotlightPanel.setTranslationY(20.0F);
                                    activity.spotlightPanel.setVisibility(View.INVISIBLE);
                                }
                                activity.scrollManager.activate(null, true);
                                super.requestChildFocus(child, focused);
                                return;
                            }
                            RecyclerView itemsList = activity.episodesRecycler;
                            // findContainingItemView returns null unless focus lies inside an item
                            // of the episodes list.
                            if (itemsList != null && itemsList.findContainingItemView(focused) != null) {
                                activity.scrollManager.activate(null, false);
                            }
                        }
                    }
                }
            }
        }
        super.requestChildFocus(child, focused);
    }
}
