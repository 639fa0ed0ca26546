/*
 * Subclass of IllegalStateException that adds no fields or behavior.
 */
package app.core;

public final class InvalidStateException extends IllegalStateException {
}
