package app.observer;

import java.util.concurrent.atomic.AtomicReference;

import app.completion.CompletionObserver;

import app.event.Event;

import app.eventref.EventRefs;

import io.reactivex.Scheduler;

/**
 * Delivers the terminal event to downstream on the scheduler instead of the calling thread. This
 * reference holds the upstream Event, then the scheduled task.
 */
public final class DeferredObserver extends AtomicReference implements CompletionObserver, Event, Runnable {
    private static final long serialVersionUID = 8571289934935992137L;
    public final AtomicReference downstream;
    public Throwable error;
    public final Scheduler scheduler;

    public DeferredObserver(CompletionObserver observer, Scheduler scheduler) {
        this.downstream = (AtomicReference) observer;
        this.scheduler = scheduler;
    }

    @Override // CompletionObserver
    public void onSubscribe(Event disposable) {
        // setOnce lets only the first subscription reach downstream.
        if (EventRefs.setOnce(this, disposable)) {
            ((CompletionObserver) this.downstream).onSubscribe(this);
        }
    }

    @Override // Event
    public void dispose() {
        EventRefs.dispose(this);
    }

    @Override // CompletionObserver
    public void onComplete() {
        // The scheduled task is stored in this reference, so dispose() also reaches a pending
        // delivery.
        EventRefs.replace(this, this.scheduler.schedule(this));
    }

    @Override // CompletionObserver
    public void onError(Throwable throwable) {
        this.error = throwable;
        EventRefs.replace(this, this.scheduler.schedule(this));
    }

    @Override // java.lang.Runnable
    public void run() {
        Throwable pending = this.error;
        Object observer = this.downstream;
        if (pending != null) {
            // The error is cleared before it is delivered, so it is handed on once.
            this.error = null;
            ((CompletionObserver) observer).onError(pending);
        } else {
            ((CompletionObserver) observer).onComplete();
        }
    }
}
