/*
 * Ties helper objects to a view's window lifecycle. On attach it starts or reinstalls work, and on
 * detach it stops that work and releases what attach set up. The kind given at construction picks
 * the helper type the target is cast to, so one instance always runs the matching pair of attach
 * and detach branches. Overlay drawables are removed before being added again, so repeated
 * attaches leave a single copy in the overlay.
 */
package app.callbacks;


import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;

import androidx.recyclerview.widget.RecyclerView;

import app.core.ScrollEdgeDrawable;
import app.core.ScrollEdgeEffect;
import app.epg3.ChannelProgramBinder;
import app.epg3.ChannelRowHolder;
import app.focus.FocusChangeDispatcher;
import app.sports.FocusTask;
import app.ui.MyWaveSyncController;
import app.ui2.ScrollAffordanceDrawable;
import app.ui2.ScrollAffordanceState;



import java.util.WeakHashMap;
import androidx.core.view.ViewCompat;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    /**
     * Picks the branch in both callbacks: 0 to 5 map to specific helpers, and every other value is
     * handled as a ScrollEdgeEffect.
     */
    public final int kind;
    public final Object target;

    public AttachStateListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                view.getClass();
                ((FocusOverlay) obj).startTracking();
                return;
            case 1:
                MyWaveSyncController myWaveSyncController = (MyWaveSyncController) obj;
                // Rotation, a status refresh and a scheduled update are started together; detach
                // undoes the first and the last through stopRotation and cancelUpdate.
                myWaveSyncController.startRotation();
                myWaveSyncController.updateStatus();
                myWaveSyncController.scheduleUpdate();
                return;
            case 2:
                ScrollAffordanceState scrollAffordanceState = (ScrollAffordanceState) obj;
                ScrollAffordanceDrawable scrollAffordanceDrawable = scrollAffordanceState.drawable;
                View view2 = scrollAffordanceState.viewRef.get();
                if (view2 != null) {
                    // Removing first keeps a second attach from leaving two copies of the drawable
                    // in the overlay. The view comes from a weak reference, so if it has been
                    // cleared only the steps after this block run.
                    view2.getOverlay().remove(scrollAffordanceDrawable);
                    view2.getOverlay().add(scrollAffordanceDrawable);
                    scrollAffordanceState.scheduleUpdate(1);
                }
                scrollAffordanceState.attach();
                // The adapter observer is wired only when the attached view is itself a
                // RecyclerView; scheduleUpdate(2) runs either way.
                if (view instanceof RecyclerView) {
                    scrollAffordanceState.updateAdapterObserver((RecyclerView) view);
                }
                scrollAffordanceState.scheduleUpdate(2);
                return;
            case 3:
                view.getClass();
                ChannelProgramBinder channelProgramBinder = (ChannelProgramBinder) obj;
                channelProgramBinder.attachLifecycle();
                channelProgramBinder.updateTicking();
                return;
            case 4:
                view.getClass();
                return;
            case 5:
                FocusChangeDispatcher focusChangeDispatcher = ((ChannelRowHolder) obj).focusListener;
                view.getClass();
                // When the observer is not alive, the listener is added directly. Otherwise any
                // earlier registration is removed first so the dispatcher is not added twice, and
                // an IllegalStateException from either call is swallowed rather than failing the
                // attach.
                if (!view.getViewTreeObserver().isAlive()) {
                    view.getViewTreeObserver().addOnGlobalFocusChangeListener(focusChangeDispatcher);
                } else {
                    try {
                        view.getViewTreeObserver().removeOnGlobalFocusChangeListener(focusChangeDispatcher);
                    } catch (IllegalStateException unused) {
                    }
                    try {
                        view.getViewTreeObserver().addOnGlobalFocusChangeListener(focusChangeDispatcher);
                    } catch (IllegalStateException unused2) {
                    }
                }
                // Feeds the dispatcher the view's current focus with no previous focus, so the
                // row's state matches focus that was already in place before the listener was
                // registered.
                focusChangeDispatcher.onGlobalFocusChanged(null, view.findFocus());
                return;
            default:
                // Any kind above 5 lands here.
                ScrollEdgeEffect scrollEdgeEffect = (ScrollEdgeEffect) obj;
                ScrollEdgeDrawable scrollEdgeDrawable = scrollEdgeEffect.drawable;
                View view3 = scrollEdgeEffect.overlayRef.get();
                if (view3 != null) {
                    view3.getOverlay().remove(scrollEdgeDrawable);
                    view3.getOverlay().add(scrollEdgeDrawable);
                    // Edges are invalidated only when the overlay view is still reachable;
                    // otherwise attach does nothing for this kind.
                    scrollEdgeEffect.invalidateEdges();
                    return;
                }
                return;
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        switch (this.kind) {
            case 0:
                view.getClass();
                FocusOverlay floatingViewAttacher = (FocusOverlay) this.target;
                floatingViewAttacher.removePreDrawListener();
                View clippedView = floatingViewAttacher.clippedView;
                if (clippedView != null) {
                    // Puts the saved clip bounds back on the clipped view, then drops both
                    // references so a later attach does not start from stale ones.
                    clippedView.setClipBounds(floatingViewAttacher.savedClipBounds);
                }
                floatingViewAttacher.clippedView = null;
                floatingViewAttacher.savedClipBounds = null;
                return;
            case 1:
                MyWaveSyncController myWaveSyncController = (MyWaveSyncController) this.target;
                myWaveSyncController.stopRotation();
                myWaveSyncController.cancelUpdate();
                return;
            case 2:
                ScrollAffordanceState scrollAffordanceState = (ScrollAffordanceState) this.target;
                // Pending updates are cancelled and the scheduled flag and level are reset, so a
                // later attach can schedule again from zero. Unregistering and clearing the
                // adapter pairs with updateAdapterObserver on attach.
                view.removeCallbacks(scrollAffordanceState.updateRunnable);
                scrollAffordanceState.updateScheduled = false;
                scrollAffordanceState.pendingLevel = 0;
                scrollAffordanceState.detach();
                RecyclerView.Adapter adapter = scrollAffordanceState.adapter;
                if (adapter != null) {
                    adapter.unregisterAdapterDataObserver(scrollAffordanceState.adapterObserver);
                    scrollAffordanceState.adapter = null;
                }
                // The drawable is removed from the detaching view's own overlay, not through the
                // weak reference used on attach.
                view.getOverlay().remove(scrollAffordanceState.drawable);
                return;
            case 3:
                view.getClass();
                ((ChannelProgramBinder) this.target).stopTicking();
                return;
            case 4:
                view.getClass();
                ((FocusTask) this.target).invoke();
                return;
            case 5:
                ChannelRowHolder channelRowHolder = (ChannelRowHolder) this.target;
                view.getClass();
                // The listener is removed only while the observer is alive. The row's selected,
                // dimmed and hovered states are then reset and the background is updated, so the
                // row does not keep its focus look after detach.
                if (view.getViewTreeObserver().isAlive()) {
                    view.getViewTreeObserver().removeOnGlobalFocusChangeListener(channelRowHolder.focusListener);
                }
                channelRowHolder.channelName.setSelected(false);
                channelRowHolder.dimmed = false;
                channelRowHolder.hovered = false;
                channelRowHolder.updateBackground();
                return;
            default:
                ScrollEdgeEffect scrollEdgeEffect = (ScrollEdgeEffect) this.target;
                View overlayView = scrollEdgeEffect.overlayRef.get();
                if (overlayView != null) {
                    overlayView.getOverlay().remove(scrollEdgeEffect.drawable);
                }
                return;
        }
    }
}
