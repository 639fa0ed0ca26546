package app.reactive.subscriber;

import app.reactive.event.Event;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Stands between a subject of reactive.subject and an RxJava Observer. The subject sets upstream
 * to the subscription it makes and hands this adapter to actual as its Disposable; the signals
 * pass on to actual, and disposing cancels the subscription.
 */
public class SubscriberAdapter implements Disposable {
    public final Observer<Object> actual;
    public Event upstream;
    private volatile boolean disposed;

    public SubscriberAdapter(Observer<Object> actual) {
        this.actual = actual;
    }

    public void onNext(Object value) {
        actual.onNext(value);
    }

    public void onError(Throwable error) {
        actual.onError(error);
    }

    public void onComplete() {
        actual.onComplete();
    }

    @Override
    public void dispose() {
        disposed = true;
        Event subscription = upstream;
        if (subscription != null) {
            subscription.cancel();
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
