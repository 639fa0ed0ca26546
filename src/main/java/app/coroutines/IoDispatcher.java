package app.coroutines;

import android.os.Handler;

/**
 * The handler-backed dispatcher HandlerFactory builds for the main looper. RunnableDisposable
 * removes its pending posts through handler.
 */
public final class IoDispatcher {
    public final Handler handler;
    public final boolean invokeImmediately;

    public IoDispatcher(Handler handler, boolean invokeImmediately) {
        this.handler = handler;
        this.invokeImmediately = invokeImmediately;
    }
}
