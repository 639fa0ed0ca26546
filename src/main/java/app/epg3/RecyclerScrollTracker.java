/*
 * Registers listener objects built around this tracker on a set of RecyclerViews, and posts a scan
 * on one view. track adds the same scroll, child attach and layout listeners to each new view.
 * scheduleScan then finds a view through viewFinder and posts scrollListener on its next animation
 * frame. attachedView also acts as a guard, so only one scan is posted at a time. reset clears it
 * along with the pending and idle jobs and the visible id set.
 */
package app.epg3;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.callbacks.ScrollDispatcher;
import app.callbacks2.ChildAttachListener;
import app.callbacks2.EpgTask;
import app.callbacks2.LoadGroupsBlock;
import app.dispatch.ActionDispatcher;
import app.sports.GuideActionLambda;
import app.ui.LayoutChangeDispatcher;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public final class RecyclerScrollTracker {
    public final EpgEventHandler host;
    public final LoadGroupsBlock dispatcher;
    public final EpgFragmentFunction headerProvider;
    public final EpgFragmentFunction fallback;
    public final GuideActionLambda renderer;
    public final ActionDispatcher scheduler;
    public final EpgFragmentFunction viewFinder;
    public final LayoutChangeDispatcher layoutListener;
    public final DeferredTargetRunnable scrollListener;
    public final ScrollDispatcher attachListener;
    /**
     * Set while a scan is posted. scheduleScan posts no other scan until reset clears it.
     */
    public RecyclerView attachedView;
    public kotlinx.coroutines.Job pendingJob;
    public final EpgTask onIdle;
    public kotlinx.coroutines.Job idleJob;
    public final HashSet trackedViews;
    public final ChildAttachListener scrollRunnable;
    public final androidx.lifecycle.LifecycleCoroutineScope lifecycle;
    /**
     * Holds every view that track has given listeners, and is checked so the same listeners are
     * not added twice.
     */
    public final ArrayList pendingViews;
    /**
     * While paused is true, scheduleScan posts nothing.
     */
    public boolean paused;
    /**
     * Starts true. dispatchIdle sets it to false, so repeated calls do nothing while it stays
     * false.
     */
    public boolean idle;
    /**
     * Starts as an empty set, and reset returns it to empty.
     */
    public Set visibleIds;

    public RecyclerScrollTracker(androidx.lifecycle.LifecycleCoroutineScope lifecycle, EpgFragmentFunction headerProvider, EpgFragmentFunction viewFinder, ActionDispatcher scheduler, LoadGroupsBlock dispatcher, GuideActionLambda renderer, EpgEventHandler host, EpgFragmentFunction fallback, EpgTask onIdle) {
        this.lifecycle = lifecycle;
        this.headerProvider = headerProvider;
        this.viewFinder = viewFinder;
        this.scheduler = scheduler;
        this.dispatcher = dispatcher;
        this.renderer = renderer;
        this.host = host;
        this.fallback = fallback;
        this.onIdle = onIdle;
        this.trackedViews = new HashSet();
        this.pendingViews = new ArrayList();
        this.visibleIds = SetsKt.emptySet();
        this.idle = true;
        // The listener objects are built once and shared by every tracked view, so removeCallbacks
        // in reset matches the same scrollListener instance that was posted.
        this.scrollRunnable = new ChildAttachListener(this, 7);
        this.attachListener = new ScrollDispatcher(this, 16);
        this.scrollListener = new DeferredTargetRunnable(this, 0);
        this.layoutListener = new LayoutChangeDispatcher(this, 7);
    }

    // Fires the idle callback only once, cancelling any pending job first.
    public static final void dispatchIdle(RecyclerScrollTracker recyclerScrollTracker) {
        if (!recyclerScrollTracker.idle) {
            return;
        }
        recyclerScrollTracker.idle = false;
        kotlinx.coroutines.Job job = recyclerScrollTracker.pendingJob;
        if (job != null) {
            job.cancel((java.util.concurrent.CancellationException) null);
        }
        recyclerScrollTracker.pendingJob = null;
        recyclerScrollTracker.onIdle.invoke();
    }

    public final void reset() {
        kotlinx.coroutines.Job job = this.pendingJob;
        if (job != null) {
            job.cancel((java.util.concurrent.CancellationException) null);
        }
        this.pendingJob = null;
        RecyclerView recyclerView = this.attachedView;
        if (recyclerView != null) {
            // The posted scan is removed from the view it was posted on before the reference is
            // dropped. Without this, a scan could still run after reset.
            recyclerView.removeCallbacks(this.scrollListener);
        }
        this.attachedView = null;
        kotlinx.coroutines.Job idleJob = this.idleJob;
        if (idleJob != null) {
            idleJob.cancel((java.util.concurrent.CancellationException) null);
        }
        this.idleJob = null;
        this.visibleIds = SetsKt.emptySet();
    }

    public final void scheduleScan() {
        if (!this.paused && this.attachedView == null) {
            // viewFinder may return null. Then nothing is posted and attachedView stays null, so a
            // later call can try again.
            RecyclerView recyclerView = (RecyclerView) this.viewFinder.invoke();
            if (recyclerView != null) {
                this.attachedView = recyclerView;
                recyclerView.postOnAnimation(this.scrollListener);
            }
        }
    }

    public final void track(List<? extends RecyclerView> list) {
        // Duplicates in the argument are removed first, and views already in pendingViews are
        // skipped. Calling track twice with the same view therefore adds its listeners once.
        List distinct = CollectionsKt.distinct((Iterable) list);
        Iterator iterator = distinct.iterator();
        while (iterator.hasNext()) {
            RecyclerView recyclerView = (RecyclerView) iterator.next();
            if (!this.pendingViews.contains(recyclerView)) {
                this.pendingViews.add(recyclerView);
                recyclerView.addOnScrollListener(this.attachListener);
                recyclerView.addOnChildAttachStateChangeListener(this.scrollRunnable);
                recyclerView.addOnLayoutChangeListener(this.layoutListener);
            }
        }
        // A scan is requested even when no new view was added.
        this.scheduleScan();
    }
}
