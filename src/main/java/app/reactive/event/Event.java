package app.reactive.event;

/**
 * A subscription to a subject; cancelling it stops delivery to that subscriber.
 */
public interface Event {
    void cancel();
}
