package app.ui;

import android.os.Handler;

import java.util.function.Consumer;

/**
 * Ties delayed work to the latest request. Each request carries a token; TimedCallback hops onto
 * handler, waits and hands its value to callback, and a completed request is posted back to run
 * refresh(), both only while their token is still latestToken and (for the value) the request has
 * not completed. cancel() moves the token on, so every stage still pending for the current request
 * is dropped.
 */
public abstract class LatestRequestDebouncer {
    public final Handler handler;
    public final Consumer<String> callback;
    public volatile long latestToken;

    public LatestRequestDebouncer(Handler handler, Consumer<String> callback) {
        this.handler = handler;
        this.callback = callback;
    }

    /** Drops whatever is still pending for the current request. */
    public void cancel() {
        latestToken++;
    }

    /** Runs on handler when the request of latestToken has completed. */
    public abstract void refresh();
}
