package app.transport;

/** Told when a timeout has passed. */
public interface TimeoutTask {
    void onTimeout();
}
