/*
 * Moves a Completable's terminal event onto a Scheduler. onComplete and onError hand this object
 * to scheduleDirect, and run then calls the downstream observer on the scheduler's thread, reading
 * the error parked beforehand; a null error means completion.
 */
package app.observer;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.CompletableObserver;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

/**
 * Delivers the terminal event to downstream on the scheduler instead of the calling thread. This
 * reference holds the upstream Disposable, then the scheduled task.
 */
public final class DeferredObserver extends AtomicReference implements CompletableObserver, Disposable, Runnable {
    private static final long serialVersionUID = 8571289934935992137L;
    public final AtomicReference downstream;
    public Throwable error;
    public final Scheduler scheduler;

    public DeferredObserver(CompletableObserver observer, Scheduler scheduler) {
        // The observer must also be an AtomicReference, or this cast throws ClassCastException.
        this.downstream = (AtomicReference) observer;
        this.scheduler = scheduler;
    }

    @Override // CompletableObserver
    public void onSubscribe(Disposable disposable) {
        // setOnce refuses a second upstream, so downstream receives onSubscribe at most once, with
        // this object as its Disposable.
        if (DisposableHelper.setOnce(this, disposable)) {
            ((CompletableObserver) this.downstream).onSubscribe(this);
        }
    }

    @Override // Disposable
    public void dispose() {
        DisposableHelper.dispose(this);
    }

    @Override // Disposable
    public boolean isDisposed() {
        return DisposableHelper.isDisposed((Disposable) get());
    }

    @Override // CompletableObserver
    public void onComplete() {
        // If this was already disposed, replace disposes the new task instead of storing it, so no
        // event reaches downstream.
        DisposableHelper.replace(this, this.scheduler.scheduleDirect(this));
    }

    @Override // CompletableObserver
    public void onError(Throwable throwable) {
        this.error = throwable;
        DisposableHelper.replace(this, this.scheduler.scheduleDirect(this));
    }

    @Override // java.lang.Runnable
    public void run() {
        Throwable pending = this.error;
        Object observer = this.downstream;
        if (pending != null) {
            this.error = null;
            ((CompletableObserver) observer).onError(pending);
        } else {
            ((CompletableObserver) observer).onComplete();
        }
    }
}
