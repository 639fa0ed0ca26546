/*
 * Supplier whose get may throw interruption, execution or JSON exceptions.
 */
package app.ui;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;

public interface ThrowingSupplier<T> {
    T get() throws InterruptedException, ExecutionException, JSONException;
}
