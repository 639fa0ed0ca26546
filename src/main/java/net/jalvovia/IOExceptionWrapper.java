/*
 * An unchecked wrapper for an IOException; firstException stays fixed, and lastException starts as
 * the same exception but can be reassigned.
 */
package net.jalvovia;

import java.io.IOException;

public final class IOExceptionWrapper extends RuntimeException {
    public final IOException firstException;
    public IOException lastException;

    public IOExceptionWrapper(IOException exception) {
        super(exception);
        this.firstException = exception;
        this.lastException = exception;
    }
}
