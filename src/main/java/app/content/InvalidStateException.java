/*
 * An IllegalStateException subtype with only the implicit no-argument constructor, so instances
 * carry no message.
 */
package app.content;

public final class InvalidStateException extends IllegalStateException {
}
