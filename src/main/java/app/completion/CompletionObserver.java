package app.completion;

import app.event.Event;

/**
 * Receives the terminal signals of a task that yields no value. onSubscribe comes first with the
 * Event that cancels the work; then exactly one of onComplete or onError.
 */
public interface CompletionObserver {

    void onSubscribe(Event event);

    void onComplete();

    void onError(Throwable e);
}
