/*
 * Runs a search query through a main-thread handler that posts SearchTask runnables, and keeps a
 * single named background thread for the work. A version counter goes up on every new query and on
 * cancel, and each task carries the version it was created with. startSearch replaces any queued
 * task and any running future before it posts a new task. cancel stops everything and shuts the
 * executor down, and after that scheduleSearch posts nothing.
 */
package app.epg3;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import threading.NamedThreadFactory;

public final class DebouncedSearch {

    public final Resolver listener;
    public final ChannelListCallback callback;
    public final ExecutorService executor;

    public final Handler handler = new Handler(Looper.getMainLooper());

    public SearchTask pendingTask;
    public Future pendingFuture;
    /**
     * Tasks keep the value that was current when they were created, so a changed version shows
     * that they are outdated.
     */
    public long version;
    public int retryCount;
    public boolean searching;
    public boolean ready;
    public boolean cancelled;
    public String query = "";

    public final int minLength;
    public final long delayMillis;

    public final int maxLength;

    public DebouncedSearch(String threadName, Resolver listener, ChannelListCallback callback) {
        this.listener = listener;
        this.callback = callback;
        // Math.max(1, 2) is 2, so a query needs at least two characters; the maximum works out to
        // 80.
        this.minLength = Math.max(1, 2);
        this.maxLength = Math.max(1, 80);
        this.delayMillis = 1000L;
        this.executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(threadName, 1));
    }

    public final void cancel() {
        this.cancelled = true;
        this.version++;
        SearchTask runnable = this.pendingTask;
        if (runnable != null) {
            this.handler.removeCallbacks(runnable);
            this.pendingTask = null;
        }
        Future future = this.pendingFuture;
        if (future != null) {
            future.cancel(true);
            this.pendingFuture = null;
        }
        this.handler.removeCallbacksAndMessages(null);
        // The executor field is final and is never replaced, so its thread stays stopped after
        // this.
        this.executor.shutdownNow();
    }

    public final boolean isQueryLongEnough() {
        return this.query.length() >= this.minLength;
    }

    public final void scheduleSearch() {
        // Posts only when no task is queued, no search is running, the current query passed the
        // length check and cancel has not been called.
        if (!this.cancelled && isQueryLongEnough() && !this.searching && this.ready && this.pendingTask == null) {
            long v = this.version;
            SearchTask pendingTask = new SearchTask(this, false, v, 0);
            this.pendingTask = pendingTask;
            // The delay here is always zero, whereas startSearch uses the delay the caller passes.
            this.handler.postDelayed(pendingTask, Math.max(0L, 0L));
        }
    }

    public final void submit() {
        // A query that is too short asks the callback to refresh instead of searching.
        if (!isQueryLongEnough()) {
            this.callback.onRefresh();
            return;
        }
        startSearch(0L, this.query);
    }

    public final void startSearch(long delay, String newQuery) {
        if (this.pendingTask != null) {
            this.handler.removeCallbacks(this.pendingTask);
            this.pendingTask = null;
        }
        Future future = this.pendingFuture;
        if (future != null) {
            future.cancel(true);
            this.pendingFuture = null;
        }
        this.version++;
        this.query = newQuery;
        this.retryCount = 0;
        this.searching = false;
        // ready records whether the new query reached the minimum length, and scheduleSearch
        // requires it.
        this.ready = isQueryLongEnough();
        if (!this.ready) {
            this.callback.onRefresh();
        } else {
            long v = this.version;
            SearchTask pendingTask = new SearchTask(this, true, v, 0);
            this.pendingTask = pendingTask;
            // A negative delay is clamped to zero.
            this.handler.postDelayed(pendingTask, Math.max(0L, delay));
        }
    }
}
