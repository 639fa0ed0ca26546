package app.sync3;

/**
 * The code, reason and message read from a cloud function's error body.
 */
final class ErrorTriple {
    /** An error body that is missing or not JSON: nothing known. */
    static final ErrorTriple DEFAULT = new ErrorTriple("", "", "");

    final Object first;
    final Object second;
    final Object third;

    ErrorTriple(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
