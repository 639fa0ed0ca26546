package sports;

/**
 * Checked failure raised with a message (StalkerCallbackHandler.throwCheckedFailure).
 */
public class SportsDataFetchTask extends Exception {
    public SportsDataFetchTask(String message) {
        super(message);
    }
}
