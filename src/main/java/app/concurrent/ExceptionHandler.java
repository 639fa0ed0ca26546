package app.concurrent;

import java.lang.reflect.InvocationTargetException;

/**
 * Handles an uncaught coroutine exception (app.coroutines.ExceptionHandlerElement).
 */
public interface ExceptionHandler {
    void handleException(Throwable exception) throws IllegalAccessException, InvocationTargetException;
}
