/*
 * Checked exception type built from an integer code argument.
 */
package app.content;

public final class LoadException extends Exception {
    public LoadException(int code) {
    }
}
