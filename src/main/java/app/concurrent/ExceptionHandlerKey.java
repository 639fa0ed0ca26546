package app.concurrent;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

/**
 * The context key an exception handler element is stored under: the library's
 * CoroutineExceptionHandler key.
 */
public final class ExceptionHandlerKey {
    public static final CoroutineContext.Key<CoroutineExceptionHandler> KEY = CoroutineExceptionHandler.Key;

    private ExceptionHandlerKey() {
    }
}
