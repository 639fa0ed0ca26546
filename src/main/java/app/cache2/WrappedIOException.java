/*
 * A checked IOException that carries another throwable as its cause.
 */
package app.cache2;

import java.io.IOException;

public final class WrappedIOException extends IOException {
    public WrappedIOException(Throwable cause) {
        super(cause);
    }
}
