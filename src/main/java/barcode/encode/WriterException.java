/*
 * Checked exception with no state of its own, constructible empty, with a message or with a cause.
 */
package barcode.encode;

public final class WriterException extends Exception {
    public WriterException() {
    }

    public WriterException(String message) {
        super(message);
    }

    public WriterException(Throwable cause) {
        super(cause);
    }
}
