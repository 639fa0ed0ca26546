/*
 * Detects an audio-track timestamp discontinuity anywhere in a throwable's cause chain, matching
 * by exception class name or by message text. It also holds mutable fields that describe a
 * playback error.
 */
package app.playback;

public final class PlaybackErrorState {
    public static boolean isDiscontinuityError(Throwable throwable) {
        Throwable current = throwable;
        while (current != null) {
            String name = current.getClass().getName();
            String message = current.getMessage();
            if (name.contains("UnexpectedDiscontinuityException")
                    || (message != null && message.contains("Unexpected audio track timestamp discontinuity"))) {
                return true;
            }

            Throwable cause = current.getCause();
            // A throwable whose cause is itself would otherwise keep this loop running forever.
            if (cause == current) {
                break;
            }
            current = cause;
        }

        return false;
    }

    public String message;
    public boolean fatal;
    public boolean recoverable;
    public long timestampUs;
}
