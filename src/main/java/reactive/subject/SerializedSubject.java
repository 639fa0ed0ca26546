/*
 * Serializes signals into a ReplaySubject. The first thread into onNext emits; concurrent callers
 * only queue their items, and the emitting thread drains the queue until empty before releasing.
 * Queued items pass through test, which also terminates the subject: it claims terminal once,
 * swaps subscribers to TERMINATED, stores the terminal notification as the value and replays it to
 * the former subscribers. Subscribing goes straight to the wrapped subject.
 */
package reactive.subject;

import app.filter.ErrorNotification;
import app.filter.ConfirmDialogListener;
import io.reactivex.internal.util.ExceptionHelper;
import app.filter.ItemFilter;
import io.reactivex.internal.util.NotificationLite;

import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;

import io.reactivex.plugins.RxJavaPlugins;

import app.reactive.subscriber.SubscriberAdapter;
import io.reactivex.internal.functions.ObjectHelper;

public final class SerializedSubject extends AbstractFlowable implements ItemFilter {
    public boolean emitting;
    public ConfirmDialogListener queue;
    public final ReplaySubject subject;

    public SerializedSubject(ReplaySubject replaySubject) {
        this.subject = replaySubject;
    }

    @Override // reactive.subject.AbstractFlowable
    public final void subscribeActual(SubscriberAdapter subscriber) {
        this.subject.subscribe(subscriber);
    }

    @Override // app.reactive.observer.ValueObserver
    public final void onNext(Object obj) {
        // Only the thread that flips emitting from false to true calls into the subject, so the
        // subject never sees overlapping onNext calls.
        synchronized (this) {
            if (this.emitting) {
                ConfirmDialogListener confirmDialogListener = this.queue;
                if (confirmDialogListener == null) {
                    confirmDialogListener = new ConfirmDialogListener();
                    this.queue = confirmDialogListener;
                }
                confirmDialogListener.add(obj);
                return;
            }
            this.emitting = true;
        }
        this.subject.onNext(obj);
        // Each round takes the whole queue under the lock and drains it outside the lock. emitting
        // is cleared only once the queue is found empty, so items queued while X was emitted are
        // delivered after X by the same thread.
        while (true) {
            ConfirmDialogListener confirmDialogListener2;
            synchronized (this) {
                confirmDialogListener2 = this.queue;
                if (confirmDialogListener2 == null) {
                    this.emitting = false;
                    return;
                }
                this.queue = null;
            }
            confirmDialogListener2.drain(this);
        }
    }

    /**
     * This dispatches drained items by kind: COMPLETE, an error wrapped in ErrorNotification,
     * a subscription notification, or a plain value.
     */
    @Override // app.filter.ItemFilter
    public final boolean test(Object obj) {
        NotificationLite rankedItem2 = NotificationLite.COMPLETE;
        ReplaySubject replaySubject = this.subject;
        if (obj == rankedItem2) {
            AtomicReference atomicReference = replaySubject.terminal;
            Throwable appVersion = ExceptionHelper.TERMINATED;
            // terminal is claimed only from null, so if completion or an error is already stored,
            // this completion is ignored.
            while (!atomicReference.compareAndSet(null, appVersion)) {
                if (atomicReference.get() != null) {
                    return true;
                }
            }
            AtomicReference atomicReference2 = replaySubject.subscribers;
            ReplaySubscription[] terminated = ReplaySubject.TERMINATED;
            ReplaySubscription[] previous = (ReplaySubscription[]) atomicReference2.getAndSet(terminated);
            NotificationLite complete = NotificationLite.COMPLETE;
            // getAndSet hands back the subscribers to notify. If the array was already TERMINATED,
            // the value is not overwritten and the loop visits nothing.
            if (previous != terminated) {
                Lock lock = replaySubject.writeLock;
                lock.lock();
                replaySubject.version++;
                replaySubject.value.lazySet(complete);
                lock.unlock();
            }
            for (ReplaySubscription replaySubscription : previous) {
                // The bumped version differs from every index stored on subscribe, so replay does
                // not skip the completion.
                replaySubscription.replay(replaySubject.version, complete);
            }
            return true;
        }
        if (obj instanceof ErrorNotification) {
            Throwable th = ((ErrorNotification) obj).error;
            replaySubject.getClass();
            ObjectHelper.requireNonNull(th, "onError called with null. Null values are generally not allowed in 2.x operators and sources.");
            AtomicReference atomicReference3 = replaySubject.terminal;
            // An error arriving after termination is not delivered to subscribers; it goes to the
            // global RxJava handler instead.
            while (!atomicReference3.compareAndSet(null, th)) {
                if (atomicReference3.get() != null) {
                    RxJavaPlugins.onError(th);
                    return true;
                }
            }
            ErrorNotification errorNotification = new ErrorNotification(th);
            AtomicReference atomicReference4 = replaySubject.subscribers;
            ReplaySubscription[] terminated2 = ReplaySubject.TERMINATED;
            ReplaySubscription[] previous2 = (ReplaySubscription[]) atomicReference4.getAndSet(terminated2);
            if (previous2 != terminated2) {
                Lock lock2 = replaySubject.writeLock;
                lock2.lock();
                replaySubject.version++;
                replaySubject.value.lazySet(errorNotification);
                lock2.unlock();
            }
            for (ReplaySubscription replaySubscription2 : previous2) {
                replaySubscription2.replay(replaySubject.version, errorNotification);
            }
            return true;
        }
        // Plain values go to the subject and return false, so draining continues.
        if (!NotificationLite.isSubscription(obj)) {
            replaySubject.onNext(obj);
            return false;
        }
        // A subscription notification is cancelled if the subject has already terminated, and
        // otherwise ignored.
        if (replaySubject.terminal.get() != null) {
            NotificationLite.getSubscription(obj).cancel();
        }
        return false;
    }
}
