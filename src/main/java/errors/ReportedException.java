package errors;

/**
 * An exception rebuilt from a stored diagnostic report (message, stack frames, cause and
 * suppressed entries are set by the report reader), so it can be handed to a crash reporter.
 */
public final class ReportedException extends Exception {

    public ReportedException(String message) {
        super(message);
    }

    public ReportedException(String message, Throwable cause) {
        super(message, cause);
    }
}
