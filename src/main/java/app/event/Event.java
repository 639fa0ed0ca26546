package app.event;

/**
 * Handed to an observer in onSubscribe; disposing it cancels the work.
 */
public interface Event {
    void dispose();
}
