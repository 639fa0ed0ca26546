/*
 * Callback with separate no-argument notifications for success and for failure.
 */
package account;

public interface CompletionCallback {
    void onSuccess();

    void onFailure();
}
