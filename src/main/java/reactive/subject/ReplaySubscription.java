/*
 * Links one downstream SubscriberAdapter to its ReplaySubject. It delivers values through test,
 * queues values that arrive while the subscribe-time replay is running, and leaves the parent's
 * array on cancel.
 */
package reactive.subject;

import app.filter.ErrorNotification;
import app.filter.ConfirmDialogListener;
import app.filter.ItemFilter;
import io.reactivex.internal.util.NotificationLite;

import app.reactive.event.Event;
import app.reactive.subscriber.SubscriberAdapter;

public final class ReplaySubscription implements Event, ItemFilter {
    public final SubscriberAdapter downstream;
    public boolean emitting;
    public boolean fastPath;
    public long index;
    public ConfirmDialogListener queue;
    public boolean done = false;
    public volatile boolean cancelled = false;
    public final ReplaySubject parent;

    public ReplaySubscription(SubscriberAdapter downstream, ReplaySubject replaySubject) {
        this.downstream = downstream;
        this.parent = replaySubject;
    }

    /**
     * Until done is set, delivery goes through the lock. A version equal to index is the value
     * already sent on subscribe and is skipped, and while fastPath is set the value is queued for
     * the subscribe drain loop. After the first direct delivery, done is true and later calls skip
     * the lock.
     */
    public final void replay(long version, Object obj) {
        if (this.cancelled) {
            return;
        }
        if (!this.done) {
            synchronized (this) {
                if (this.cancelled) {
                    return;
                }
                if (this.index == version) {
                    return;
                }
                if (this.fastPath) {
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
            this.done = true;
        }
        test(obj);
    }

    @Override // app.reactive.event.Event
    public final void cancel() {
        if (this.cancelled) {
            return;
        }
        // cancelled is set before removal, so replays still iterating an older array see it and
        // stop.
        this.cancelled = true;
        this.parent.remove(this);
    }

    @Override // app.filter.ItemFilter
    public final boolean test(Object obj) {
        if (this.cancelled) {
            return true;
        }
        SubscriberAdapter subscriber = this.downstream;
        if (obj == NotificationLite.COMPLETE) {
            subscriber.onComplete();
            return true;
        }
        if (!(obj instanceof ErrorNotification)) {
            subscriber.onNext(obj);
            return false;
        }
        subscriber.onError(((ErrorNotification) obj).error);
        return true;
    }
}
