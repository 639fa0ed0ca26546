package app.dao;

/**
 * An action that can fail with the checked SyncApiException.
 */
public interface ThrowingAction {
    void execute() throws SyncApiException;
}
