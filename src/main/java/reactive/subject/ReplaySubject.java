/*
 * Holds one latest value, replays it to each new subscriber, then pushes every later value to all
 * current subscribers. Subscribers sit in a copy-on-write array swapped with compareAndSet. A
 * read-write lock pairs the stored value with a version counter, which each ReplaySubscription
 * uses to skip a value it already got on subscribe. Termination is written by SerializedSubject;
 * after it, onNext is ignored and new subscribers get only the terminal signal.
 */
package reactive.subject;

import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import io.reactivex.plugins.RxJavaPlugins;

import app.filter.ConfirmDialogListener;
import io.reactivex.internal.util.ExceptionHelper;

import io.reactivex.exceptions.ProtocolViolationException;
import app.reactive.subscriber.SubscriberAdapter;

public final class ReplaySubject extends AbstractFlowable {
    public static final Object[] EMPTY = new Object[0];
    public static final ReplaySubscription[] EMPTY_SUBSCRIPTIONS = new ReplaySubscription[0];
    /**
     * TERMINATED and EMPTY_SUBSCRIPTIONS are both empty but distinct, and identity comparison
     * tells closed apart from having no subscribers yet.
     */
    public static final ReplaySubscription[] TERMINATED = new ReplaySubscription[0];
    public final Lock readLock;
    public final AtomicReference subscribers = new AtomicReference(EMPTY_SUBSCRIPTIONS);
    public final AtomicReference terminal;
    public final AtomicReference value;
    public final Lock writeLock;
    /**
     * Incremented under writeLock together with each stored value, so a reader holding readLock
     * sees a value with its matching version.
     */
    public long version;

    public ReplaySubject() {
        Boolean bool = Boolean.FALSE;
        this.value = new AtomicReference();
        this.terminal = new AtomicReference();
        ReentrantReadWriteLock reentrantReadWriteLock = new ReentrantReadWriteLock();
        this.readLock = reentrantReadWriteLock.readLock();
        this.writeLock = reentrantReadWriteLock.writeLock();
        // The initial value is Boolean.FALSE, so a subscriber arriving before any onNext receives
        // FALSE first.
        this.value.lazySet(bool);
    }

    @Override // reactive.subject.AbstractFlowable
    public final void subscribeActual(SubscriberAdapter subscriber) {
        ReplaySubscription replaySubscription = new ReplaySubscription(subscriber, this);
        if (subscriber.upstream != null) {
            replaySubscription.cancel();
            RxJavaPlugins.onError(new ProtocolViolationException("Disposable already set!"));
        } else {
            subscriber.upstream = replaySubscription;
            subscriber.actual.onSubscribe(subscriber);
        }
        AtomicReference atomicReference = this.subscribers;
        while (true) {
            ReplaySubscription[] current = (ReplaySubscription[]) atomicReference.get();
            // After termination no subscription is kept. terminal holds ExceptionHelper.TERMINATED
            // for completion or else the error, and the late subscriber gets the matching signal
            // directly.
            if (current == TERMINATED) {
                Throwable th = (Throwable) this.terminal.get();
                if (th == ExceptionHelper.TERMINATED) {
                    subscriber.onComplete();
                    return;
                }
                subscriber.onError(th);
                return;
            }
            int length = current.length;
            // Copy-on-write append, e.g. two subscribers become a new three-element array. If
            // compareAndSet fails while the reference is unchanged it retries; if the reference
            // changed, the outer loop rebuilds from the new array.
            ReplaySubscription[] updated = new ReplaySubscription[length + 1];
            System.arraycopy(current, 0, updated, 0, length);
            updated[length] = replaySubscription;
            do {
                if (atomicReference.compareAndSet(current, updated)) {
                    // A cancel that raced the add ran remove before the subscription was in the
                    // array, so it is removed again here.
                    if (replaySubscription.cancelled) {
                        remove(replaySubscription);
                        return;
                    }
                    if (!replaySubscription.cancelled) {
                        Object obj;
                        synchronized (replaySubscription) {
                            if (replaySubscription.cancelled) {
                                return;
                            }
                            if (replaySubscription.emitting) {
                                return;
                            }
                            ReplaySubject replaySubject = replaySubscription.parent;
                            Lock lock = replaySubject.readLock;
                            lock.lock();
                            // index records the version being delivered, so a replay of that same
                            // version from onNext is skipped. fastPath set to true makes
                            // concurrent replays queue instead of delivering ahead of this value.
                            replaySubscription.index = replaySubject.version;
                            obj = replaySubject.value.get();
                            lock.unlock();
                            replaySubscription.fastPath = obj != null;
                            replaySubscription.emitting = true;
                        }
                        // Replay the latest value, then drain anything queued meanwhile.
                        if (obj != null && !replaySubscription.test(obj)) {
                            while (!replaySubscription.cancelled) {
                                ConfirmDialogListener confirmDialogListener;
                                synchronized (replaySubscription) {
                                    confirmDialogListener = replaySubscription.queue;
                                    if (confirmDialogListener == null) {
                                        replaySubscription.fastPath = false;
                                        return;
                                    }
                                    replaySubscription.queue = null;
                                }
                                confirmDialogListener.drain(replaySubscription);
                            }
                            return;
                        }
                    }
                    return;
                }
            } while (atomicReference.get() == current);
        }
    }

    public final void remove(ReplaySubscription replaySubscription) {
        // Finds the subscription by identity, builds a copy without it and swaps it in, retrying
        // on contention. For length 3 and index 1, elements 0 and 2 form the new array; removing
        // the last subscriber reuses EMPTY_SUBSCRIPTIONS, and an absent one leaves the array
        // untouched.
        while (true) {
            AtomicReference atomicReference = this.subscribers;
            ReplaySubscription[] current = (ReplaySubscription[]) atomicReference.get();
            int length = current.length;
            if (length == 0) {
                return;
            }
            int index = 0;
            while (true) {
                if (index >= length) {
                    index = -1;
                    break;
                } else if (current[index] == replaySubscription) {
                    break;
                } else {
                    index++;
                }
            }
            if (index < 0) {
                return;
            }
            ReplaySubscription[] updated;
            if (length == 1) {
                updated = EMPTY_SUBSCRIPTIONS;
            } else {
                updated = new ReplaySubscription[length - 1];
                System.arraycopy(current, 0, updated, 0, index);
                System.arraycopy(current, index + 1, updated, index, (length - index) - 1);
            }
            do {
                if (atomicReference.compareAndSet(current, updated)) {
                    return;
                }
            } while (atomicReference.get() == current);
        }
    }

    @Override // app.reactive.observer.ValueObserver
    public final void onNext(Object obj) {
        // Once a terminal state is stored, further values are dropped.
        if (this.terminal.get() != null) {
            return;
        }
        Lock lock = this.writeLock;
        lock.lock();
        this.version++;
        this.value.lazySet(obj);
        lock.unlock();
        // Iterates a snapshot; subscribers added during the loop are not visited but read the new
        // value on subscribe.
        for (ReplaySubscription replaySubscription : (ReplaySubscription[]) this.subscribers.get()) {
            replaySubscription.replay(this.version, obj);
        }
    }
}
