/*
 * Lets a SyncImporter run on whatever executes this Runnable: run calls
 * source.runWithObserver(this), and the terminal events that come back are forwarded straight to
 * downstream. The reference holds the upstream Disposable, set once, and dispose clears it
 * together with the SequentialDisposable in tasks.
 */
package app.observer;

import java.util.concurrent.atomic.AtomicReference;

import app.epg3.AppUtils;

import app.playback.MediaUtils;

import app.sync.SyncImporter;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.SequentialDisposable;

public final class SourceObserver extends AtomicReference implements CompletableObserver, Disposable, Runnable {
    private static final long serialVersionUID = 7000911171163930287L;
    public final AtomicReference downstream;
    public final SequentialDisposable tasks;
    public final SyncImporter source;

    public SourceObserver(CompletableObserver actual, SyncImporter source) {
        // The observer must also be an AtomicReference, or this cast throws ClassCastException.
        this.downstream = (AtomicReference) actual;
        this.source = source;
        this.tasks = new SequentialDisposable();
    }

    @Override // CompletableObserver
    public void onSubscribe(Disposable event) {
        // Only stores the disposable; downstream gets no onSubscribe call here.
        DisposableHelper.setOnce(this, event);
    }

    @Override // Disposable
    public void dispose() {
        DisposableHelper.dispose(this);
        this.tasks.dispose();
    }

    @Override // Disposable
    public boolean isDisposed() {
        return DisposableHelper.isDisposed((Disposable) get());
    }

    @Override // CompletableObserver
    public void onComplete() {
        ((CompletableObserver) this.downstream).onComplete();
    }

    @Override // CompletableObserver
    public void onError(Throwable e) {
        ((CompletableObserver) this.downstream).onError(e);
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            SyncImporter source = this.source;
            try {
                source.runWithObserver(this);
            } catch (NullPointerException e) {
                throw e;
            } catch (Throwable e) {
                // MediaUtils.rethrowFatal sees the throwable first, and reporting and wrapping
                // follow only if it returns.
                MediaUtils.rethrowFatal(e);
                AppUtils.reportUndeliverableError(e);
                // run cannot declare checked exceptions, so the throwable is wrapped as the cause
                // of an unchecked NullPointerException. A real NullPointerException is rethrown
                // unchanged by the earlier catch.
                NullPointerException nullPointerException = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
                nullPointerException.initCause(e);
                throw nullPointerException;
            }
        } catch (Throwable t) {
            throw t;
        }
    }
}
