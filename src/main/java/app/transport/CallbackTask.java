package app.transport;

/** Holds the callback that a posted task completes. */
public class CallbackTask {
    public final Object callback;

    public CallbackTask(Object callback) {
        this.callback = callback;
    }
}
