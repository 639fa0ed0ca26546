/*
 * An unchecked IllegalStateException subtype with no fields or constructors of its own.
 */
package app.content;

public final class SyncErrorState extends IllegalStateException {
}
