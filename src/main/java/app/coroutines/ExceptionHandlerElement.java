/*
 * Coroutine context element, keyed by ExceptionHandlerKey.KEY, that forwards a coroutine exception
 * to the handler returned by Thread's static getUncaughtExceptionPreHandler method, found by
 * reflection. This happens only below SDK 28; from 28 up handleException does nothing. The lookup
 * result, a Method or null, is cached in _preHandler, so later calls skip the reflection.
 */
package app.coroutines;

import android.os.Build;

import app.concurrent.ExceptionHandler;
import app.concurrent.ExceptionHandlerKey;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;

public final class ExceptionHandlerElement extends AbstractCoroutineContextElement implements ExceptionHandler {
    // holds this element until the pre-handler lookup has run, then the found method or null
    private volatile Object _preHandler = this;

    public ExceptionHandlerElement() {
        super(ExceptionHandlerKey.KEY);
    }

    public final void handleException(final Throwable exception) throws IllegalAccessException, InvocationTargetException {
        // On API 28 and above the method returns here, before any lookup or call.
        if (Build.VERSION.SDK_INT >= 28) {
            return;
        }
        Object cached = this._preHandler;
        Thread.UncaughtExceptionHandler handler = null;
        Method preHandler;
        // If _preHandler still holds this, no lookup has run yet. A cached null means the method
        // is absent or unusable.
        if (cached != this) {
            preHandler = (Method) cached;
        } else {
            try {
                preHandler = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", (Class<?>[]) null);
                // The method is invoked below with a null receiver, so only a public static method
                // is accepted and any other is treated as absent.
                if (!Modifier.isPublic(preHandler.getModifiers()) || !Modifier.isStatic(preHandler.getModifiers())) {
                    preHandler = null;
                }
            } catch (Throwable lookupError) {
                // Any reflection failure, such as NoSuchMethodException, caches null, so later
                // calls skip the lookup as well.
                preHandler = null;
            }

            this._preHandler = preHandler;
        }

        Object value;
        if (preHandler != null) {
            // Static call, so there is no receiver and no arguments. An exception thrown inside
            // the method surfaces as InvocationTargetException.
            value = preHandler.invoke(null, (Object[]) null);
        } else {
            value = null;
        }

        // A null or non-handler result leaves handler null, and the exception is not forwarded.
        if (value instanceof Thread.UncaughtExceptionHandler) {
            handler = (Thread.UncaughtExceptionHandler) value;
        }

        if (handler != null) {
            handler.uncaughtException(Thread.currentThread(), exception);
        }
    }
}
