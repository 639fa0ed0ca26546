package app.observer;

import java.util.concurrent.atomic.AtomicReference;

import app.completion.CompletionObserver;

import app.epg3.AppUtils;

import app.event.Event;

import app.eventref.EventRefs;
import app.eventref.EventSlot;

import app.playback.MediaUtils;

import app.sync.SyncImporter;

/**
 * Runs the import on run() and forwards its terminal events to downstream. dispose() clears both
 * this reference and the tasks slot.
 */
public final class SourceObserver extends AtomicReference implements CompletionObserver, Event, Runnable {
    private static final long serialVersionUID = 7000911171163930287L;
    public final AtomicReference downstream;
    public final EventSlot tasks;
    public final SyncImporter source;

    public SourceObserver(CompletionObserver actual, SyncImporter source) {
        this.downstream = (AtomicReference) actual;
        this.source = source;
        this.tasks = new EventSlot();
    }

    @Override // CompletionObserver
    public void onSubscribe(Event event) {
        // Unlike DeferredObserver, downstream gets no onSubscribe from here.
        EventRefs.setOnce(this, event);
    }

    @Override // Event
    public void dispose() {
        EventRefs.dispose(this);
        EventRefs.dispose(this.tasks);
    }

    @Override // CompletionObserver
    public void onComplete() {
        ((CompletionObserver) this.downstream).onComplete();
    }

    @Override // CompletionObserver
    public void onError(Throwable e) {
        ((CompletionObserver) this.downstream).onError(e);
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
                MediaUtils.rethrowFatal(e);
                AppUtils.reportUndeliverableError(e);
                NullPointerException nullPointerException = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
                nullPointerException.initCause(e);
                throw nullPointerException;
            }
        } catch (Throwable t) {
            throw t;
        }
    }
}
