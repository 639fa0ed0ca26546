/*
 * Builds Handlers whose messages are asynchronous, so they are not held back by the synchronous
 * barriers used for frame drawing. On API 28 and above it uses Handler.createAsync. Below that it
 * uses the hidden (Looper, Callback, boolean) constructor, with a plain Handler as fallback. The
 * static initializer tries to wrap a main-looper handler in an IoDispatcher.
 */
package app.coroutines;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import java.lang.reflect.Constructor;

import kotlin.Result;
import kotlin.ResultKt;

public abstract class HandlerFactory {
    private static volatile Choreographer choreographer;

    static {
        Object object;
        try {
            object = new IoDispatcher(HandlerFactory.createHandler(Looper.getMainLooper()), false);
        } catch (Throwable throwable) {
            // A failure while building the handler or dispatcher is swallowed, so class
            // initialization itself does not fail.
            object = null;
        }
        IoDispatcher ioDispatcher = (IoDispatcher) object;
    }

    // builds a handler whose messages are not bound to vsync, falling back to a plain handler
    public static final Handler createHandler(Looper looper) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // createAsync is public from API 28, and here it is reached through reflection.
                Object object = Handler.class.getDeclaredMethod("createAsync", new Class[]{Looper.class}).invoke(null, looper);
                return (Handler) object;
            }
            Constructor<Handler> declaredConstructor;
            try {
                // The async constructor is looked up reflectively. If it does not exist, a normal
                // synchronous handler is returned instead.
                declaredConstructor = Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, boolean.class);
            } catch (NoSuchMethodException noSuchMethodException) {
                return new Handler(looper);
            }
            // The arguments are a null callback and TRUE for the async flag.
            return declaredConstructor.newInstance(looper, null, Boolean.TRUE);
        } catch (Throwable throwable) {
            // Reflection exceptions, checked ones included, are rethrown as they are, without
            // wrapping.
            throw rethrow(throwable);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
