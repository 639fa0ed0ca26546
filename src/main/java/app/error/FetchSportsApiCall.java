package app.error;

/**
 * Unchecked exception thrown by ExceptionThrowers.throwSportsApiCall: a message and the original cause.
 */
public class FetchSportsApiCall extends RuntimeException {
    public FetchSportsApiCall(String message, Throwable cause) {
        super(message, cause);
    }
}
