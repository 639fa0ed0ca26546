package app.reactive.observer;

/**
 * Receives the values pushed into a subject (reactive.subject.AbstractFlowable and its kinds).
 */
public interface ValueObserver {
    void onNext(Object value);
}
