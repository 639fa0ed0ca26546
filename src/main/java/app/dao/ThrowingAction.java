package app.dao;

/**
 * An action that can fail with the checked ApiException2.
 */
public interface ThrowingAction {
    void execute() throws ApiException2;
}
