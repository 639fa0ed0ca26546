package app.content;

/**
 * Thrown when a custom group of the same type and name already exists.
 */
public final class DuplicateGroupException extends RuntimeException {
}
