package events;

/** Receives an event by its type code together with the event's payload. */
public interface EventHandler {
    void handleEvent(int eventType, Object payload);
}
