/*
 * Base for the subjects here: subclasses supply subscribeActual, and subscribe guards it so only
 * NullPointerException escapes.
 */
package reactive.subject;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.exceptions.Exceptions;

import app.reactive.observer.ValueObserver;
import app.reactive.subscriber.SubscriberAdapter;

public abstract class AbstractFlowable implements ValueObserver {
    public abstract void subscribeActual(SubscriberAdapter subscriber);

    // Any other failure is reported and rethrown wrapped in a NullPointerException.
    public final void subscribe(SubscriberAdapter subscriber) {
        try {
            subscribeActual(subscriber);
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable th) {
            // throwIfFatal rethrows fatal errors such as VirtualMachineError unchanged. Anything
            // else goes to the global RxJava error handler and is then wrapped, since the Reactive
            // Streams rules let subscribe throw only NullPointerException.
            Exceptions.throwIfFatal(th);
            RxJavaPlugins.onError(th);
            NullPointerException nullPointerException = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
            nullPointerException.initCause(th);
            throw nullPointerException;
        }
    }
}
