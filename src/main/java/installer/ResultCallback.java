package installer;

/**
 * Receives the result code of a profile install, with its payload (a Throwable for the failure
 * codes).
 */
public interface ResultCallback {
    void onResult(int resultCode, Object data);
}
