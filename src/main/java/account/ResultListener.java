/*
 * Callback that reports a boolean outcome through onResult.
 */
package account;

public interface ResultListener {
    void onResult(boolean success);
}
